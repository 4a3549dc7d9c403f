/*
 * Carries only the common login settings, and its class alone marks the kind of login.
 */
package com.branelin.authcore.info;

public class LoginWithGooglePlayGameRequest extends LoginRequest {
}
