/*
 * Holds three untyped fields whose meaning depends on which constructor was used. After the
 * CancellationSignal constructor, only onFailure fits: it forwards the signal, executor, callback
 * and exception to the restore-credential controller. After the ContextChain constructor, only
 * attach fits: it starts a coroutine tied to the Completer. Calling the other method casts the
 * fields to the wrong types and throws ClassCastException.
 */
package app.work;

import android.os.CancellationSignal;

import androidx.credentials.playservices.controllers.GetRestoreCredential.CredentialProviderGetRestoreCredentialController;

import java.util.concurrent.Executor;

import app.chat.FailureListener;
import callbacks.CredentialCallback;
import coroutine.context.ContextChain;
import coroutines.BuildersKt;
import coroutines.ContextKeys;
import coroutines.CoroutineStart;
import coroutines.Job;
import functions.Function2;
import futures.CancellationFuture;
import futures.Completer;
import futures.Resolver;
import tasks.PendingRunnable;

public final class RestoreCredentialTask implements Resolver, FailureListener {
    public final Object signal;
    public final Object executor;
    public final Object callback;

    public RestoreCredentialTask(CancellationSignal cancellationSignal, Executor executor, CredentialCallback callback) {
        this.signal = cancellationSignal;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public Object attach(Completer emitter) {
        ContextChain context = (ContextChain) this.signal;
        CoroutineStart scope = (CoroutineStart) this.executor;
        Function2 block = (Function2) this.callback;
        Job job = (Job) context.get(ContextKeys.JOB);
        // Wraps the context's Job in a PendingRunnable and registers it on the emitter's
        // cancellation future, with IngredientTerm.INSTANCE as the executor. When the emitter has
        // no such future, nothing is registered.
        PendingRunnable pendingRunnable = new PendingRunnable(1, job);
        CancellationFuture cancellationFuture = emitter.cancellationFuture;
        if (cancellationFuture != null) {
            cancellationFuture.addListener(pendingRunnable, IngredientTerm.INSTANCE);
        }
        // Launches block wrapped in a CityResult that also holds the emitter. It runs in a scope
        // built from the same context, using the start mode held in the second field, and attach
        // returns whatever launch returns.
        return BuildersKt.launch(BuildersKt.createScope(context), null, scope, new CityResult(block, emitter, null), 1);
    }

    @Override
    public void onFailure(Exception e) {
        CredentialProviderGetRestoreCredentialController.$r8$lambda$Jh_AAZy1dMYZ2AM86jeMkBv3itw((CancellationSignal) this.signal, (Executor) this.executor, (CredentialCallback) this.callback, e);
    }

    public RestoreCredentialTask(ContextChain coroutineContext, CoroutineStart startedScope, Function2 sendBlock) {
        this.signal = coroutineContext;
        this.executor = startedScope;
        this.callback = sendBlock;
    }
}
