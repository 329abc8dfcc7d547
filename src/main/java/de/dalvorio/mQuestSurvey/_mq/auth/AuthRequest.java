package de.dalvorio.mQuestSurvey._mq.auth;

/**
 * An OpenID Connect login request at the Keycloak auth server; {@link AuthEndpoints} builds its URLs and requests.
 */
public class AuthRequest {

    /**
     * What the endpoints of a login need: the server, the realm and the login page's options.
     */
    public static class Input {

        public final String authUrl;
        public final String realm;
        public final String scope;
        public final String prompt;
        // optional: prefilled user name (login_hint)
        public final String username;
        // optional: identity provider to forward to (kc_idp_hint)
        public final String idProvider;

        public Input(String authUrl, String realm, String scope, String prompt, String username, String idProvider) {
            this.authUrl = authUrl;
            this.realm = realm;
            this.scope = scope;
            this.prompt = prompt;
            this.username = username;
            this.idProvider = idProvider;
        }
    }
}
