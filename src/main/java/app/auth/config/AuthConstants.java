/*
 * The static initializer creates signInApi once, from a name string and two objects built with the
 * constant arguments 4 and 11.
 */
package app.auth.config;

import A1.t0_2;

import U0.c_2;

import androidx.lifecycle.N_2;

/**
 * Definition of the Google sign-in API.
 */
public abstract class AuthConstants {

    public static final c_2 signInApi;

    static {
        N_2 apiKey = new N_2(11);
        t0_2 clientBuilder = new t0_2(4);
        signInApi = new c_2("Auth.GOOGLE_SIGN_IN_API", clientBuilder, apiKey);
    }
}
