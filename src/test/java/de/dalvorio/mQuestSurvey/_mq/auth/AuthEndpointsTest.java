/*
 * Checks the OkHttp requests and the login URL that AuthEndpoints builds from an
 * AuthRequest.Input. The form bodies are read back field by field in stored order, so the exact
 * parameter order and values are asserted. The input's base URL ends in a slash, and the expected
 * endpoint URLs show that no double slash results.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class AuthEndpointsTest {

    /**
     * No prompt, an empty username and an identity-provider hint; the base URL's trailing slash
     * must not double up before "realms".
     */
    private final AuthRequest.Input input = new AuthRequest.Input("https://sso.example.org/auth/", "survey", "openid", null, "", "google");

    /**
     * Joins the fields as name=value with '&' in stored order; value(i) is the decoded value,
     * which is why the redirect URI appears without percent escapes.
     */
    private static String form(Request request) {
        FormBody body = (FormBody) request.body();
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < body.size(); i++) {
            fields.append(i == 0 ? "" : "&").append(body.name(i)).append('=').append(body.value(i));
        }
        return fields.toString();
    }

    @Test
    public void tokenRefreshAndLogoutRequestsPostTheirForms() {
        Request token = AuthEndpoints.tokenRequest(input, "c0de");
        assertEquals("POST", token.method());
        assertEquals("application/x-www-form-urlencoded", token.header("Content-Type"));
        assertEquals("https://sso.example.org/auth/realms/survey/protocol/openid-connect/token", token.url().toString());
        // Token exchange: client id, grant type, the code passed in, and the same redirect URI the
        // login URL uses.
        assertEquals("client_id=mobile-app&grant_type=authorization_code&code=c0de&redirect_uri=decluetecmquestsurvey://auth", form(token));

        Request refresh = AuthEndpoints.refreshRequest(input, "r1");
        assertEquals("https://sso.example.org/auth/realms/survey/protocol/openid-connect/token", refresh.url().toString());
        // The refresh request goes to the same token endpoint and differs only in grant type and
        // the refresh token field.
        assertEquals("client_id=mobile-app&grant_type=refresh_token&refresh_token=r1", form(refresh));

        Request logout = AuthEndpoints.logoutRequest(input, "r1");
        assertEquals("POST", logout.method());
        assertEquals("https://sso.example.org/auth/realms/survey/protocol/openid-connect/logout", logout.url().toString());
        // Logout posts only the client id and the refresh token, with no grant type.
        assertEquals("client_id=mobile-app&refresh_token=r1", form(logout));
    }

    @Test
    public void loginUrlTakesTheIdProviderAndLeavesOutAnEmptyUsername() {
        HttpUrl login = AuthEndpoints.login(input);

        assertEquals("google", login.queryParameter("kc_idp_hint"));
        // An empty username yields no login_hint at all, and a null prompt yields no prompt
        // parameter.
        assertNull(login.queryParameter("login_hint"));
        assertNull(login.queryParameter("prompt"));
        assertEquals("openid", login.queryParameter("scope"));
    }
}
