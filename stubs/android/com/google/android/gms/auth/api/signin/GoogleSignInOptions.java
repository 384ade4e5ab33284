/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin, not
 * served here): what a sign-in asks for (an ID token, a server auth code, scopes), each for the
 * client id given.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
    /**
     * Asks for no scopes, unlike Play services, whose default also requests the user's ID and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, new ArrayList<>());

    final String idTokenClientId;
    final String serverClientId;
    final List<Scope> scopes;

    private GoogleSignInOptions(String idTokenClientId, String serverClientId, List<Scope> scopes) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private final List<Scope> scopes;

        public Builder(GoogleSignInOptions options) {
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
            scopes = new ArrayList<>(options.scopes);
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        /**
         * Keeps duplicate scopes, unlike Play services, which holds the requested scopes as a set.
         */
        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId, scopes);
        }
    }
}
