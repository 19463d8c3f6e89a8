/*
 * Builds a unit-converter screen. It inflates the layout, gathers its views by ID into a binding,
 * fills the from and to unit dropdowns from one shared list of volume then weight unit names, and
 * preselects cups to g. The toolbar's navigation and the convert button both go to
 * ConverterClickListener with this activity and the codes 0 and 1; no conversion is computed in
 * this class.
 */
package com.torleria.nativeapp.ui.tools

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.torleria.nativeapp.R
import com.torleria.nativeapp.databinding.ActivityConverterBinding as ConverterBinding
import app.pairing.UnitConversions
import app.recipe.tools.ConverterClickListener
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets

/**
 * Kitchen unit converter.
 */
class ConverterActivity : AppCompatActivity() {

    lateinit var binding: ConverterBinding

    companion object {
        const val ZERO = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the cast to LinearLayout below throws ClassCastException if
        // the layout's root is another type.
        val view = layoutInflater.inflate(R.layout.activity_converter, null, false)
        val amountInput = requireChild<TextInputEditText>(view, R.id.amount)
        val convertButton = requireChild<MaterialButton>(view, R.id.convert)
        val fromUnitInput = requireChild<AutoCompleteTextView>(view, R.id.fromUnit)
        val ingredientInput = requireChild<TextInputEditText>(view, R.id.ingredient)
        val noteText = requireChild<TextView>(view, R.id.note)
        val resultText = requireChild<TextView>(view, R.id.result)
        val toUnitInput = requireChild<AutoCompleteTextView>(view, R.id.toUnit)
        val toolbar = requireChild<MaterialToolbar>(view, R.id.toolbar)
        val root = view as LinearLayout
        // Arguments are positional, and fromUnitInput and toUnitInput share a type, so swapping
        // them would still compile but bind each field to the other dropdown.
        binding = ConverterBinding(
            root, amountInput, convertButton, fromUnitInput, ingredientInput,
            noteText, resultText, toUnitInput, toolbar
        )
        setContentView(root)

        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener(ConverterClickListener(this, 0))

        // Populate unit dropdowns
        val allUnits = UnitConversions.volumeUnitNames + UnitConversions.weightUnitNames
        // One adapter serves both dropdowns, so both offer the same names in the same order,
        // volume units first, with any name found in both lists kept twice.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, allUnits.toList())
        binding.fromUnitInput.setAdapter(adapter)
        binding.toUnitInput.setAdapter(adapter)
        // Passing false to setText skips filtering, so setting the defaults does not open the
        // suggestion popup.
        binding.fromUnitInput.setText("cups", false)
        binding.toUnitInput.setText("g", false)

        // Convert button
        binding.convertButton.setOnClickListener(ConverterClickListener(this, 1))
    }

    /** Finds a required child view, failing with the view's resource name when it is missing. */
    private fun <T : View> requireChild(root: View, id: Int): T =
        ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
}
