/*
 * Fills a fixed set of worker settings: two executors from SettingsRows.createExecutor, the
 * DEFAULT coroutine dispatcher, four FuzzyMatcher slots, a TaskScheduler and several numeric
 * limits. Every value is fixed in the constructor except schedulerLimit, which depends on the
 * Android version.
 */
package app.work;

import android.os.Build;

import java.util.concurrent.ExecutorService;

import dispatch.CoroutineDispatcher;
import schedule.TaskScheduler;

public final class WorkerConfiguration {
    public final ExecutorService ioExecutor;
    public final CoroutineDispatcher clock;
    public final ExecutorService backgroundExecutor;
    public final FuzzyMatcher inputMerger;
    public final FuzzyMatcher defaultMerger;
    public final FuzzyMatcher fallbackMerger;
    public final TaskScheduler tracer;
    public final int minConcurrency;
    public final int maxConcurrency;
    public final int schedulerLimit;
    public final int maxBatchSize;
    public final boolean logEnabled;
    public final FuzzyMatcher overflowMerger;

    public WorkerConfiguration(FuzzyMatcher fuzzyMatcher) {
        ExecutorService executorService = SettingsRows.createExecutor(false);
        CoroutineDispatcher coroutineDispatcher = coroutines.CoroutineDispatchers.DEFAULT;
        ExecutorService executorService2 = SettingsRows.createExecutor(true);
        // inputMerger and overflowMerger each get their own new FuzzyMatcher(0), while
        // defaultMerger and fallbackMerger share the static FuzzyMatcher.a and FuzzyMatcher.b.
        FuzzyMatcher inputMatcher = new FuzzyMatcher(0);
        this.ioExecutor = executorService;
        this.clock = coroutineDispatcher;
        this.backgroundExecutor = executorService2;
        this.inputMerger = inputMatcher;
        this.defaultMerger = FuzzyMatcher.a;
        this.fallbackMerger = FuzzyMatcher.b;
        this.tracer = new TaskScheduler(6);
        this.minConcurrency = 4;
        this.maxConcurrency = Integer.MAX_VALUE;
        // API 23 gets a lower limit
        this.schedulerLimit = Build.VERSION.SDK_INT == 23 ? 10 : 20;
        this.maxBatchSize = 8;
        this.logEnabled = true;
        this.overflowMerger = new FuzzyMatcher(0);
    }
}
