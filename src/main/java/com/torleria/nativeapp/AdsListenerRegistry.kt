package com.torleria.nativeapp

/**
 * In-process registry of UI listeners wired to ads-availability events.
 *
 * Listeners are notified synchronously each time [notifyReady] is invoked,
 * and each returned handle may be disposed to unregister. Disposal is
 * idempotent.
 *
 * The set of registered listeners is captured at the start of [notifyReady]
 * so callbacks may register/dispose other listeners re-entrantly.
 */
class AdsListenerRegistry {
    private val listeners = mutableListOf<Entry>()

    /**
     * Each call adds a distinct entry, so registering the same lambda twice makes it fire twice
     * per event.
     */
    fun register(listener: () -> Unit): Entry {
        val entry = Entry(listener)
        listeners.add(entry)
        return entry
    }

    fun notifyReady() {
        // Snapshot so register/dispose during a callback is safe and
        // newly-added listeners do NOT fire as part of this current event.
        val snapshot = listeners.toList()
        for (entry in snapshot) {
            entry.invokeIfActive()
        }
    }

    fun size(): Int = listeners.size

    fun remove(entry: Entry) {
        listeners.remove(entry)
    }

    inner class Entry(private val listener: () -> Unit) : AdsListenerRegistration {
        @Volatile
        var disposed: Boolean = false
            private set

        override fun dispose() {
            // This guard makes dispose idempotent; only the first call removes the entry.
            if (disposed) return
            disposed = true
            this@AdsListenerRegistry.remove(this)
        }

        internal fun invokeIfActive() {
            // Checked at call time, so an entry disposed by an earlier callback in the same
            // snapshot is skipped.
            if (!disposed) listener()
        }
    }
}
