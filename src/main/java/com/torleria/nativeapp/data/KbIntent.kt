/*
 * Maps one intent record; the Gson key response_id fills responseId, and all fields default to
 * null.
 */
package com.torleria.nativeapp.data

import com.google.gson.annotations.SerializedName

data class KbIntent(
    val id: String? = null,
    val patterns: List<String>? = null,
    @SerializedName("response_id")
    val responseId: String? = null,
)
