/*
 * Keeps the access and refresh tokens as two string keys in the shared SpUtils preference file.
 * Each getInstance call builds a new small wrapper over the same SpUtils singleton, so all
 * wrappers see the same stored values.
 */
package com.pelrorex.tryfits.common.utils;

import android.content.Context;

/**
 * The signed-in user's access and refresh tokens, in the app's preference file.
 */
public class TokenStore {

    private static final String TOKEN_KEY = "ACCESS_TOKEN_KEY";
    private static final String REFRESH_TOKEN_KEY = "REFRESH_TOKEN_KEY";

    private final SpUtils store;

    private TokenStore(Context context) {
        store = SpUtils.getInstance(context);
    }

    public static TokenStore getInstance(Context context) {
        return new TokenStore(context);
    }

    /**
     * Returns null when no token has been stored yet.
     */
    public String getToken() {
        return store.getString(TOKEN_KEY, null);
    }

    /**
     * SpUtils writes with apply, so a later read sees the new value at once while the disk write
     * finishes in the background.
     */
    public void setToken(String token) {
        store.putString(TOKEN_KEY, token);
    }

    public String getRefreshToken() {
        return store.getString(REFRESH_TOKEN_KEY, null);
    }

    public void setRefreshToken(String refreshToken) {
        store.putString(REFRESH_TOKEN_KEY, refreshToken);
    }
}
