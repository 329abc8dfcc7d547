package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The OpenID Connect tokens of the logged in user, kept in the shared preferences "auth".
 */
public class Authenticathor {

    public static final String PREFERENCES = "auth";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String REFRESH_EXPIRES_AT = "refresh_expires_at";

    public static Token getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return new Token(prefs.getString(REFRESH_TOKEN, null), prefs.getLong(REFRESH_EXPIRES_AT, 0));
    }

    public static class Token {

        private final String refreshToken;
        private final long refreshExpiresAt;

        Token(String refreshToken, long refreshExpiresAt) {
            this.refreshToken = refreshToken;
            this.refreshExpiresAt = refreshExpiresAt;
        }

        /** @return true while a refresh token is stored and not expired: a login session is active */
        public boolean hasValidRefreshToken() {
            return refreshToken != null && refreshToken.length() > 0 && refreshExpiresAt > System.currentTimeMillis();
        }
    }
}
