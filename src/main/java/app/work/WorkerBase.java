/*
 * An abstract base for a worker. It keeps the application context and the WorkerParameters it was
 * built with, an isStopped flag, and a stop-reason counter that starts at -256. Subclasses supply
 * startWork and stopWork, each returning a ListenableFuture.
 */
package app.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Worker is built with a {@link WorkerParameters}.
 */
public abstract class WorkerBase {

    /** The application context associated with this worker. */
    public final Context applicationContext;
    public final AtomicInteger stopReasonState = new AtomicInteger(-256);
    public final WorkerParameters workerParams;

    public boolean isStopped;

    public WorkerBase(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        applicationContext = appContext;
        workerParams = params;
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public abstract ListenableFuture startWork();

    @NonNull
    public abstract ListenableFuture stopWork();
}
