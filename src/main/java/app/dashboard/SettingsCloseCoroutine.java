/*
 * Refreshes the settings screen's plan row from a coroutine. invokeSuspend checks the result it
 * was resumed with, then calls updatePlanRow unless the activity is finishing. It completes with
 * Unit.
 */
package app.dashboard;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SettingsCloseCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final com.torleria.nativeapp.ui.SettingsActivity activity;

    public SettingsCloseCoroutine(com.torleria.nativeapp.ui.SettingsActivity settingsActivity, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.activity = settingsActivity;
    }

    @Override // e3.SuspendLambda
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a new instance bound to the same activity, so no coroutine state carries
        // over between runs.
        return new SettingsCloseCoroutine(this.activity, continuation);
    }

    @Override // l3.Function2
    public final Object invoke(Object obj, Object obj2) {
        return ((SettingsCloseCoroutine) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override // e3.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        com.torleria.nativeapp.ui.SettingsActivity settingsActivity = this.activity;
        // Skips the update when the coroutine resumes after finish() was called, since the screen
        // is being torn down.
        if (!settingsActivity.isFinishing()) {
            settingsActivity.updatePlanRow();
        }
        return kotlin.Unit.INSTANCE;
    }
}
