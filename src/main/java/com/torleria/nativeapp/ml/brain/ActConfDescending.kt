package com.torleria.nativeapp.ml.brain

import java.util.Comparator

// Orders acts by confidence, highest first.
class ActConfDescending<T> : Comparator<Act> {
    /**
     * Arguments swapped so higher conf sorts first; equal conf gives 0.
     */
    override fun compare(a: Act, b: Act): Int = b.conf.compareTo(a.conf)
}
