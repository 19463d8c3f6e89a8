package app.dashboard;

import app.work.CoroutineUtils;
import d3.CoroutineSingletons;

/**
 * Logs out on the server, then clears the client's stored cookies whatever the outcome of that
 * request.
 */
public final class LogoutCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final com.torleria.nativeapp.data.ApiClient client;

    public LogoutCoroutine(com.torleria.nativeapp.data.ApiClient apiClient, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.client = apiClient;
    }

    @Override // e3.SuspendLambda
    public final coroutine.context.Continuation create(Object obj, coroutine.context.Continuation continuation) {
        return new LogoutCoroutine(this.client, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((LogoutCoroutine) create((u3.CoroutineScope) obj, (coroutine.context.Continuation) obj2)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        com.torleria.nativeapp.data.ApiClient apiClient = this.client;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        // Every exception from the logout request is swallowed, so a network or server failure
        // still ends the coroutine normally with Unit.
        try {
            new com.torleria.nativeapp.data.AuthApi(apiClient).logout();
        } catch (java.lang.Exception unused) {
        } finally {
            // Placed in finally so the cookie jar is emptied after both a successful and a failed
            // logout call.
            apiClient.getCookieJar().clear();
        }
        return Y2.Unit.INSTANCE;
    }
}
