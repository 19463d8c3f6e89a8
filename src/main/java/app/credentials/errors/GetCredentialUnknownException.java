package app.credentials.errors;

import X.f_2;

/** Unknown error while getting a credential. */
public final class GetCredentialUnknownException extends f_2 {

    /**
     * The type is fixed, so callers cannot pick another error type.
     */
    public GetCredentialUnknownException(CharSequence message) {
        super(message, "android.credentials.GetCredentialException.TYPE_UNKNOWN");
    }
}
