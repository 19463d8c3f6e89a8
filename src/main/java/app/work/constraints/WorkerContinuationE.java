/*
 * Resume frame for ConstraintTrackingWorker.e. On resume it stores the result in result_, marks
 * state with its sign bit and re-enters e with worker2 and itself. workInfo and worker are public
 * and are not assigned in this class.
 */
package app.work.constraints;

import L0.x_2;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation that resumes ConstraintTrackingWorker.e for the given worker. */
public final class WorkerContinuationE extends ContinuationImpl {

    public int state;
    public Object result_;
    public x_2 workInfo;
    public ConstraintTrackingWorker worker;
    public final ConstraintTrackingWorker worker2;
    public WorkerContinuationE(ConstraintTrackingWorker worker, ContinuationImpl continuation) { super(continuation); this.worker2 = worker; }
    @Override public Object invokeSuspend(Object result) { this.result_ = result; this.state |= Integer.MIN_VALUE;
    return ConstraintTrackingWorker.e(worker2, this); }
}
