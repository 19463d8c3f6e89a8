/*
 * Drives the bake once per display frame: while inOven is set it advances bakeSeconds, refreshes
 * the bake view and reposts itself until the crust burns.
 */
package app.pizza.finder

import android.view.Choreographer
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity

class PizzaBakeFrameCallback(val activity: PizzaMakerActivity) : Choreographer.FrameCallback {
	override fun doFrame(frameTimeNanos: Long) {
		val act = activity
		if (!act.inOven) return
		// The first frame only records its timestamp, as there is no earlier frame to measure
		// from.
		if (act.lastFrameNanos != 0L) {
			// A long stall counts as at most 0.1 s.
			val dt = ((frameTimeNanos - act.lastFrameNanos) / 1_000_000_000.0).coerceIn(0.0, 0.1)
			val build = act.build
			val rates = act.model.bakeRates(build.crustId, "none", build.oven.tempC)
			/* Advance oven time by the frame delta, scaled from the crust's bake rate. */
			val rate = rates.browning
			// A browning rate of 0.5 adds 0.125 bake seconds per real second; a zero or negative
			// rate uses 30.
			build.bakeSeconds += dt * if (rate > 0 && Math.abs(1 / rate).isFinite()) 1 / rate / 16.0 else 30.0
		}
		act.lastFrameNanos = frameTimeNanos
		act.refreshBake()
		val build = act.build
		val crust = build.crust
		val rates = act.model.bakeRates(build.crustId, build.cheeseId, build.oven.tempC)
		val cook = rates.browning * build.bakeSeconds
		if (cook >= crust.burntAt + 0.42) {
			/* The crust has burnt: end the bake. */
			act.stopBake(true)
		} else {
			Choreographer.getInstance().postFrameCallback(this)
		}
	}

}
