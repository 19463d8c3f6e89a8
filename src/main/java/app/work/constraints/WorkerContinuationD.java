/*
 * On resume it stores the result in result_, marks state with its sign bit, and calls
 * ConstraintTrackingWorker.d again for worker with itself as the continuation, passing null for
 * the other three arguments.
 */
package app.work.constraints;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation that resumes ConstraintTrackingWorker.d for the given [worker]. */
public final class WorkerContinuationD extends ContinuationImpl {

    public int state;
    public Object result_;
    public final ConstraintTrackingWorker worker;
    public WorkerContinuationD(ConstraintTrackingWorker worker, ContinuationImpl continuation) { super(continuation); this.worker = worker; }

    @Override public Object invokeSuspend(Object result) { this.result_ = result; this.state |= Integer.MIN_VALUE;
    return ConstraintTrackingWorker.d(worker, null, null, null, this); }
}
