/*
 * Immutable chain of elements in which each node pairs one element with a left part that is either
 * another node or, at the far end, a single element. v searches from this node leftward, n folds
 * from the far left toward this node, and p removes a key while rebuilding only the nodes that
 * must change. equals compares chains by size and by per-key membership, regardless of order.
 */
package coroutine.context

import L2.Q_2
import coroutine.context.f_2
import coroutine.context.g_2
import coroutine.context.h_2
import java.io.Serializable
import l3.p_2

class CombinedContext(
    element: f_2,
    left: h_2,
) : h_2, Serializable {
    @JvmField
    val left: h_2 = left

    @JvmField
    val element: f_2 = element

    override fun E(context: h_2): h_2 {
        // Adding the empty context changes nothing. Otherwise the other context is folded into
        // this one with the Q_2(2) operation.
        if (context === EmptyContext) {
            return this
        }
        return context.n(this, Q_2(2)) as h_2
    }

    // Equal when both chains hold the same number of elements and every element of this one is found in the other.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CombinedContext) {
            return false
        }
        // Counting starts at 2 because the innermost node holds its own element plus a
        // single-element left part. For example, a chain of three nodes counts 4.
        var otherSize = 2
        var cur: CombinedContext = other
        while (true) {
            cur = cur.left as? CombinedContext ?: break
            otherSize++
        }
        var thisSize = 2
        var cur2: CombinedContext = this
        while (true) {
            cur2 = cur2.left as? CombinedContext ?: break
            thisSize++
        }
        if (otherSize != thisSize) {
            return false
        }
        // Looks up each element by key in the other chain, ending with the single element at the
        // far left.
        var node: CombinedContext = this
        while (true) {
            val element = node.element
            if (other.v(element.getKey()) != element) {
                return false
            }
            val next = node.left
            if (next !is CombinedContext) {
                next as f_2
                return other.v(next.getKey()) == next
            }
            node = next
        }
    }

    override fun hashCode(): Int {
        // Recursively sums every element's hash, so the result does not depend on order, matching
        // equals.
        return this.left.hashCode() + this.element.hashCode()
    }

    override fun n(initial: Any?, operation: p_2): Any? =
        operation.invoke(this.left.n(initial, operation), this.element)

    override fun p(key: g_2): h_2 {
        val element = this.element
        val found = element.v(key)
        val left = this.left
        // This node's element matches the key, so dropping it leaves exactly the left part.
        if (found != null) {
            return left
        }
        val newLeft = left.p(key)
        // The key is absent further left too, so the same instance comes back unchanged.
        if (newLeft === left) {
            return this
        }
        // The left part has emptied entirely, so the lone element takes the node's place.
        if (newLeft === EmptyContext) {
            return element
        }
        return CombinedContext(element, newLeft)
    }

    override fun toString(): String {
        return "[" + (n("", Q_2(1)) as String) + "]"
    }

    override fun v(key: g_2): f_2? {
        // Loops instead of recursing through nested nodes, and the first match found from this end
        // wins.
        var cur: CombinedContext = this
        while (true) {
            val found = cur.element.v(key)
            if (found != null) {
                return found
            }
            val next = cur.left
            if (next !is CombinedContext) {
                return next.v(key)
            }
            cur = next
        }
    }
}
