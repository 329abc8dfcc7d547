/*
 * Drives AuthActivity under Robolectric, passing the login URL from AuthEndpoints.login as the
 * "url" extra, then checks how the activity reacts to what its WebView is asked to load. The tests
 * take the WebViewClient from the shadow and feed it URLs directly, so no network is involved.
 * Provider pages stay in the WebView, while a URL with the app's redirect scheme finishes the
 * activity with a result code and, on success, the authorization code. Each test starts its own
 * activity through start().
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    /**
     * Base URL without a trailing slash, realm "survey", scope "openid", prompt "login", username
     * "anna" and no identity-provider hint; the expected URL below shows each of these in its own
     * query parameter.
     */
    private final AuthRequest.Input input = new AuthRequest.Input("https://sso.example.org/auth", "survey", "openid", "login", "anna", null);

    /**
     * setup() runs the activity through create, start and resume, so the page load has already
     * happened when a test inspects the WebView.
     */
    private AuthActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
                .putExtra("url", AuthEndpoints.login(input).toString());
        return Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
    }

    @Test
    public void loginPageIsLoadedAndTheRedirectReturnsTheCode() {
        AuthActivity activity = start();
        WebView webView = activity.findViewById(R.id.auth_webview);
        ShadowWebView shadow = shadowOf(webView);
        // client_id and redirect_uri do not come from the input; the redirect URI is
        // percent-encoded in this query, unlike in the token form body.
        assertEquals("https://sso.example.org/auth/realms/survey/protocol/openid-connect/auth?response_type=code"
                + "&client_id=mobile-app&redirect_uri=decluetecmquestsurvey%3A%2F%2Fauth&scope=openid&prompt=login"
                + "&smartclientrequest=true&login_hint=anna", shadow.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadow.getWebViewClient();
        // Returning false lets the WebView follow an ordinary provider page itself, and the
        // activity keeps running.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://sso.example.org/auth/realms/survey/login-actions/authenticate"));
        assertFalse(activity.isFinishing());

        // A URL with the redirect scheme is consumed (true) and ends the activity; the code is
        // picked out by name, so session_state ahead of it does not matter.
        assertTrue(client.shouldOverrideUrlLoading(webView, "decluetecmquestsurvey://auth?session_state=s1&code=c0de-42"));
        assertTrue(activity.isFinishing());
        assertEquals(AuthActivity.RES_OIDC_LOGIN_OK, shadowOf(activity).getResultCode());
        assertEquals("c0de-42", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void backCancelsTheLogin() {
        AuthActivity activity = start();

        // A back key press ends the login with result code 517, the same result a redirect
        // carrying only an error gives below, not RES_OIDC_LOGIN_OK.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
        assertEquals(517, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRedirectWithAnErrorAndNoCodeCancelsTheLogin() {
        AuthActivity activity = start();

        WebView webView = activity.findViewById(R.id.auth_webview);
        // The redirect has the app's scheme but no code parameter, so it ends the login without a
        // success result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "decluetecmquestsurvey://auth?error=access_denied");

        assertTrue(activity.isFinishing());
        assertEquals(517, shadowOf(activity).getResultCode());
    }
}
