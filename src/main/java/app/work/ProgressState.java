/*
 * A progress state whose toString prints IN_PROGRESS for 0 and SUCCESS for any other value, such
 * as 1 or -1.
 */
package app.work;

public final class ProgressState extends state.MathUtils {

    /** 0 means in progress, any other value means success. */
    public final int state;

    public ProgressState(int i4) {
        this.state = i4;
    }

    @Override
    public final String toString() {
        switch (state) {
            case 0:
                return "IN_PROGRESS";
            default:
                return "SUCCESS";
        }
    }
}
