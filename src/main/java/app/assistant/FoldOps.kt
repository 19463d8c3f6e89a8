package app.assistant

import coroutine.context.b_2
import coroutine.context.d_2
import coroutine.context.e_2
import coroutine.context.f_2
import coroutine.context.h_2
import coroutine.context.i
import u3.e0_2
import z3.w_2

/**
 * kind picks both the behaviour and the casts, so arguments of the wrong type throw
 * ClassCastException.
 */
class FoldOps(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(acc: Any?, e: Any?): Any? = when (kind) {
        0 -> {
            val a = acc as Scored
            val b = e as Scored
            val raw = b.score - a.score
            when {
                // Sorts by descending score, so 0.9 comes before 0.5. An equal or NaN difference
                // falls back to ascending order.
                raw == 0.0 || raw.isNaN() -> a.order.compareTo(b.order)
                raw >= 0.0 -> 1
                else -> -1
            }
        }
        1 -> {
            val parts = acc as String
            val element = e as f_2
            // Starting from "", elements A, B, C join as "A, B, C".
            if (parts.isEmpty()) element.toString() else "$parts, $element"
        }
        2 -> {
            val context = acc as h_2
            val add = e as f_2
            val mine = context.p(add.key)
            if (mine === i.c) add else {
                val elem = mine.v(d_2.c) as e_2?
                if (elem == null) b_2(add, mine) else {
                    val left = mine.p(d_2.c)
                    if (left === i.c) b_2(elem, add)
                    else b_2(elem, b_2(add, left))
                }
            }
        }
        3 -> acc as Boolean
        4 -> (acc as h_2).E(e as f_2)
        5 -> (acc as h_2).E(e as f_2)
        6 -> (acc as Int) + 1
        7 -> {
            if (e is e0_2) {
                val k = acc as? Int ?: 1
                if (k == 0) e else k + 1
            } else acc
        }
        // The first e0_2 found is kept and later ones never replace it.
        8 -> (acc as e0_2?) ?: (e as? e0_2)
        else -> acc as w_2
    }
}
