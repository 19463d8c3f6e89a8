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
import com.torleria.nativeapp.pizza.PizzaBuild.Step as BakeStage
import com.torleria.nativeapp.pizza.PizzaModel.BakeState
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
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
				// The sauce step edits the sauce film and every other step the cheese. The fill
				// branch below makes the same choice.
				val grid = if (act.isSauceStep()) act.build.sauce else act.build.cheese
				grid.clear()
				act.binding.pizzaView.updateBitmaps()
				act.refreshSauceCheeseMeter()
				act.announce(act.getString(R.string.pizza_stamped, act.paintLabel(act.build.step), 0))
				act.updateDescription()
			}

			1 -> {
				val act = activity
				/* Undo the most recent topping layer if it belongs to the current step. */
				val countUndone = act.build.undo(act.isFinishStep())
				if (countUndone > 0) {
					act.binding.pizzaView.refresh()
					act.refreshToppingsPanel()
					act.announce(act.getString(R.string.pizza_help_undo_topping, act.build.pieces.size))
					act.updateDescription()
				}
			}

			2 -> {
				val act = activity
				/* Drop the current step's pieces and the batches that describe them. */
				if (act.build.clearPieces(act.isFinishStep()) > 0) {
					act.binding.pizzaView.refresh()
					act.refreshToppingsPanel()
					act.announce(act.getString(R.string.pizza_help_undo_all_toppings))
					act.updateDescription()
				}
			}

			3 -> {
				/* Re-cut into four evenly spaced slices, starting from the last cut angle. */
				val act = activity
				act.build.sliceIntoEight()
				val pizza = act.binding.pizzaView
				pizza.lastSliceTime = SystemClock.uptimeMillis()
				pizza.invalidate()
				act.hapticTap()
				act.refreshToppingsPanel()
				act.announce(act.getString(R.string.pizza_help_cut_action, act.build.slices))
				act.updateDescription()
			}

			4 -> {
				val act = activity
				if (act.build.undoCut()) {
					act.binding.pizzaView.invalidate()
					act.refreshToppingsPanel()
					val remaining = act.build.slices
					act.announce(if (remaining == 0) act.getString(R.string.pizza_help_uncut)
					else act.getString(R.string.pizza_help_cut_action, act.build.slices))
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
				when (act.build.step.ordinal) {
					4 -> {
						if (act.build.baked && !act.inOven) {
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
						act.goToStage(BakeStage.values()[act.build.step.ordinal + 1], userInitiated = true)
					}
				}
			}

			9 -> {
				val act = activity
				val clipboard = act.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText(act.pizzaName(), act.model.orderText(act.build.input())))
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
						act.getString(R.string.pizza_share_order, act.pizzaName(), act.model.orderText(act.build.input())))
				try {
					act.startActivity(Intent.createChooser(share, act.getString(R.string.pizza_share_title)))
				} catch (failure: Throwable) { /* no share target available */
				}
			}

			11 -> {
				val act = activity
				// One snapshot feeds both the order text and the summary, so they describe the
				// same state.
				val frozen = act.build.input()
				act.startActivity(Intent(act, PizzaFinderActivity::class.java)
					.putExtra("com.torleria.nativeapp.pizza.ORDER", act.model.orderText(frozen))
					.putExtra("com.torleria.nativeapp.pizza.NAME", act.pizzaName())
					.putExtra("com.torleria.nativeapp.pizza.SUMMARY", act.model.summary(frozen)))
			}

			12 -> {
				val act = activity
				val before = act.build.stretch
				// The stretch is capped at 1.0, so 0.7 becomes 1.0 rather than 1.05.
				act.build.stretch = Math.min(1.0, before + 0.35)
				/* Animate the disc to the new size. */
				val pizza = act.binding.pizzaView
				// The animation starts from the drawn progress, so a tap during an animation
				// continues from where the disc is.
				pizza.settleFrom = pizza.progress
				pizza.settleTo = act.build.stretch
				pizza.settleStart = SystemClock.uptimeMillis()
				pizza.settling = true
				pizza.invalidate()
				act.updateLevel(act.build.stretch)
				/* Haptic pulse only when the size first crosses 0.9. */
				if (before < 0.9 && act.build.stretch >= 0.9) act.hapticTap()
				act.announce(act.getString(R.string.pizza_help_dough_bigger, (act.build.stretch * 100).roundToInt()))
				act.updateDescription()
			}

			/* Fill every empty cell inside the inner zone of the current half. */
			else -> {
				val act = activity
				val sauce = act.isSauceStep()
				val grid = if (sauce) act.build.sauce else act.build.cheese
				grid.fillInner()
				act.binding.pizzaView.updateBitmaps()
				act.hapticTap()
				act.refreshSauceCheeseMeter()
				act.announce(act.getString(R.string.pizza_stamped,
					act.paintLabel(act.build.step), (grid.coverage() * 100).roundToInt()))
				act.updateDescription()
			}
		}
	}
}
