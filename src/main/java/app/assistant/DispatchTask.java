/*
 * A Runnable that forwards its one fixed message to engine.delegate. Type 0 calls onText and every
 * other type calls onMessage, so each task delivers a single string once per run.
 */
package app.assistant;

public final class DispatchTask implements Runnable {
    public final MainThreadListener engine;
    public final String message;
    public final int type;

    public DispatchTask(MainThreadListener engine, String message, int type) {
        this.type = type;
        this.engine = engine;
        this.message = message;
    }

    @Override
    public void run() {
        switch (type) {
            case 0: {
                String message = this.message;
                engine.delegate.onText(message);
                break;
            }
            default: {
                String message = this.message;
                engine.delegate.onMessage(message);
            }
        }
    }
}
