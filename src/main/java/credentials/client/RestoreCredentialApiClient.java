/*
 * Builds the RestoreCredential.API descriptor once, when the class loads, and creates clients that
 * pass their context, activity, API, options and settings straight to the superclass.
 */
package credentials.client;

import A1.t0_2;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;
import androidx.lifecycle.N_2;

/**
 * The client for the {@code RestoreCredential.API} service.
 */
public final class RestoreCredentialApiClient extends f1.f_2 {

    public static final U0.c_2 API;

    static {
        N_2 key = new N_2(11);
        t0_2 builder = new t0_2(5);
        API = new U0.c_2("RestoreCredential.API", builder, key);
    }

    public RestoreCredentialApiClient(Context context, HiddenActivity activity, U0.c_2 api, f1.b_2 options, f1.e_2 settings) {
        // Every argument goes to the superclass unchanged, and this class adds no state of its
        // own.
        super(context, activity, api, options, settings);
    }
}
