/*
 * Bundles a name with a Regex as one read-only value.
 */
package app.pairing

data class CuisKw(val name: String, val re: Regex)
