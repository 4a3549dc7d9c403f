/*
 * No fields beyond the common login settings; the class itself names the login kind.
 */
package com.branelin.authcore.info;

public class LoginWithOppoNetRequest extends LoginRequest {
}
