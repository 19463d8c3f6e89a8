package app.dashboard;

import app.work.CoroutineUtils;
import d3.CoroutineSingletons;

/**
 * Coroutine body that refreshes the plan row on the settings screen. It has no suspension point
 * and returns Unit once the refresh is done.
 */
public final class SettingsCloseCoroutine extends e3.SuspendLambda implements l3.Function2 {
    public final com.torleria.nativeapp.ui.SettingsActivity activity;

    public SettingsCloseCoroutine(com.torleria.nativeapp.ui.SettingsActivity settingsActivity, coroutine.context.Continuation continuation) {
        super(2, continuation);
        this.activity = settingsActivity;
    }

    @Override // e3.SuspendLambda
    public final coroutine.context.Continuation create(Object obj, coroutine.context.Continuation continuation) {
        return new SettingsCloseCoroutine(this.activity, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SettingsCloseCoroutine) create((u3.CoroutineScope) obj, (coroutine.context.Continuation) obj2)).invokeSuspend(Y2.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CoroutineUtils.throwOnFailure(obj);
        com.torleria.nativeapp.ui.SettingsActivity settingsActivity = this.activity;
        // The plan row is not touched once the activity is finishing. A finishing screen is left
        // as it is.
        if (!settingsActivity.isFinishing()) {
            settingsActivity.updatePlanRow();
        }
        return Y2.Unit.INSTANCE;
    }
}
