package com.torleria.nativeapp.ml.brain

/** Persistence for the serialized taste weights. */
interface TasteStore {
    /**
     * Null means nothing stored, and the model then starts empty.
     */
    fun load(): String?
    fun save(json: String?)
}
