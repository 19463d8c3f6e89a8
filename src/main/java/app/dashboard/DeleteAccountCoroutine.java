/*
 * Runs an account deletion as a coroutine body. invoke uses create to build a fresh copy bound to
 * the new continuation. invokeSuspend then builds an AuthApi on the captured client and returns
 * whatever deleteAccount returns.
 */
package app.dashboard;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class DeleteAccountCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final com.torleria.nativeapp.data.ApiClient client;

    public DeleteAccountCoroutine(com.torleria.nativeapp.data.ApiClient apiClient, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.client = apiClient;
    }

    @Override // e3.SuspendLambda
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new DeleteAccountCoroutine(this.client, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteAccountCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the exception if the coroutine was resumed with a failed result, so
        // deleteAccount is not called after a failure.
        ResultKt.throwOnFailure(obj);
        return new com.torleria.nativeapp.data.AuthApi(this.client).deleteAccount();
    }
}
