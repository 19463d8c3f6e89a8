/*
 * Base for an element that also acts as a one-entry context. v returns this only for its own key,
 * n invokes the operation once with the initial value and this, and E and p delegate to a_2.
 */
package coroutine.context

import a.a_2
import coroutine.context.f_2
import coroutine.context.g_2
import coroutine.context.h_2
import l3.p_2

abstract class AbstractContextElement(
    @JvmField val elementKey: g_2,
) : f_2 {

    final override fun E(context: h_2): h_2 {
        return a_2.N(this, context)
    }

    final override fun getKey(): g_2 {
        return this.elementKey
    }

    final override fun n(initial: Any?, operation: p_2): Any? {
        return operation.invoke(initial, this)
    }

    override fun p(key: g_2): h_2 {
        return a_2.D(this, key)
    }

    override fun v(key: g_2): f_2? {
        if (getKey() == key) {
            return this
        }
        return null
    }
}
