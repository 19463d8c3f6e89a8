package app.dashboard;

import app.work.CoroutineUtils;
import d3.CoroutineSingletons;

/**
 * Coroutine body that refreshes the premium screen. It has no suspension point, so one
 * invokeSuspend call runs it to the end and returns Unit.
 */
public final class PremiumCloseCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final com.torleria.nativeapp.ui.PremiumActivity activity;

    public PremiumCloseCoroutine(com.torleria.nativeapp.ui.PremiumActivity premiumActivity, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = premiumActivity;
    }

    @Override // e3.SuspendLambda
    public final coroutine.context.Continuation create(Object obj, coroutine.context.Continuation continuation) {
        return new PremiumCloseCoroutine(this.activity, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((PremiumCloseCoroutine) create((u3.CoroutineScope) obj, (coroutine.context.Continuation) obj2)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Checked before the activity is touched, so a failure result ends the run without any
        // view update.
        CoroutineUtils.throwOnFailure(obj);
        com.torleria.nativeapp.ui.PremiumActivity premiumActivity = this.activity;
        // The views are not updated once the activity is finishing.
        if (!premiumActivity.isFinishing()) {
            premiumActivity.updateViews();
        }
        return Y2.Unit.INSTANCE;
    }
}
