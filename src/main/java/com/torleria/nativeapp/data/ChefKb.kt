/*
 * Every knowledge-base section is nullable and defaults to null when absent.
 */
package com.torleria.nativeapp.data

data class ChefKb(
    val intents: List<KbIntent>? = null,
    val responses: Map<String, String>? = null,
    val placeholders: Map<String, String>? = null,
    val suggestions: Map<String, List<String>>? = null,
)
