package app.credentials.errors;

/** Credential creation failed; the int constructor picks the error type. */
public final class CreateCredentialException extends androidx.credentials.exceptions.CreateCredentialException {

    public CreateCredentialException(String message, int type) {
        super(type == 3
                ? "android.credentials.CreateCredentialException.TYPE_UNKNOWN"       // case 3 → unknown
                : "android.credentials.CreateCredentialException.TYPE_USER_CANCELED", message); // any other → user cancelled
    }

    /**
     * Takes the type string as given, for any type beyond the two the int constructor produces.
     */
    public CreateCredentialException(CharSequence message, String type) {
        super(type, message);
    }
}
