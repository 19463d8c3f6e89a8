/*
 * Immutable options value holding an enabled flag and an account name, both copied from a
 * builder's d and e fields. The class initializer builds DEFAULT from a builder whose d is set to
 * FALSE and whose e is left unset. hashCode hashes the same three slots that equals checks: a
 * constant null, enabled and accountName.
 */
package app.auth.config;

import f1.b_2;

import U0.l_2;

import h1.r;

import java.util.Arrays;

public final class AuthConfigOptions implements b_2 {

    public static final AuthConfigOptions DEFAULT;
    public final boolean enabled;
    public final String accountName;

    /**
     * The constructor unboxes d into a primitive, so the builder's d must be non-null.
     */
    public AuthConfigOptions(l_2 authConfigBuilder) {
        this.enabled = (Boolean) authConfigBuilder.d;
        this.accountName = (String) authConfigBuilder.e;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthConfigOptions)) {
            return false;
        }
        AuthConfigOptions authConfigOptions = (AuthConfigOptions) obj;
        authConfigOptions.getClass();
        return r.i(null, null)
                && this.enabled == authConfigOptions.enabled
                && r.i(this.accountName, authConfigOptions.accountName);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.enabled), this.accountName});
    }

    static {
        l_2 authConfigBuilder = new l_2(5);
        authConfigBuilder.d = Boolean.FALSE;
        DEFAULT = new AuthConfigOptions(authConfigBuilder);
    }
}
