/*
 * Another login kind that holds only the inherited settings.
 */
package com.branelin.authcore.info;

public class LoginWithWeChatRequest extends LoginRequest {
}
