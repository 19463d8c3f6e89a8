/*
 * Exception with a fixed unknown type string. Callers supply only the message, which is passed to
 * the base class unchanged.
 */
package app.credentials.errors;

import androidx.credentials.exceptions.GetCredentialException;

/** Unknown error while getting a credential. */
public final class GetCredentialUnknownException extends GetCredentialException {

    public GetCredentialUnknownException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_UNKNOWN", message);
    }
}
