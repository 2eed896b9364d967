/* Stand-in for the Facebook sign-in SDK's exception (stubs/: a sign-in service is not rebuilt). */
package com.facebook;

/**
 * Only a message constructor, unlike the SDK's several.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
