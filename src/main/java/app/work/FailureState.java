/*
 * Holds the Throwable of a failure. toString shows its message, printing "FAILURE (null)" when the
 * message is null.
 */
package app.work;

public final class FailureState extends state.MathUtils {
    public final Throwable cause;

    public FailureState(Throwable th) {
        this.cause = th;
    }

    @Override
    public final String toString() {
        return "FAILURE (" + this.cause.getMessage() + ")";
    }
}
