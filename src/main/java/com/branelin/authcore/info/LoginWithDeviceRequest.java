/*
 * Device login adds no fields to the common login settings.
 */
package com.branelin.authcore.info;

public class LoginWithDeviceRequest extends LoginRequest {
}
