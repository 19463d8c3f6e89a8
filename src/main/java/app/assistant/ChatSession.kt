/*
 * Holds a volatile closed flag and three untyped values. The three-argument constructor stores the
 * language, tool runner and state provider in language, store and options. The no-argument
 * constructor fills them with a bare object, an empty map and an empty set.
 */
package app.assistant

import app.chat3.ChatStateProvider

class ChatSession {
    @Volatile
    var closed = false

    val language: Any

    val store: Any

    val options: Any

    constructor(
        language: String,
        toolRunner: ToolRunner,
        stateProvider: ChatStateProvider
    ) {
        this.language = language
        this.store = toolRunner
        this.options = stateProvider
    }

    constructor() {
        this.language = Any()
        this.store = LinkedHashMap<Any, Any>()
        this.options = LinkedHashSet<Any>()
    }
    companion object {

        fun closeQuietly(closeable: AutoCloseable?) {

            if (closeable != null) {

                try {

                    closeable.close()

                } catch (e: Exception) {

                    // A null argument does nothing; an exception from close is rethrown wrapped in
                    // RuntimeException.
                    throw java.lang.RuntimeException(e)

                }

            }

        }

    }
}
