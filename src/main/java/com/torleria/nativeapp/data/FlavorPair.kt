/*
 * One flavor pairing: a strength label and a note, defaulting to "works" and empty.
 */
package com.torleria.nativeapp.data

data class FlavorPair(val strength: String = "works", val note: String = "")
