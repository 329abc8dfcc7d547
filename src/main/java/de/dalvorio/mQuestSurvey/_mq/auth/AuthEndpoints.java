/*
 * Builds the OpenID Connect URLs and OkHttp requests for a realm on the auth server named in
 * AuthRequest.Input. Every endpoint shares the prefix from baseUrlBuilder; login returns the
 * browser URL that AuthActivity opens, while tokenRequest, refreshRequest and logoutRequest return
 * form-encoded POST requests. The client id and APP_REDIRECT_URI are identical in the login URL
 * and the code exchange, since the authorization code grant requires the redirect URI of both
 * steps to match.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.text.TextUtils;

import de.dalvorio.mQuestSurvey.BuildConfig;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AuthEndpoints {

    // Redirect URI the auth server forwards the result (code or error) to; caught by the WebView
    public static final String APP_REDIRECT_URI = BuildConfig.CONFIG_SCHEME + "://auth";
    private static final String KC_CLIENT_ID = "mobile-app";

    private static HttpUrl.Builder baseUrlBuilder(String authUrl, String realm) {
        return HttpUrl.parse(authUrl)
                .newBuilder()
                .addPathSegment("realms")
                .addPathSegment(realm)
                .addPathSegment("protocol")
                .addPathSegment("openid-connect");
    }

    /**
     * The URL ends in /auth with response_type=code, so after login the server redirects to
     * APP_REDIRECT_URI carrying a code query parameter, which AuthActivity picks up.
     */
    public static HttpUrl login(AuthRequest.Input input) {
        HttpUrl.Builder urlBuilder = baseUrlBuilder(input.authUrl, input.realm)
                .addPathSegment("auth")
                .addQueryParameter("response_type", "code")
                .addQueryParameter("client_id", KC_CLIENT_ID)
                .addQueryParameter("redirect_uri", APP_REDIRECT_URI)
                .addQueryParameter("scope", input.scope)
                .addQueryParameter("prompt", input.prompt)
                .addQueryParameter("smartclientrequest", "true");

        // Both hints are added only when non-empty; a null or empty username or identity provider
        // leaves the parameter out of the URL entirely.
        if (!TextUtils.isEmpty(input.username)) {
            urlBuilder.addQueryParameter("login_hint", input.username);
        }

        if (!TextUtils.isEmpty(input.idProvider)) {
            urlBuilder.addQueryParameter("kc_idp_hint", input.idProvider);
        }

        return urlBuilder.build();
    }

    private static HttpUrl token(AuthRequest.Input input) {
        return baseUrlBuilder(input.authUrl, input.realm)
                .addPathSegment("token")
                .build();
    }

    /**
     * Exchanges the code from AuthActivity for tokens; the redirect_uri sent here must equal the
     * one in the login URL.
     */
    public static Request tokenRequest(AuthRequest.Input input, String code) {
        RequestBody form = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "authorization_code")
                .add("code", code)
                .add("redirect_uri", APP_REDIRECT_URI)
                .build();

        return request(token(input), form);
    }

    /**
     * Trades the stored refresh token for new tokens at the same token endpoint used for the code
     * exchange.
     */
    public static Request refreshRequest(AuthRequest.Input input, String refreshToken) {
        RequestBody form = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .build();

        return request(token(input), form);
    }

    private static HttpUrl logout(AuthRequest.Input input) {
        return baseUrlBuilder(input.authUrl, input.realm)
                .addPathSegment("logout")
                .build();
    }

    public static Request logoutRequest(AuthRequest.Input input, String refreshToken) {
        RequestBody form = new FormBody.Builder()
                .add("client_id", KC_CLIENT_ID)
                .add("refresh_token", refreshToken)
                .build();

        return request(logout(input), form);
    }

    private static Request request(HttpUrl url, RequestBody form) {
        return new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .post(form)
                .build();
    }
}
