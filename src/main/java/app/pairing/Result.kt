/*
 * Groups four read-only lists of strings into one returned value.
 */
package app.pairing

data class Result(
    val complementary: List<String>,
    val contrasting: List<String>,
    val regional: List<String>,
    val bold: List<String>
)
