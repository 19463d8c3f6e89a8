/*
 * Each of a result row's buttons gets its own listener instance with the place and a kind, and a
 * tap acts only when that place has the matching field.
 */
package app.pizza.finder

import android.content.Intent
import android.net.Uri
import android.view.View
import com.torleria.nativeapp.pizza.PizzaFinderApi.Place
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity

/** A result row's buttons: kind 0 dials the place, 1 opens its website, 2 its OpenStreetMap page. */
class ResultButtonListener(
    private val place: Place,
    private val activity: PizzaFinderActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // The number is URI-encoded so characters such as '#' survive in the tel: URI; a place
            // without a phone does nothing.
            0 -> place.phone?.let { activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(it)))) }
            1 -> place.website?.let { activity.openUrl(it) }
            else -> place.osmUrl?.let { activity.openUrl(it) }
        }
    }
}
