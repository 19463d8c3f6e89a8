// Stand-in for the Google sign-in service (Credential Manager's Google provider, which needs Play services):
// a CredentialProvider that answers every request with a Google ID token credential carrying `token`
// (StubServer.GOOGLE_ID_TOKEN unless a test sets another). install() registers it the way a provider
// library's manifest entry does, under Robolectric, and switches off Robolectric's framework credential
// service, which never answers.
package stubs;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.CancellationSignal;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialException;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import java.util.concurrent.Executor;
import org.robolectric.shadows.ShadowServiceManager;
import static org.robolectric.Shadows.shadowOf;

public final class GoogleCredentialStandIn implements CredentialProvider {
    public static final String DISPLAY_NAME = "Google Cook";
    public static volatile String token = StubServer.GOOGLE_ID_TOKEN;

    public GoogleCredentialStandIn(Context context) { }

    public static void install(Context context) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleCredentialStandIn.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleCredentialStandIn.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    /**
     * Always true, unlike the Play services provider, whose availability depends on Google Play
     * services on the device.
     */
    @Override public boolean isAvailableOnDevice() { return true; }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // Ignores the request and the cancellation signal, shows no account picker and never
        // fails, unlike the real Google provider.
        GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
            .setId("google-cook@gmail.example").setIdToken(token).setDisplayName(DISPLAY_NAME).build();
        executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        // Always fails, though the Play services provider can create passwords and passkeys.
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("Sign-in only")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal, Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
