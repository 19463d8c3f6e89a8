/*
 * Drives a step-by-step pizza builder around one PizzaBuild. Every control writes into build and
 * then calls the refresh methods, while goToStage shows the step's panel and re-runs all of them.
 * Baking is a Choreographer frame callback, posted by startBake and removed by stopBake and
 * onDestroy; inOven gates the oven chips, going back and the next button. The build survives a
 * configuration change: it is exported in onRetainCustomNonConfigurationInstance and restored in
 * onCreate before the views read it.
 */
package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.os.Bundle
import android.view.Choreographer
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import app.fridge.PizzaTray
import app.pizza.finder.MakerActionThunk
import app.pizza.finder.PizzaBakeFrameCallback
import app.pizza.finder.PizzaMakerClickListener
import com.google.android.material.button.MaterialButton
import com.torleria.nativeapp.R
import com.torleria.nativeapp.databinding.ActivityPizzaMakerBinding
import com.torleria.nativeapp.databinding.ItemPizzaPartBinding
import com.torleria.nativeapp.databinding.PizzaMakerControlsBinding
import com.torleria.nativeapp.pizza.PizzaBuild
import com.torleria.nativeapp.pizza.PizzaBuild.Step
import com.torleria.nativeapp.pizza.PizzaCatalog
import com.torleria.nativeapp.pizza.PizzaModel
import kotlin.math.roundToInt

/**
 * Pizza maker: stretch the dough, paint sauce and cheese, scatter toppings, bake in real time,
 * add after-bake toppings and slice, then see the score and order the pizza or find a pizzeria.
 * The buttons run [PizzaMakerClickListener], the chips [MakerActionThunk], the tray
 * [PizzaTray] and the oven [PizzaBakeFrameCallback].
 */
class PizzaMakerActivity : AppCompatActivity() {
    lateinit var binding: ActivityPizzaMakerBinding
    lateinit var model: PizzaModel
    lateinit var build: PizzaBuild
    /**
     * True only between startBake and stopBake.
     */
    var inOven = false
    var lastFrameNanos = 0L
    /**
     * This is a single instance, so removeFrameCallback removes the same object that was posted.
     */
    val frameCallback = PizzaBakeFrameCallback(this)
    /**
     * Set by showScore to the latest evaluation.
     */
    var bakeResult: PizzaModel.Evaluation? = null
    private lateinit var tray: PizzaTray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPizzaMakerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        model = PizzaModel(catalog(this))
        build = PizzaBuild(model)
        (lastCustomNonConfigurationInstance as? PizzaBuild.State)?.let { build.restore(it) }
        // The restore above must come before this assignment, because the setter copies the
        // stretch and draws the grids at that moment.
        binding.pizzaView.build = build
        // Paint strokes and cuts on the view refresh the coverage meter, the topping panel and the
        // accessibility text.
        binding.pizzaView.onChange = { refreshSauceCheeseMeter(); refreshToppingsPanel(); updateDescription() }
        // The toolbar uses action 6, which is the slot left null in the list below, so no control
        // button shares it.
        binding.toolbar.setNavigationOnClickListener(PizzaMakerClickListener(this, 6))
        val c = controls()
        // The index in this list is the listener's action.
        listOf(c.clearPaintButton, c.undoButton, c.clearToppingsButton, c.sliceEightButton, c.undoCutButton,
            c.ovenButton, null, c.backButton, c.nextButton, c.copyOrderButton, c.shareOrderButton,
            c.findPizzeriaButton, c.stretchButton, c.fillButton)
            .forEachIndexed { action, button -> button?.setOnClickListener(PizzaMakerClickListener(this, action)) }
        tray = PizzaTray(this)
        c.toppingTray.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        c.toppingTray.adapter = tray
        // A blank name is stored as null, so pizzaName falls back to the model's generated name.
        c.nameInput.doAfterTextChanged { build.customName = it?.toString()?.takeIf { n -> n.isNotBlank() } }
        populateCrusts()
        refreshCrustSummary()
        // goToStage runs last because it fills the tray, chips and meters set up above.
        // userInitiated = false keeps it from announcing on creation or after rotation.
        goToStage(build.step, userInitiated = false)
    }

    @Deprecated("Keeps the build across a configuration change.")
    override fun onRetainCustomNonConfigurationInstance(): Any = build.export()

    override fun onDestroy() {
        // The callback is removed so no further bake frame reaches this activity after it is
        // destroyed.
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        super.onDestroy()
    }

    fun controls(): PizzaMakerControlsBinding = binding.controls

    fun isSauceStep(): Boolean = build.step == Step.SAUCE

    /** Pieces placed in the finish step go on after baking. */
    fun isFinishStep(): Boolean = build.step == Step.FINISH

    /**
     * Toppings can be placed only in the toppings and finish steps, and only while there are fewer
     * than MAX_PIECES pieces.
     */
    fun canAddTopping(): Boolean =
        (build.step == Step.TOPPINGS || build.step == Step.FINISH) && build.pieces.size < PizzaBuild.MAX_PIECES

    fun announce(text: String) = binding.pizzaView.announceForAccessibility(text)

    fun hapticTap() {
        binding.pizzaView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /** The film painted in [step]: the sauce in the sauce step, else the cheese. */
    fun paintLabel(step: Step): String =
        if (step == Step.SAUCE) model.sauceOf(build.sauceId).name else model.cheeseOf(build.cheeseId).name

    fun pizzaName(): String = build.customName ?: model.nameOf(build.input())

    fun updateDescription() {
        binding.pizzaView.contentDescription = getString(R.string.pizza_view_desc, model.summary(build.input()), build.pieces.size)
    }

    fun updateLevel(stretch: Double) {
        controls().stretchMeter.set(stretch, 0.9, 1.0)
        // The meter's target band is 0.9–1.0 on a 0–1 scale; e.g. a stretch of 0.95 shows 95 and
        // falls inside the band.
        controls().stretchLabel.text = getString(R.string.pizza_stretch_level, (stretch * 100).roundToInt())
    }

    fun refreshCrustSummary() {
        val crust = build.crust
        controls().crustNote.text = crust.note
        controls().stretchGoal.text = getString(R.string.pizza_stretch_goal, PizzaModel.jsNum(crust.sizeCm))
    }

    fun refreshSauceCheeseMeter() {
        val sauce = isSauceStep()
        // The grid follows the step, so in any step other than sauce this reads the cheese grid.
        val grid = if (sauce) build.sauce else build.cheese
        val c = controls()
        // Target coverage starts at 0.7 for sauce and 0.4 for cheese; e.g. cheese at 0.38 shows 38
        // and sits just below its band.
        c.coverageMeter.set(grid.coverage(), if (sauce) 0.7 else 0.4, 1.0)
        c.coverageLabel.text = getString(R.string.pizza_coverage, (grid.coverage() * 100).roundToInt())
        // The spill warning applies only to sauce, when rim spill is above 0.15.
        c.paintWarning.visibility = if (sauce && grid.rimSpill() > 0.15) View.VISIBLE else View.GONE
    }

    fun refreshToppingsPanel() {
        val c = controls()
        val m = model.metrics(build.input())
        c.piecesStatus.text = getString(R.string.pizza_pieces_status, m.pieceCount, m.loadG.roundToInt(), m.maxLoadG.roundToInt())
        // Either overload or sogginess above 0.1 shows the warning.
        c.toppingWarning.visibility = if (m.overload > 0.1 || m.sogginess > 0.1) View.VISIBLE else View.GONE
        c.slicesLabel.text = getString(R.string.pizza_slices, build.slices)
        c.undoButton.isEnabled = build.canUndo(isFinishStep())
        c.undoCutButton.isEnabled = build.cuts.isNotEmpty()
        tray.notifyDataSetChanged()
    }

    /**
     * Rebuilds the row from scratch on every call. Each chip reports its list index to pick, so
     * pick must index the same list that produced the labels.
     */
    private fun chips(row: LinearLayout, items: List<Pair<String, Boolean>>, enabled: Boolean, pick: (Int) -> Unit) {
        row.removeAllViews()
        items.forEachIndexed { i, (label, selected) ->
            val chip = MaterialButton(this, null, com.google.android.material.R.attr.materialButtonOutlinedStyle)
            chip.text = label
            chip.isCheckable = true
            chip.isChecked = selected
            chip.isEnabled = enabled
            chip.setOnClickListener { pick(i) }
            row.addView(chip)
        }
    }

    fun populateCrusts() {
        val crusts = model.catalog.crusts
        chips(controls().crustChips, crusts.map { it.name to (it.id == build.crustId) }, true) {
            // Each chip row hands MakerActionThunk a fixed code with the chosen item: 3 for crust,
            // 4 for sauce, 5 for cheese and 2 for oven.
            MakerActionThunk(3, this, crusts[it]).invoke()
        }
    }

    /** The paint chips of the current step (sauces or cheeses). */
    fun populateIngredients() {
        if (isSauceStep()) {
            val sauces = model.catalog.sauces
            chips(controls().paintChips, sauces.map { it.name to (it.id == build.sauceId) }, true) {
                MakerActionThunk(4, this, sauces[it]).invoke()
            }
        } else {
            val cheeses = model.catalog.cheeses
            chips(controls().paintChips, cheeses.map { it.name to (it.id == build.cheeseId) }, true) {
                MakerActionThunk(5, this, cheeses[it]).invoke()
            }
        }
    }

    fun populateOvens() {
        val ovens = model.catalog.ovens
        // Oven chips are disabled once the pizza is baked or while it is in the oven.
        chips(controls().ovenChips, ovens.map { it.name to (it.id == build.ovenId) }, !build.baked && !inOven) {
            MakerActionThunk(2, this, ovens[it]).invoke()
        }
        // An infinite golden time prints as ∞; any other value is rounded with PizzaModel.round
        // before formatting.
        val golden = model.goldenSeconds(build.crustId, build.oven.tempC)
        controls().ovenHint.text = getString(R.string.pizza_oven_hint, PizzaModel.jsNum(build.crust.idealOvenC),
            if (golden.isInfinite()) "∞" else PizzaModel.jsNum(PizzaModel.round(golden)))
    }

    fun startBake() {
        // Only the bake step can start the oven.
        if (build.step != Step.BAKE) return
        inOven = true
        // lastFrameNanos is reset to 0 before the first frame is posted.
        lastFrameNanos = 0L
        binding.pizzaView.inOven = true
        controls().ovenButton.setText(R.string.pizza_oven_stop)
        // Called after inOven is set, so the oven chips come out disabled.
        populateOvens()
        refreshBake()
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun stopBake(burnt: Boolean) {
        inOven = false
        Choreographer.getInstance().removeFrameCallback(frameCallback)
        binding.pizzaView.inOven = false
        controls().ovenButton.setText(R.string.pizza_oven_start)
        // Called after inOven is cleared, which re-enables the chips unless the pizza is already
        // baked.
        populateOvens()
        refreshBake()
        if (burnt) announce(getString(R.string.pizza_bake_burnt))
    }

    /** Shows the bake so far: crust colour, the browning meter, the oven time and its state. */
    fun refreshBake() {
        val bs = model.bakeState(build.input(), build.bakeSeconds)
        val crust = build.crust
        binding.pizzaView.bake = bs
        binding.pizzaView.invalidate()
        val c = controls()
        // The meter runs to burntAt + 0.42, with the golden band from 0.85 to burntAt − 0.15; e.g.
        // burntAt 1.2 gives a band of 0.85–1.05 on a scale of 1.62.
        c.bakeMeter.set(bs.browning, 0.85, crust.burntAt - 0.15, crust.burntAt + 0.42)
        c.ovenTime.text = getString(R.string.pizza_oven_time, build.bakeSeconds.roundToInt())
        // Browning ≤ 0 reads unbaked, below 0.85 pale, up to burntAt golden and anything above
        // burnt; e.g. 0.9 with burntAt 1.2 reads golden.
        c.bakeStatus.setText(when {
            bs.browning <= 0.0 -> R.string.pizza_bake_unbaked
            bs.browning < 0.85 -> R.string.pizza_bake_pale
            bs.browning <= crust.burntAt -> R.string.pizza_bake_golden
            else -> R.string.pizza_bake_burnt
        })
        c.cheeseStatus.setText(when {
            // The cheese id "none" is checked first. After that, melt below 0.9 reads unmelted, up
            // to 2.2 melted, and anything above oily.
            model.cheeseOf(build.cheeseId).id == "none" -> R.string.pizza_cheese_none
            bs.melt < 0.9 -> R.string.pizza_cheese_unmelted
            bs.melt <= 2.2 -> R.string.pizza_cheese_melted
            else -> R.string.pizza_cheese_oily
        })
        // goToStage enables next before calling this, so in the bake step this overrides it and
        // keeps next off until the pizza is baked and out of the oven.
        if (build.step == Step.BAKE) c.nextButton.isEnabled = build.baked && !inOven
    }

    fun goBack() {
        // Going back is ignored while baking; from the first step it closes the screen.
        if (inOven) return
        if (build.step.ordinal == 0) finish() else goToStage(Step.entries[build.step.ordinal - 1], userInitiated = true)
    }

    fun goToStage(step: Step, userInitiated: Boolean) {
        // The step is set first because every refresh below reads build.step.
        build.step = step
        val c = controls()
        c.panelDough.visibility = visibleIf(step == Step.DOUGH)
        c.panelPaint.visibility = visibleIf(step == Step.SAUCE || step == Step.CHEESE)
        c.panelToppings.visibility = visibleIf(step == Step.TOPPINGS || step == Step.FINISH)
        c.sliceRow.visibility = visibleIf(step == Step.FINISH)
        c.panelBake.visibility = visibleIf(step == Step.BAKE)
        c.panelServe.visibility = visibleIf(step == Step.SERVE)
        c.backButton.visibility = visibleIf(step.ordinal > 0)
        c.nextButton.isEnabled = true
        c.nextButton.setText(if (step == Step.SERVE) R.string.pizza_start_over else R.string.pizza_next)
        // Both string arrays are indexed by step ordinal, so each needs one entry per Step.
        c.stepTitle.text = resources.getStringArray(R.array.pizza_step_titles)[step.ordinal]
        c.stepHint.text = resources.getStringArray(R.array.pizza_step_hints)[step.ordinal]
        binding.stepTrack.step = step.ordinal
        updateLevel(build.stretch)
        populateIngredients()
        refreshSauceCheeseMeter()
        refreshToppingsPanel()
        populateOvens()
        refreshBake()
        // Entering the serve step evaluates and shows the score, and the next button reads start
        // over.
        if (step == Step.SERVE) showScore()
        updateDescription()
        // Only moves made by the user announce the new step title.
        if (userInitiated) announce(c.stepTitle.text.toString())
    }

    private fun visibleIf(b: Boolean) = if (b) View.VISIBLE else View.GONE

    /** The result: score, stars, verdict, the five parts, the notes, the name and the order. */
    private fun showScore() {
        val ev = model.evaluate(build.input())
        bakeResult = ev
        val c = controls()
        c.scoreText.text = getString(R.string.pizza_score, ev.score)
        // stars must be in 0..3, since repeat throws on a negative count; e.g. 2 gives ★★☆.
        c.starsText.text = "★".repeat(ev.stars) + "☆".repeat(3 - ev.stars)
        c.verdictTitle.text = ev.verdict.title
        c.verdictTip.text = ev.verdict.tip
        c.partsList.removeAllViews()
        // Adds one row per scored part, with its bar's max set to the part's maximum points.
        for ((name, part) in ev.parts) {
            val row = ItemPizzaPartBinding.inflate(layoutInflater, c.partsList, false)
            row.partLabel.text = PizzaModel.capitalize(name)
            row.partPoints.text = getString(R.string.pizza_part_points, part.points, part.max)
            row.partBar.max = part.max
            row.partBar.progress = part.points
            c.partsList.addView(row.root)
        }
        c.notesList.removeAllViews()
        for (note in ev.notes) c.notesList.addView(TextView(this).apply { text = note.text })
        // The generated name becomes the hint, so an empty field still shows it.
        c.nameInput.hint = ev.name
        c.orderText.text = ev.order
    }

    companion object {
        /**
         * A process-wide cache shared by every maker screen.
         */
        private var loaded: PizzaCatalog? = null

        /** The pizza catalog from the app's assets, read once per process. */
        fun catalog(context: Context): PizzaCatalog = loaded
            ?: PizzaCatalog.parse(context.assets.open(PizzaCatalog.ASSET).bufferedReader().use { it.readText() })
                .also { loaded = it }
    }
}
