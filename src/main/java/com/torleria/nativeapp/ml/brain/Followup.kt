/*
 * Pairs a label string with q; neither field has a default value.
 */
package com.torleria.nativeapp.ml.brain

data class Followup(val label: String, val q: String)
