/*
 * A Runnable that sets the shared AtomicBoolean to true when run. Both branches of kind do the
 * same thing, so kind does not change the outcome.
 */
package app.work;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FlagSetTask implements Runnable {
    public final int kind;
    public final AtomicBoolean flag;

    public FlagSetTask(AtomicBoolean atomicBoolean, int i4) {
        this.kind = i4;
        this.flag = atomicBoolean;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                flag.set(true);
                break;
            default:
                flag.set(true);
                break;
        }
    }
}
