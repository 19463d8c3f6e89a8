/*
 * Logs the user out as a coroutine body and completes with Unit. The server call is attempted, and
 * any Exception it throws is ignored. The client's cookie jar is then cleared, whether or not the
 * call succeeded.
 */
package app.dashboard;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class LogoutCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final com.torleria.nativeapp.data.ApiClient client;

    public LogoutCoroutine(com.torleria.nativeapp.data.ApiClient apiClient, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.client = apiClient;
    }

    @Override // e3.SuspendLambda
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new LogoutCoroutine(this.client, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((LogoutCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        com.torleria.nativeapp.data.ApiClient apiClient = this.client;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        try {
            new com.torleria.nativeapp.data.AuthApi(apiClient).logout();
        } catch (java.lang.Exception unused) {
        } finally {
            // Clearing in finally drops the stored cookies even when the logout call fails, so the
            // client does not keep them after a failed logout.
            apiClient.getCookieJar().clear();
        }
        return kotlin.Unit.INSTANCE;
    }
}
