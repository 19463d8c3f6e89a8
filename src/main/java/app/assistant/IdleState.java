package app.assistant;

/**
 * Shared singleton; all idle states are this one instance.
 */
public final class IdleState extends EngineState {
    public static final IdleState INSTANCE = new IdleState();
}
