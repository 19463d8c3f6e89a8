package app.assistant;

/** Aborts an evaluation with a short error code such as "not-ready". */
public final class EngineNotReadyException extends Exception {

    public final String code;

    public EngineNotReadyException(String str) {
        super(str);
        // The message doubles as the code that EvalTask checks against the engine's error codes.
        this.code = str;
    }
}
