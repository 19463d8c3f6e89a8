/*
 * Keeps the saved string in one field, so it lasts only as long as this instance.
 */
package com.torleria.nativeapp.ml.brain

/** Simple in-memory TasteStore. */
class MemoryTasteStore(private var value: String? = null) : TasteStore {
    override fun load(): String? = value
    override fun save(json: String?) {
        // Replaces any earlier value; saving null makes load return null.
        value = json
    }
}
