/*
 * Exception with a fixed unsupported type string. Callers supply only the message, which is passed
 * to the base class unchanged.
 */
package app.credentials.errors;

import androidx.credentials.exceptions.GetCredentialException;

/** Getting a credential is not supported. */
public final class GetCredentialUnsupportedException extends GetCredentialException {

    public GetCredentialUnsupportedException(CharSequence message) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION", message);
    }
}
