/*
 * Immutable value with three Int fields, a plate query and a family.
 */
package app.chat3

import com.torleria.nativeapp.data.EnamelFamily

data class Starter(val title: Int, val line: Int, val prompt: Int, val plateQuery: String, val family: EnamelFamily)
