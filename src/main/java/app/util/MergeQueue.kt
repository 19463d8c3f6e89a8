package app.util

import app.assistant.TensorShape

/**
 * Min-heap of BPE merge candidates, each a TensorShape of (merge rank, left index, merged id):
 * the lowest rank comes first, and of equal ranks the leftmost.
 */
class MergeQueue(capacity: Int) {
    val heap = ArrayList<TensorShape>(capacity)

    fun push(rank: Int, left: Int, merged: Int) {
        val entry = TensorShape(rank, left, merged)
        heap.add(entry)
        var index = heap.size - 1
        while (index > 0) {
            val parent = (index - 1) / 2
            if (!precedes(entry, heap[parent])) break
            heap[index] = heap[parent]
            index = parent
        }
        heap[index] = entry
    }

    companion object {
        fun precedes(a: TensorShape, b: TensorShape): Boolean =
            a.rank < b.rank || a.rank == b.rank && a.left < b.left
    }
}
