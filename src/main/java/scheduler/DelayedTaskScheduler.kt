/*
 * Keeps at most one pending task per token, posted on runnableScheduler.handler to run 90 minutes
 * later. schedule replaces an earlier task for the same token, and cancel removes it from both the
 * map and the handler.
 */
package scheduler

import app.dispatch.DispatchRunnable
import app.pizza.json.AuthConfigBuilder
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

class DelayedTaskScheduler(val runnableScheduler: RunnableScheduler, val listener: AuthConfigBuilder) {
    val delayMillis = TimeUnit.MINUTES.toMillis(90L)
    val lock = Any()
    val pendingTasks = LinkedHashMap<IngredientMatch, Runnable>()

    fun cancel(token: IngredientMatch) {
        val runnable = synchronized(lock) { pendingTasks.remove(token) }
        runnable?.let { runnableScheduler.handler.removeCallbacks(it) }
    }

    fun schedule(token: IngredientMatch) {
        val task = DispatchRunnable(6, this, token)

        synchronized(lock) {
            // Removing the replaced runnable stops two runs for one token.
            pendingTasks.put(token, task)?.let { runnableScheduler.handler.removeCallbacks(it) }
            runnableScheduler.handler.postDelayed(task, delayMillis)
        }
    }
}
