package app.credentials.errors;

import X.f_2;

/** The user cancelled the credential request. */
public final class GetCredentialCancelledException extends f_2 {

    /**
     * The type is fixed, so callers cannot pick another error type.
     */
    public GetCredentialCancelledException(CharSequence message) {
        super(message, "android.credentials.GetCredentialException.TYPE_USER_CANCELED");
    }
}
