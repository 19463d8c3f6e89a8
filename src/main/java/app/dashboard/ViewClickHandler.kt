package app.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat3.MessageAdapter
import app.chat3.MessageViewHolder
import app.chat3.PlanLock
import app.pizza.Place
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ui.SavedRecipesActivity
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.showAiReportDialog
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

/**
 * One click listener shared by several screens; _kind decides how the three constructor values are
 * cast, and a mismatched value throws ClassCastException.
 */
class ViewClickHandler(private val _handler: Any, private val _callback: Any, private val _view: Any, private val _kind: Int) : View.OnClickListener {
	override fun onClick(v: View) {
		when (_kind) {
			0 -> {
				val context = _handler as SavedRecipesActivity
				val activity = _callback as SavedRecipesActivity
				val recipe = _view as Recipe
				val intent = Intent(activity, RecipeDetailActivity::class.java)
				intent.putExtra("recipe_id", recipe.id)
				context.startActivity(intent)
			} 
			1 -> {
				val holder = _handler as MessageViewHolder
				val adapter = _callback as MessageAdapter
				val plan = _view as PlanLock
				val position = holder.bindingAdapterPosition
				// An unbound holder or one pending layout reports NO_POSITION; that click is
				// ignored.
				if (position != RecyclerView.NO_POSITION) {
					adapter.callback(position, plan.total)
				}
			} 
			2 -> {
				val activity = _handler as FridgeRescueActivity
				val text = _callback as String
				val details = _view as String
				// Only the first 128 characters of the text are passed on.
				showAiReportDialog(activity, (activity.application as MrcApp).getChatApi(), "fridge_rescue", text.take(128), sha256Hex(details))
			}
			else -> {
				val activity = _handler as PizzaFinderActivity
				val place = _callback as Place
				val label = _view as String
				val lat = place.lat
				val lon = place.lon
				// Encoded so spaces or parentheses in the label cannot break the geo query.
				val encodedLabel = Uri.encode(label)
				val geoUri = Uri.parse(
					"geo:$lat,$lon?q=$lat,$lon($encodedLabel)",
				)
				// Without a map app, or when the launch is refused, the same coordinates open as a
				// directions page in the browser.
				try {
					activity.startActivity(Intent(Intent.ACTION_VIEW, geoUri))
				} catch (e: ActivityNotFoundException) {
					activity.openUrl("https://www.openstreetmap.org/directions?to=$lat,$lon")
				} catch (e: SecurityException) {
					activity.openUrl("https://www.openstreetmap.org/directions?to=$lat,$lon")
				} 
			}
		}
	}
}
