package app.credentials.errors;

import X.f_2;

/** No credential is available for the request. */
public final class GetCredentialNoCredentialException extends f_2 {

    /**
     * The type is fixed, so callers cannot pick another error type.
     */
    public GetCredentialNoCredentialException(CharSequence message) {
        super(message, "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL");
    }
}
