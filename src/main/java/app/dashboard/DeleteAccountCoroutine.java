package app.dashboard;

import app.work.CoroutineUtils;
import d3.CoroutineSingletons;

/**
 * Runs the delete-account request with the captured client. It returns whatever deleteAccount
 * returns as the coroutine's result.
 */
public final class DeleteAccountCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final com.torleria.nativeapp.data.ApiClient client;

    public DeleteAccountCoroutine(com.torleria.nativeapp.data.ApiClient apiClient, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.client = apiClient;
    }

    @Override // e3.SuspendLambda
    public final coroutine.context.Continuation create(Object obj, coroutine.context.Continuation continuation) {
        return new DeleteAccountCoroutine(this.client, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteAccountCoroutine) create((u3.CoroutineScope) obj, (coroutine.context.Continuation) obj2)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        // A new AuthApi is built on each run. Exceptions from deleteAccount are not caught here
        // and propagate out of the coroutine.
        return new com.torleria.nativeapp.data.AuthApi(this.client).deleteAccount();
    }
}
