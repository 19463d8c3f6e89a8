package com.torleria.nativeapp.data

/** One row of flavor_db: its pairings keyed by name, or null when absent. */
data class FlavorDbEntry(val pairs: Map<String, FlavorPair>? = null)
