package app.pizza.finder

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.widget.Toast
import app.pizza.BakeStage
import app.pizza.BakeState
import app.pizza.FlagPredicate
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.pizza.PizzaView
import kotlin.math.roundToInt

/**
 * One listener per control. The action value picks the behaviour: 0 to 12 are handled explicitly,
 * and any other value fills the inner zone.
 */
class PizzaMakerClickListener(val activity: PizzaMakerActivity, val action: Int) : View.OnClickListener {
	override fun onClick(view: View) {
		when (action) {

			0 -> {
				val act = activity
				// The sauce step edits leftHalf and every other step edits rightHalf. The fill
				// branch below makes the same choice.
				val grid = if (act.isSauceStep()) act.build.leftHalf else act.build.rightHalf
				grid.reset()
				act.binding.pizzaView.updateBitmaps()
				act.refreshSauceCheeseMeter()
				act.announce(act.getString(R.string.pizza_stamped, act.doughLabel(act.build.dough), 0))
				act.updateDescription()
			}

			1 -> {
				val act = activity
				val build = act.build
				val flags = build.toppingFlags
				val finish = act.isFinishStep()
				val spots = build.toppings
				var countUndone = 0
				/* Undo the most recent topping layer if it belongs to the current step. */
				if (flags.isNotEmpty() && flags.last() == finish) {
					countUndone = build.toppingCounts.removeAt(build.toppingCounts.size - 1)
					flags.removeAt(flags.size - 1)
					// Math.min stops the removal at an empty list if the count exceeds the spots
					// left.
					repeat(Math.min(countUndone, spots.size)) { spots.removeAt(spots.size - 1) }
				}
				if (countUndone > 0) {
					act.binding.pizzaView.refresh()
					act.refreshToppingsPanel()
					act.announce(act.getString(R.string.pizza_help_undo_topping, act.build.toppings.size))
					act.updateDescription()
				}
			}

			2 -> {
				val act = activity
				val build = act.build
				val finish = act.isFinishStep()
				val before = build.toppings.size
				build.toppings.removeAll(FlagPredicate(finish))
				/* Drop the flags and slice counts that describe those spots. */
				val flags = build.toppingFlags
				// Walking backwards keeps removeAt from shifting indices not yet visited. Flags
				// and counts are removed at the same index so they stay aligned.
				for (index in flags.indices.reversed()) {
					if (flags[index] == finish) {
						flags.removeAt(index)
						build.toppingCounts.removeAt(index)
					}
				}
				if (before - build.toppings.size > 0) {
					act.binding.pizzaView.refresh()
					act.refreshToppingsPanel()
					act.announce(act.getString(R.string.pizza_help_undo_all_toppings))
					act.updateDescription()
				}
			}

			3 -> {
				/* Re-cut into four evenly spaced slices, starting from the last cut angle. */
				val act = activity
				val build = act.build
				val rotations = build.rotations
				// With no previous cut the seed is PI/8, giving PI/8, 3PI/8, 5PI/8 and 7PI/8.
				// Angles are kept modulo PI because a cut at theta and one at theta+PI are the
				// same line.
				val seed = rotations.lastOrNull() ?: (Math.PI / 8)
				rotations.clear()
				repeat(4) { i ->
					var angle = (i * Math.PI / 4 + seed) % Math.PI
					// Kotlin's % keeps the sign of the dividend, so a negative seed needs PI added
					// to land in [0, PI).
					if (angle < 0.0) angle += Math.PI
					rotations.add(angle)
				}
				ArrayList(rotations)
				val pizza = act.binding.pizzaView
				pizza.lastSliceTime = SystemClock.uptimeMillis()
				pizza.invalidate()
				act.hapticTap()
				act.refreshToppingsPanel()
				act.announce(act.getString(R.string.pizza_help_cut_action, act.build.countRotations()))
				act.updateDescription()
			}

			4 -> {
				val act = activity
				val rotations = act.build.rotations
				if (rotations.isNotEmpty()) {
					rotations.removeAt(rotations.size - 1)
					act.binding.pizzaView.invalidate()
					act.refreshToppingsPanel()
					val remaining = act.build.countRotations()
					act.announce(if (remaining == 0) act.getString(R.string.pizza_help_uncut)
					else act.getString(R.string.pizza_help_cut_action, act.build.countRotations()))
				}
			}

			5 -> if (activity.inOven) activity.stopBake(false) else activity.startBake()

			6 -> activity.finish()

			7 -> activity.goBack()

			8 -> {
				val act = activity
				/* Stage 4 moves on to FINISH only when hasBakeTime() and not baking;
				   stage 6 resets the build and starts over at DOUGH; any other
				   stage moves to the next one. */
				when (act.build.dough.ordinal) {
					4 -> {
						if (act.build.hasBakeTime() && !act.inOven) {
							act.goToStage(BakeStage.FINISH, userInitiated = true)
						}
					}

					6 -> {
						// With inOven cleared, a frame that is already queued returns early.
						// Removing the callback also drops it before the build is reset.
						act.inOven = false
						Choreographer.getInstance().removeFrameCallback(act.frameCallback)
						act.build.reset()
						act.bakeResult = null
						act.binding.pizzaView.inOven = false
						act.binding.pizzaView.bake = BakeState(0.0, 0.0, 0.0)
						act.binding.pizzaView.build = act.build
						act.populateCrusts()
						act.goToStage(BakeStage.DOUGH, userInitiated = true)
					}

					else -> {
						// The next stage is found by ordinal, so BakeStage must list stages in the
						// same order as the value whose ordinal is read.
						act.goToStage(BakeStage.values()[act.build.dough.ordinal + 1], userInitiated = true)
					}
				}
			}

			9 -> {
				val act = activity
				val clipboard = act.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(act.pizzaName(), act.model.buildOrderText(act.build.snapshot())))
					// Android 13 and later show their own copy confirmation, so the toast only
					// appears on older versions.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						Toast.makeText(act, R.string.pizza_copied, Toast.LENGTH_SHORT).show()
					}
				}
			}

			10 -> {
				val act = activity
				val share = Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT,
						act.getString(R.string.pizza_share_order, act.pizzaName(), act.model.buildOrderText(act.build.snapshot())))
				try {
					act.startActivity(Intent.createChooser(share, act.getString(R.string.pizza_share_title)))
				} catch (failure: Throwable) { /* no share target available */
				}
			}

			11 -> {
				val act = activity
				// One snapshot feeds both the order text and the summary, so they describe the
				// same state.
				val frozen = act.build.snapshot()
				act.startActivity(Intent(act, PizzaFinderActivity::class.java)
					.putExtra("com.torleria.nativeapp.pizza.ORDER", act.model.buildOrderText(frozen))
					.putExtra("com.torleria.nativeapp.pizza.NAME", act.pizzaName())
					.putExtra("com.torleria.nativeapp.pizza.SUMMARY", act.model.summarize(frozen)))
			}

			12 -> {
				val act = activity
				val before = act.build.sizeCm
				// The size is capped at 1.0, so 0.7 becomes 1.0 rather than 1.05.
				act.build.sizeCm = Math.min(1.0, before + 0.35)
				/* Animate the disc to the new size. */
				val pizza = act.binding.pizzaView
				// The animation starts from the drawn progress, so a tap during an animation
				// continues from where the disc is.
				pizza.settleFrom = pizza.progress
				pizza.settleTo = act.build.sizeCm
				pizza.settleStart = SystemClock.uptimeMillis()
				pizza.settling = true
				pizza.invalidate()
				act.updateLevel(act.build.sizeCm)
				/* Haptic pulse only when the size first crosses 0.9. */
				if (before < 0.9 && act.build.sizeCm >= 0.9) act.hapticTap()
				act.announce(act.getString(R.string.pizza_help_dough_bigger, (act.build.sizeCm * 100).roundToInt()))
				act.updateDescription()
			}

			/* Fill every empty cell inside the inner zone of the current half. */
			else -> {
				val act = activity
				val sauce = act.isSauceStep()
				val grid = if (sauce) act.build.leftHalf else act.build.rightHalf
				val amounts = grid.browned
				for (index in amounts.indices) {
					// Only empty cells in zone 1 are filled, so innerBrowned counts each cell
					// once.
					if (grid.zones[index].toInt() == 1 && amounts[index].toInt() == 0) {
						amounts[index] = 1
						grid.innerBrowned++
					}
				}
				act.binding.pizzaView.updateBitmaps()
				act.hapticTap()
				act.refreshSauceCheeseMeter()
				act.announce(act.getString(R.string.pizza_stamped,
					act.doughLabel(act.build.dough), (grid.browningRatio() * 100).roundToInt()))
				act.updateDescription()
			}
		}
	}
}
