/*
 * Abstract base for ICredentialService implementations, passing 0 to its superclass constructor.
 */
package credentials.client;

public abstract class CredentialServiceStub extends B1.a_2 implements ICredentialService {

    public final static int VERSION = 0;

    protected CredentialServiceStub() { super(0); }

}
