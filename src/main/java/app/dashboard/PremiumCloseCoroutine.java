/*
 * Refreshes the premium screen from a coroutine. invokeSuspend checks the result it was resumed
 * with, then redraws the activity's views unless the activity is finishing. It completes with
 * Unit.
 */
package app.dashboard;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class PremiumCloseCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final com.torleria.nativeapp.ui.PremiumActivity activity;

    public PremiumCloseCoroutine(com.torleria.nativeapp.ui.PremiumActivity premiumActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = premiumActivity;
    }

    @Override // e3.SuspendLambda
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a new instance bound to the same activity, so no coroutine state is shared
        // between runs.
        return new PremiumCloseCoroutine(this.activity, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((PremiumCloseCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        com.torleria.nativeapp.ui.PremiumActivity premiumActivity = this.activity;
        // Skips the redraw for a finishing activity, because the coroutine can resume after
        // finish() was called.
        if (!premiumActivity.isFinishing()) {
            premiumActivity.updateViews();
        }
        return kotlin.Unit.INSTANCE;
    }
}
