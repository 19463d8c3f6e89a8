/*
 * An immutable value holding a card's icon, title, description ids, family and target class.
 */
package app.dashboard

import com.torleria.nativeapp.data.EnamelFamily

data class Card(
    val iconRes: Int,
    val title: Int,
    val desc: Int,
    val family: EnamelFamily,
    val target: Class<*>,
)
