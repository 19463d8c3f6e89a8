package app.work.constraints;

import X0.i;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume point for the tracker's b suspend function. It keeps the resumed value and the state
 * between suspensions.
 */
public final class ConstraintChangeContinuation extends ContinuationImpl {

    public Object result;
    public int state;
    public final i constraintTracker;   // the tracker whose suspend function is being run

    public ConstraintChangeContinuation(i tracker, Continuation continuation) {
        super(continuation); this.constraintTracker = tracker;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit must be set before b runs so that b treats the call as a resumption, not a
        // new call.
        this.state = this.state | Integer.MIN_VALUE;

        // Re-enter the tracker's b suspend function with this continuation.
        return constraintTracker.b(null, this);
    }
}
