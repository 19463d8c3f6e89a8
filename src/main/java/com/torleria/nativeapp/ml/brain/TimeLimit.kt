/*
 * Holds optional max and min bounds (null by default), a required label, and a soft flag that
 * defaults to false.
 */
package com.torleria.nativeapp.ml.brain

data class TimeLimit(val max: Int? = null, val min: Int? = null, val label: String, val soft: Boolean = false)
