// Stand-in for Facebook's error.
package com.facebook;

/**
 * Only a no-argument constructor here; Facebook's FacebookException also takes a message or a
 * cause.
 */
public class FacebookException extends RuntimeException {
}
