/*
 * Coroutine body that logs a "Constraints changed for" message naming candidate, using the string
 * l_2.a as the tag. invoke makes a fresh copy through create and runs it once with Unit. The body
 * never suspends and always returns Unit.
 */
package app.work.constraints;

import L0.G_2;
import L0.y_2;

import U0.o_2;

import Q0.c_2;

import X0.l_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ConstraintsChangedLogger extends SuspendLambda implements Function2 {

    public final o_2 candidate;

    public ConstraintsChangedLogger(o_2 candidate, Continuation continuation) {
        super(2, continuation);
        this.candidate = candidate;
    }

    @Override
    public Continuation create(Object value, Continuation continuation) {
        return new ConstraintsChangedLogger(candidate, continuation);
    }

    @Override
    public Object invoke(Object candidate, Object continuation) {
        // The first argument must be a c_2, or a ClassCastException is thrown. Otherwise it is
        // ignored, because create keeps only the stored candidate.
        return ((ConstraintsChangedLogger) this.create((c_2) candidate, (Continuation) continuation))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        G_2.Y(result);
        String tag = l_2.a;
        // The message is built from candidate's string form.
        y_2.e().a(tag, "Constraints changed for " + candidate);
        return Unit.INSTANCE;
    }
}
