/*
 * Runs one evaluation. It fails fast unless RuntimeState.state is Ready, then sets the normalized
 * language, then streams a reply for a List built from messages into callbacks. Every failure
 * becomes a short code passed to handleFailure.
 */
package app.assistant;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class EvalTask implements Runnable {
    public final String language;
    public final List messages;
    public final boolean allowTools;
    public final MainThreadListener callbacks;

    public EvalTask(String language, List messages, boolean allowTools, MainThreadListener callbacks) {
        this.language = language;
        this.messages = messages;
        this.allowTools = allowTools;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        try {
            if (!(RuntimeState.state instanceof Ready)) {
                throw new EngineNotReadyException("not-ready");
            }
            RuntimeState.INSTANCE.setLanguage(null, ChefLang.INSTANCE.normalizeLanguage(language));
            RuntimeState.INSTANCE.streamReply(CollectionsKt.toList(messages), allowTools, callbacks);
        } catch (EngineNotReadyException e) {
            // A code such as "not-ready" passes through only if getErrorCodes lists it; any other
            // code is reported as "engine-eval".
            callbacks.handleFailure(RuntimeState.INSTANCE.getErrorCodes().contains(e.code) ? e.code : "engine-eval");
        } catch (OutOfMemoryError oom) {
            callbacks.handleFailure("memory");
        } catch (Throwable t) {
            callbacks.handleFailure("engine-eval");
        } finally {
            // Make sure the listener always receives a final answer
            if (!callbacks.getDone()) callbacks.handleFailure("engine-eval");
        }
    }
}
