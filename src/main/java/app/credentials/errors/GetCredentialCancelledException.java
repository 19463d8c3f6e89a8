/*
 * Exception with a fixed user-cancelled type string. Callers supply only the message, which is
 * passed to the base class unchanged.
 */
package app.credentials.errors;

import androidx.credentials.exceptions.GetCredentialException;

/** The user cancelled the credential request. */
public final class GetCredentialCancelledException extends GetCredentialException {

    public GetCredentialCancelledException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }
}
