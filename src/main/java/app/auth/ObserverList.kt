package app.auth

import h.i
import java.util.concurrent.CopyOnWriteArrayList
import l0.F_2

class ObserverList(
    var enabled: Boolean,
) {
    var callback: kotlin.jvm.internal.h_2? = null

    /** 3 for instances created from an [F_2]; otherwise the value passed to the constructor. */
    var type: Int = 0

    var value: Any? = null

    /**
     * A copy-on-write list allows iterating listeners while others are added or removed.
     */
    val listeners: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()

    constructor(value: i, type: Int) : this(true) {
        this.type = type
        this.value = value
    }

    /**
     * Holder-built instances start disabled, unlike the other constructor.
     */
    constructor(holder: F_2) : this(false) {
        type = 3
        value = holder
    }
}
