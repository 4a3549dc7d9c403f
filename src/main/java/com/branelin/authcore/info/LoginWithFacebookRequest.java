/*
 * Adds nothing to the common login settings; only its type tells it apart.
 */
package com.branelin.authcore.info;

public class LoginWithFacebookRequest extends LoginRequest {
}
