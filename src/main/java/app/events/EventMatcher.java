package app.events;

/**
 * Checks WorkSpec candidates, and resolve turns a Constraints request into a Flow.
 */
public interface EventMatcher {
    boolean matches(androidx.work.impl.model.WorkSpec candidate);
    boolean ignores(androidx.work.impl.model.WorkSpec candidate);
    kotlinx.coroutines.flow.Flow resolve(androidx.work.Constraints request);
}
