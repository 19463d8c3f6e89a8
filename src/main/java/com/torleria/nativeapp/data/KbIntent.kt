package com.torleria.nativeapp.data

import z2.b_2

/**
 * Every field may be null; patterns may be null, not empty.
 */
data class KbIntent(
    val id: String? = null,
    val patterns: List<String>? = null,
    @b_2("response_id")
    val responseId: String? = null,
)
