package app.illustration

import java.util.concurrent.ThreadFactory

/** Makes the named daemon threads of a background executor; kind 1 is the chef engine's worker. */
class NamedThreadFactory(private val kind: Int) : ThreadFactory {
    override fun newThread(task: Runnable): Thread =
        Thread(task, if (kind == 1) "royal-chef-worker" else "worker-$kind").apply { isDaemon = true }
}
