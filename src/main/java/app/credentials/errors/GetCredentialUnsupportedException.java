package app.credentials.errors;

import X.f_2;

/** Getting a credential is not supported. */
public final class GetCredentialUnsupportedException extends f_2 {

    /**
     * This type uses the androidx namespace, unlike the sibling android.credentials types.
     */
    public GetCredentialUnsupportedException(CharSequence message) {
        super(message, "androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION");
    }
}
