/*
 * Holds one grocery entry: its name, editable amount, use counter and staple flag.
 */
package app.chat2

data class Item(val name: String, var amount: String, var uses: Int = 0, val staple: Boolean)
