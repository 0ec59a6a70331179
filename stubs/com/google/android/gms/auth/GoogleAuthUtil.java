// Stand-in for Google Play services auth (com.google.android.gms.auth, not the real one): tokens for
// the Google accounts on this device (AccountManager, type "com.google"). A token is kept in the
// account's token cache until invalidated; the next request after that is given a fresh one. A token
// names its account before the dot, so that a server can tell whose token it is, as Google's token
// check tells a real one. An account that is not on the device gets a GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new IllegalArgumentException("Account name cannot be empty");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new IllegalArgumentException("Scope cannot be empty");
        }
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    token = Base64.encodeToString(account.name.getBytes(),
                            Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "."
                            + UUID.randomUUID().toString().replace("-", "");
                    accountManager.setAuthToken(account, scope, token);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername: no Google account " + accountName + " on this device");
    }

    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(GOOGLE_ACCOUNT_TYPE, token);
    }
}
