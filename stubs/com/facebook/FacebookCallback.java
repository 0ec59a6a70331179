// Stand-in for the Facebook SDK (com.facebook core, not the real one): the result callback of
// login, share and invite.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
