/* Stand-in for the Facebook sign-in SDK's result callback (stubs/: a sign-in service is not rebuilt). */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
