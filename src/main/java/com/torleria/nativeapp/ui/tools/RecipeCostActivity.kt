/*
 * Runs a recipe cost screen made of ingredient row cards. onCreate binds the screen's views by ID
 * and adds one starting row. Each addRow inflates a card, binds it as a RecipeRowBinding, appends
 * it to both rowsContainer and rows, numbers it and refreshes which remove buttons show. The
 * toolbar, add-row and calculate buttons go to RecipeCostClickListener with codes 0, 1 and 2, and
 * each remove button goes to ActionClickListener with code 15 and its row's binding.
 */
package com.torleria.nativeapp.ui.tools

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.torleria.nativeapp.R
import app.dashboard.ActionClickListener
import com.torleria.nativeapp.databinding.ActivityRecipeCostBinding as RecipeCostBinding
import com.torleria.nativeapp.databinding.ItemRecipeCostIngredientBinding as RecipeRowBinding
import app.dispatch.DispatchRunnable
import app.recipe.tools.RecipeCostClickListener
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets

/**
 * Recipe cost calculator built from editable ingredient rows.
 */
class RecipeCostActivity : AppCompatActivity() {

    lateinit var binding: RecipeCostBinding
    /**
     * Kept in the same order as the cards in rowsContainer, since addRow appends to both; its size
     * gives the next row's number and decides whether remove buttons show.
     */
    val rows = ArrayList<RecipeRowBinding>()

    companion object {
        const val ZERO = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_recipe_cost, null, false)
        val addRowButton = requireChild<MaterialButton>(view, R.id.addRow)
        val calculateButton = requireChild<MaterialButton>(view, R.id.compute)
        val foodCostLayout = requireChild<TextInputLayout>(view, R.id.foodCostLayout)
        val foodCostInput = requireChild<TextInputEditText>(view, R.id.foodCostPct)
        val resultsContainer = requireChild<LinearLayout>(view, R.id.results)
        val rowsContainer = requireChild<LinearLayout>(view, R.id.rows)
        val scrollView = requireChild<ScrollView>(view, R.id.scrollView)
        val servingsInput = requireChild<TextInputEditText>(view, R.id.servings)
        val servingsLayout = requireChild<TextInputLayout>(view, R.id.servingsLayout)
        val toolbar = requireChild<MaterialToolbar>(view, R.id.toolbar)
        val root = view as LinearLayout
        // Arguments are positional and several share a type (two buttons, the TextInputLayouts,
        // the TextInputEditTexts), so a swap would compile but bind fields to the wrong views.
        binding = RecipeCostBinding(
            root, addRowButton, calculateButton, foodCostLayout, foodCostInput,
            resultsContainer, rowsContainer, scrollView, servingsInput, servingsLayout, toolbar
        )
        setContentView(root)

        binding.root.applyEdgeToEdgeInsets()

        binding.toolbar.setNavigationOnClickListener(RecipeCostClickListener(this, 0))

        // Start with one empty row
        addRow()

        binding.addRowButton.setOnClickListener(RecipeCostClickListener(this, 1))
        binding.calculateButton.setOnClickListener(RecipeCostClickListener(this, 2))
    }

    fun addRow() {
        val inflater = LayoutInflater.from(this)
        // Inflated against rowsContainer without attaching, so the card gets that container's
        // layout params and is attached only by addView below.
        val view = inflater.inflate(R.layout.item_recipe_cost_ingredient, binding.rowsContainer, false)
        val rowLabel = requireChild<TextView>(view, R.id.ingredientLabel)
        val nameInput = requireChild<TextInputEditText>(view, R.id.nameEdit)
        val nameLayout = requireChild<TextInputLayout>(view, R.id.nameLayout)
        val priceInput = requireChild<TextInputEditText>(view, R.id.priceEdit)
        val priceLayout = requireChild<TextInputLayout>(view, R.id.priceLayout)
        val quantityInput = requireChild<TextInputEditText>(view, R.id.qtyEdit)
        val quantityLayout = requireChild<TextInputLayout>(view, R.id.qtyLayout)
        val removeButton = requireChild<MaterialButton>(view, R.id.removeButton)
        val yieldInput = requireChild<TextInputEditText>(view, R.id.yieldEdit)
        val yieldLayout = requireChild<TextInputLayout>(view, R.id.yieldLayout)
        val card = view as MaterialCardView

        // The row is numbered rows.size + 1 before it joins rows, so the first row is 1, and with
        // two rows present the new one is 3.
        val rb = RecipeRowBinding(
            card, rowLabel, nameInput, nameLayout, priceInput, priceLayout,
            quantityInput, quantityLayout, removeButton, yieldInput, yieldLayout
        )
        // Set label and enable all inputs
        setRowLabel(rb, rows.size + 1)
        enableInput(nameInput)
        enableInput(quantityInput)
        enableInput(priceInput)
        enableInput(yieldInput)
        removeButton.setOnClickListener(ActionClickListener(15, this, rb))
        binding.rowsContainer.addView(card)
        rows.add(rb)
        // Runs after rows.add so the count includes the new row; adding the second row is what
        // reveals the first row's button.
        updateRemoveButtonsVisibility()
        // Focus the new row's name field
        nameInput.requestFocus()
        // Posted to the scroll view's queue, so it runs on the main thread after this method
        // returns, with the new row's binding.
        binding.scrollView.post(DispatchRunnable(11, this, rb))
    }

    fun updateRemoveButtonsVisibility() {
        // A lone row gets no remove button; every row is updated because the row count affects all
        // of them.
        val visible = rows.size > 1
        rows.forEach { row ->
            row.removeButton.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun setRowLabel(row: RecipeRowBinding, number: Int) {
        row.rowLabel.text = getString(R.string.label_ingredient_number, number)
        // The content description reuses the numbered label, so a screen reader says which
        // ingredient the button removes.
        row.removeButton.contentDescription = getString(R.string.desc_remove_button, getString(R.string.label_ingredient_number, number))
    }

    /**
     * Fully enable a text input: make it editable, focusable and clickable, with a visible cursor.
     */
    fun enableInput(input: TextInputEditText) {
        input.isEnabled = true
        input.isFocusable = true
        input.isFocusableInTouchMode = true
        input.isClickable = true
        input.isCursorVisible = true
        input.setTextColor(getColor(R.color.text_primary))
    }

    /**
     * Creates a horizontal row with a label and a bold value in the given color.
     */
    fun createLabeledRow(label: String, valueColor: Int, value: String): android.widget.LinearLayout {
        // valueColor is a color resource ID passed to getColor, not a color value; the label's two
        // trailing spaces are its gap before the bold value.
        return android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            addView(TextView(this@RecipeCostActivity).apply {
                text = "$label  "
                setTextColor(getColor(R.color.text_tertiary))
                textSize = 15f
            })
            addView(TextView(this@RecipeCostActivity).apply {
                text = value
                setTextColor(getColor(valueColor))
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
            })
        }
    }

    /** Finds a required child view, failing with the view's resource name when it is missing. */
    private fun <T : View> requireChild(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
