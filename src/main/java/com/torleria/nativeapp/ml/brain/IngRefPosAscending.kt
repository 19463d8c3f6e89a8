package com.torleria.nativeapp.ml.brain

import java.util.Comparator

// Orders ingredient references by their position, lowest first.
class IngRefPosAscending<T> : Comparator<IngRef> {
    /**
     * Equal positions give 0, so stable sorts keep input order.
     */
    override fun compare(a: IngRef, b: IngRef): Int = a.pos.compareTo(b.pos)
}
