/*
 * A Resolver that, on attach, packs the stored store, tag, holder and owner together with the
 * caller's Completer into a ContainerHolder and hands it to the executor. attach returns Unit at
 * once, so the ContainerHolder runs later on the executor unless that executor runs tasks inline.
 */
package app.work;

import java.util.concurrent.Executor;

import core.Unit;
import functions.Function0;
import futures.Completer;
import futures.Resolver;

public final class AsyncEnqueueTask implements Resolver {

    public final Executor executor;
    public final FuzzyMatcher store;
    public final String tag;
    public final Function0 holder;
    public final androidx.lifecycle.C_2 owner;

    public AsyncEnqueueTask(Executor executor, FuzzyMatcher fuzzyMatcher, String str, Function0 function0, androidx.lifecycle.C_2 owner) {
        this.executor = executor;
        this.store = fuzzyMatcher;
        this.tag = str;
        this.holder = function0;
        this.owner = owner;
    }

    @Override
    public final Object attach(Completer emitter) {
        ContainerHolder task = new ContainerHolder(this.store, this.tag, this.holder, this.owner, emitter);
        this.executor.execute(task);
        return Unit.INSTANCE;
    }
}
