/*
 * An EngineState subclass with no fields, shared through the static INSTANCE.
 */
package app.assistant;

public final class BusyState extends EngineState {
    public static final BusyState INSTANCE = new BusyState();
}
