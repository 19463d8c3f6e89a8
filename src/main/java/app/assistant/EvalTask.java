package app.assistant;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class EvalTask implements Runnable {
    public final String source;
    public final List tokens;
    public final boolean allowTools;
    public final MainThreadListener callbacks;

    public EvalTask(String source, List tokens, boolean allowTools, MainThreadListener callbacks) {
        this.source = source;
        this.tokens = tokens;
        this.allowTools = allowTools;
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        try {
            // Checked first, so nothing is prepared or streamed unless the engine is ready.
            if (!(RuntimeState.state instanceof Ready)) {
                throw new EngineNotReadyException("not-ready");
            }
            RuntimeState.INSTANCE.setLanguage(null, ChefLang.INSTANCE.normalizeLanguage(source));
            RuntimeState.INSTANCE.streamReply(CollectionsKt.toList(tokens), allowTools, callbacks);
        } catch (EngineNotReadyException e) {
            // Codes not in errorCodes are reported as the generic "engine-eval".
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
