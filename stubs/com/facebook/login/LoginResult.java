/* Stand-in for the Facebook sign-in SDK's login result (stubs/: a sign-in service is not rebuilt). */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * No getAccessToken here, unlike the SDK.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
