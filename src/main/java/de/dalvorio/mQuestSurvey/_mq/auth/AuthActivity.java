/*
 * Shows an OpenID Connect login page in a WebView and returns the authorization code to the
 * calling activity. onCreate inflates the auth layout, reads the login URL from the "url" extra,
 * clears every WebView cookie and only then loads the page with JavaScript on. The WebViewClient
 * checks each navigation; once it reaches AuthEndpoints.APP_REDIRECT_URI, the "code" query
 * parameter goes to returnToApp, which sets the result and finishes. Pressing BACK also finishes,
 * with result 517 and no data.
 */
package de.dalvorio.mQuestSurvey._mq.auth;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalvorio.mQuestSurvey.BuildConfig;
import de.dalvorio.mQuestSurvey.R;
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity;
import de.dalvorio.mQuestSurvey.ui.activities.IMQuestIntentCodes;

import okhttp3.HttpUrl;

public class AuthActivity extends AbstractAppCompatActivity implements IMQuestIntentCodes {

    // result code set when the login returned an authorization code
    public static final int RES_OIDC_LOGIN_OK = 522;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The auth layout is inflated into the root stub here, before loadAuthentication looks up
        // R.id.auth_webview.
        ViewStub stub = findViewById(R.id.mq_root_stub);
        stub.setLayoutResource(R.layout.activity_auth);
        stub.inflate();

        String url = getIntent().getExtras().getString("url");

        clearCookiesAndLoadAuthForm(url);
    }

    private void clearCookiesAndLoadAuthForm(final String url) {
        final CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();

        // On Lollipop and later removeAllCookies runs asynchronously, so the page is loaded from
        // its callback; loading it directly could still send cookies from an earlier login. Older
        // versions remove cookies synchronously through CookieSyncManager and load at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    loadAuthentication(url);
                }
            });
        } else {
            cookieSyncMngr.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();

            loadAuthentication(url);
        }
    }

    private void loadAuthentication(String url) {
        WebView webview = findViewById(R.id.auth_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(this.getKeyCloakAuthWebViewClient());
        webview.loadUrl(url);
    }

    /**
     * The "code" extra is put even when it is null, so the caller then receives result 517 with no
     * usable code.
     */
    private void returnToApp(String code) {
        Intent result = new Intent()
                .putExtra("code", code);

        // a redirect without a code (the login failed or was cancelled) returns as BACK does
        setResult(code != null ? RES_OIDC_LOGIN_OK : 517, result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed here: the login ends with result 517 and no result Intent, and the key
        // never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(517);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private WebViewClient getKeyCloakAuthWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // re-enable cookie acceptance before handling the redirect
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                CookieManager.getInstance().setAcceptCookie(true);

                // Only navigations to the app redirect URI are taken over; returning true keeps
                // the WebView from trying to open the custom scheme, while false lets every other
                // page of the login flow load normally.
                if (url != null && url.startsWith(AuthEndpoints.APP_REDIRECT_URI)) {
                    String fakeUrl = url.replace(BuildConfig.CONFIG_SCHEME, "http");
                    HttpUrl redirectUrl = HttpUrl.parse(fakeUrl);
                    String codeQueryParmeter = redirectUrl.queryParameter("code");
                    returnToApp(codeQueryParmeter);

                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
    }

    @Override
    protected int getFabDrawableId() {
        return -123;
    }
}
