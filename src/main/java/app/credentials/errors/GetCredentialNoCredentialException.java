/*
 * Exception with a fixed no-credential type string. Callers supply only the message, which is
 * passed to the base class unchanged.
 */
package app.credentials.errors;

import androidx.credentials.exceptions.GetCredentialException;

/** No credential is available for the request. */
public final class GetCredentialNoCredentialException extends GetCredentialException {

    public GetCredentialNoCredentialException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", message);
    }
}
