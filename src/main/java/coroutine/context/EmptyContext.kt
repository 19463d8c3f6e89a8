/*
 * Shared empty context. E returns the other context unchanged, n returns the initial value
 * untouched, p returns itself, v finds nothing, and the hash is 0.
 */
package coroutine.context

import coroutine.context.f_2
import coroutine.context.g_2
import coroutine.context.h_2
import java.io.Serializable
import l3.p_2

object EmptyContext : h_2, Serializable {
    override fun E(context: h_2): h_2 = context

    override fun hashCode(): Int = 0

    override fun n(initial: Any?, operation: p_2): Any? = initial

    override fun p(key: g_2): h_2 = this

    override fun toString(): String = "EmptyCoroutineContext"

    override fun v(key: g_2): f_2? = null
}
