/*
 * Checks the recipe cost calculator. The fill helper writes a row's name, quantity, price and
 * yield, and results flattens the results area into one string per line. One test computes totals
 * from three rows and checks row relabelling. The other checks each field's range error and the
 * message for blank rows.
 */
package com.torleria.nativeapp.ui.tools

import android.view.ViewGroup
import android.widget.TextView
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
class RecipeCostActivityTest {
    @get:Rule val stub = StubSession()
    private lateinit var activity: RecipeCostActivity

    private fun fill(row: Int, name: String, qty: String, price: String, yieldPct: String) {
        with(activity.rows[row]) {
            nameInput.setText(name); quantityInput.setText(qty); priceInput.setText(price); yieldInput.setText(yieldPct)
        }
    }

    /** Each result line as text; a label/value row reads "label  value". */
    private fun results(): List<String> = (0 until activity.binding.results.childCount).mapNotNull { i ->
        when (val v = activity.binding.results.getChildAt(i)) {
            is TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).joinToString("") { (v.getChildAt(it) as TextView).text.toString() }
            else -> null
        }
    }

    @Test
    fun threeRowsGiveTheCostPerServingAndASellingPrice() {
        val dash = FromDashboard.dashboard()
        activity = FromDashboard.open(dash, dash.binding.toolTiles.getChildAt(5), RecipeCostActivity::class.java)
        // Two clicks on top of the starting row give three rows.
        activity.binding.addRowButton.performClick()
        activity.binding.addRowButton.performClick()
        // The screen scrolls to its end, where the new row is.
        FromDashboard.frame(activity)
        // The scroll position equals the content height minus the viewport height, meaning the
        // view sits at its end.
        with(activity.binding.scrollView) { assertEquals(getChildAt(0).height - height, scrollY) }
        fill(0, "flour", "2", "1.50", "100")
        fill(1, "chicken", "1", "8", "80")
        // "0,5" with a decimal comma is read as 0.5.
        fill(2, "onion", "0,5", "2", "90")
        activity.binding.marginInput.setText("25")
        activity.binding.calculateButton.performClick()
        // Worked totals: flour 2 × 1.50 = 3.00; chicken 1 × 8 / 0.80 = 10.00; onion 0.5 × 2 / 0.90
        // = 1.11; total 14.11. Divided by the default 4 servings that gives 3.53, and 3.5275 /
        // 0.25 = 14.11 is the selling price per serving.
        assertEquals(
            listOf(
                "Total ingredient cost  $14.11", "Per serving (4)  $3.53", "Suggested selling price @25% food cost  $14.11",
                "flour — $3.00", "chicken — $10.00 (yield 80%)", "onion — $1.11 (yield 90%)",
            ),
            results(),
        )
        // Removing the middle row relabels the rest.
        activity.rows[1].removeButton.performClick()
        assertEquals(listOf("Ingredient 1", "Ingredient 2"), activity.rows.map { it.rowLabel.text.toString() })
    }

    @Test
    fun outOfRangeInputGetsEachFieldsMessageAndBlankRowsTheirOwn() {
        activity = Robolectric.buildActivity(RecipeCostActivity::class.java).setup().get()
        // Blank name, zero price and a 120% yield each get an error, while the quantity of 1
        // passes.
        fill(0, "", "1", "0", "120")
        activity.binding.servingsInput.setText("0")
        activity.binding.marginInput.setText("101")
        activity.binding.calculateButton.performClick()
        with(activity.rows[0]) {
            assertNotNull(nameLayout.error); assertNotNull(priceLayout.error); assertNotNull(yieldLayout.error)
            assertEquals(null, quantityLayout.error)
        }
        assertEquals(activity.getString(com.torleria.nativeapp.R.string.tools_cost_err_servings), activity.binding.servingsLayout.error)
        assertEquals(activity.getString(com.torleria.nativeapp.R.string.tools_cost_err_margin), activity.binding.marginLayout.error)
        // While any field has an error, no results are shown.
        assertEquals(emptyList<String>(), results())

        // A fully blank row gets the no-rows message in the results instead.
        fill(0, "", "", "", "")
        activity.binding.servingsInput.setText("2")
        activity.binding.marginInput.setText("30")
        activity.binding.calculateButton.performClick()
        assertEquals(listOf(activity.getString(com.torleria.nativeapp.R.string.tools_cost_err_no_rows)), results())
    }
}
