/*
 * Presents a ViewGroup's children, an AbstractList, an array or a plain iterator through one
 * MutableIterator, switching on kind in each method. For kinds 0 to 2, index is the read cursor.
 * For any other kind, index counts elements still to skip, which hasNext or next discard lazily
 * before reading. Only kind 0 supports remove.
 */
package app.view

import android.view.ViewGroup

/**
 * Iterator over one of several sources, picked by [kind]:
 * 0 walks the children of a [ViewGroup] (and can remove them),
 * 1 a read-only [AbstractList], 2 an array, and any other value an
 * iterator whose first [index] elements are skipped.
 */
class CompositeIterator(val kind: Int, val source: Any) : MutableIterator<Any?> {
    /**
     * Read position for kinds 0 to 2; pending skip count otherwise.
     */
    var index: Int = 0

    constructor(array: Array<Any?>) : this(2, array)

    /**
     * For example, count 2 over a, b, c means the first call discards a and b, so next returns c.
     */
    constructor(sequence: Sequence<Any?>, count: Int) : this(3, sequence.iterator()) {
        index = count
    }

    override fun hasNext(): Boolean = when (kind) {
        0 -> index < (source as ViewGroup).childCount
        1 -> index < (source as AbstractList<*>).size
        2 -> index < (source as Array<*>).size
        else -> {
            val iterator = source as Iterator<*>
            // If the source is shorter than index, skipping stops at its end with index still
            // above zero, and hasNext returns false.
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index--
            }
            iterator.hasNext()
        }
    }

    override fun next(): Any? = when (kind) {
        // Past the last child, getChildAt yields null, which becomes IndexOutOfBoundsException
        // rather than NoSuchElementException.
        0 -> (source as ViewGroup).getChildAt(index++) ?: throw IndexOutOfBoundsException()
        1 -> {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            (source as AbstractList<*>)[index++]
        }
        // index++ has already advanced before the access throws, so the catch steps it back to
        // keep the cursor at the array size.
        2 -> try {
            (source as Array<*>)[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            index--
            throw NoSuchElementException(e.message)
        }
        else -> {
            val iterator = source as Iterator<*>
            while (index > 0 && iterator.hasNext()) {
                iterator.next()
                index--
            }
            // On an exhausted source this throws whatever the wrapped iterator throws.
            iterator.next()
        }
    }

    override fun remove() {
        when (kind) {
            // Pre-decrement removes the child last returned and steps the cursor back. For
            // example, after next returns child 2, index is 3, and remove deletes child 2 and sets
            // index to 2.
            0 -> (source as ViewGroup).removeViewAt(--index)
            1 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
            2 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
