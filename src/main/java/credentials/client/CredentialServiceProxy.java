/*
 * Wraps a given IBinder as an ICredentialService, exposing it unchanged through IInterface.
 */
package credentials.client;

import android.os.IBinder;
import android.os.IInterface;

public final class CredentialServiceProxy implements ICredentialService, IInterface {

    /** The {@link IBinder} behind this proxy. */
    public final IBinder binder;

    public CredentialServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        // Returns the same binder object passed to the constructor.
        return binder;
    }
}
