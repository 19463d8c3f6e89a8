package app.assistant;

import app.pizza.json.SourceParser;
import collections.ListUtils;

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
            if (!(ChefEngine.state instanceof ReadyState)) {
                throw new EngineNotReadyException("not-ready");
            }
            ChefEngine.prepare(null, SourceParser.parse(source));
            ChefEngine.stream(ListUtils.toList(tokens), allowTools, callbacks);
        } catch (EngineNotReadyException e) {
            // Codes not in errorCodes are reported as the generic "engine-eval".
            callbacks.sendError(ChefEngine.errorCodes.contains(e.code) ? e.code : "engine-eval");
        } catch (OutOfMemoryError oom) {
            callbacks.sendError("memory");
        } catch (Throwable t) {
            callbacks.sendError("engine-eval");
        } finally {
            // Make sure the listener always receives a final answer
            if (!callbacks.done) callbacks.sendError("engine-eval");
        }
    }
}
