/*
 * Coroutine body that reports a "cook" event for one recipe to the planner, sending the recipe's
 * slug through engine.signal. invoke builds a fresh copy through create, bound to the given
 * continuation, and then runs invokeSuspend on that copy with Unit. The body never suspends and
 * always returns Unit.
 */
package app.recipe.tools;

import com.torleria.nativeapp.ml.brain.ChefPlanner;
import com.torleria.nativeapp.data.CatalogRecipe;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class RecordRecipeCookAction extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ChefPlanner engine;
    public final CatalogRecipe recipe;

    public RecordRecipeCookAction(ChefPlanner engine, CatalogRecipe recipe, Continuation completion) {
        super(2, completion);
        this.engine  = engine;
        this.recipe  = recipe;
    }

    /**
     * value is ignored. The copy shares this instance's engine and recipe, so each launch signals
     * the same recipe.
     */
    @Override
    public Continuation create(Object value, Continuation completion) {
        return new RecordRecipeCookAction(engine, recipe, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // scope must be a CoroutineScope, or a ClassCastException is thrown before any signal is
        // sent.
        return ((RecordRecipeCookAction) this.create((CoroutineScope) scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure carried in result is rethrown here, before the signal, so a failed resume
        // records no event.
        kotlin.ResultKt.throwOnFailure(result);
        // Any Throwable from getSlug or signal is swallowed, so a failed feedback write
        // never fails the calling coroutine.
        try { engine.signal(recipe.getSlug(), "cook"); } catch (Throwable ignored) {}
        return Unit.INSTANCE;
    }
}
