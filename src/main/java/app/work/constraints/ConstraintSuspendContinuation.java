/*
 * Resume frame for l_2.a. On resume it stores the result, marks state with its sign bit and calls
 * l_2.a again with itself, passing null for the first two arguments.
 */
package app.work.constraints;

import X0.l_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ConstraintSuspendContinuation extends ContinuationImpl {
    public ConstraintSuspendContinuation(Continuation continuation) { super(continuation);
}

    public Object result;
    public int state;

    @Override public Object invokeSuspend(Object result) {
        this.result = result;
        this.state  = state | Integer.MIN_VALUE;
        return l_2.a(null, null, this);
    }
}
