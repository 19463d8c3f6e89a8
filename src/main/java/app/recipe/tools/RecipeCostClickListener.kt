/*
 * Handles the cost calculator's buttons by action code: 0 closes the screen, 1 adds an ingredient
 * row, and any other code validates every row plus the servings and margin fields, then rebuilds
 * the results panel. Validation marks each bad field with an error and focuses the first one. Only
 * when nothing is wrong are the line costs summed into a total, a per-serving cost and a suggested
 * price. Each line's effective cost is computed here, and RecipeCostEngine supplies the LineItem
 * holder and the money formatting.
 */
package app.recipe.tools

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.torleria.nativeapp.R
import com.torleria.nativeapp.tools.RecipeCostEngine
import com.torleria.nativeapp.ui.tools.RecipeCostActivity

class RecipeCostClickListener(val activity: RecipeCostActivity, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> activity.finish()
            1 -> activity.addRow()
            else -> {
                val rows = activity.rows
                val binding = activity.binding

                // Clearing old results and errors first is required because the focus search below
                // treats any non-null error as current, so stale errors would steer focus to
                // fields that are now valid.
                binding.results.removeAllViews()
                for (r in rows) {
                    r.nameLayout.error = null
                    r.priceLayout.error = null
                    r.quantityLayout.error = null
                    r.yieldLayout.error = null
                }
                binding.servingsLayout.error = null
                binding.marginLayout.error = null

                val rowsParsed = mutableListOf<RecipeCostEngine.LineItem>()
                var invalidRow = false

                for (r in rows) {
                    val name = r.nameInput.text?.toString()?.trim() ?: ""
                    val priceStr = r.priceInput.text?.toString()?.trim() ?: ""
                    val qtyStr = r.quantityInput.text?.toString()?.trim() ?: ""
                    val yieldStr = r.yieldInput.text?.toString()?.trim() ?: ""
                    // Commas become dots, so 2,50 parses as 2.5; empty or unparsable text gives
                    // null and is reported as an error below.
                    val price = priceStr.takeIf { it.isNotEmpty() }?.replace(',', '.')?.toDoubleOrNull()
                    val qty = qtyStr.takeIf { it.isNotEmpty() }?.replace(',', '.')?.toDoubleOrNull()
                    // Yield is parsed as a whole number with no comma handling, so 80.5 or 80,5
                    // counts as invalid.
                    val yieldPercent = yieldStr.toIntOrNull()

                    // A row with all four fields blank is skipped without errors, so trailing
                    // empty rows do not block the calculation.
                    if (name.isEmpty() && priceStr.isEmpty() && qtyStr.isEmpty() && yieldStr.isEmpty()) {
                        continue
                    }
                    if (name.isEmpty() && (priceStr.isNotEmpty() || qtyStr.isNotEmpty() || yieldStr.isNotEmpty())) {
                        r.nameLayout.error = activity.getString(R.string.tools_cost_err_row_name)
                        invalidRow = true
                    }
                    // Price must be strictly positive, while the quantity check below allows zero,
                    // which gives a zero-cost line.
                    if (price == null || price <= 0) {
                        r.priceLayout.error = activity.getString(R.string.tools_cost_err_row_price)
                        invalidRow = true
                    }
                    if (qty == null || qty < 0) {
                        r.quantityLayout.error = activity.getString(R.string.tools_cost_err_row_qty)
                        invalidRow = true
                    }
                    if (yieldPercent == null || yieldPercent < 1 || yieldPercent > 100) {
                        r.yieldLayout.error = activity.getString(R.string.tools_cost_err_row_yield)
                        invalidRow = true
                    }
                    
                    // The checks above only flag fields; a row becomes a line item only when all
                    // four values parsed, and any of its range errors still stop the calculation
                    // through invalidRow.
                    if (name.isEmpty() || price == null || qty == null || yieldPercent == null) {
                        invalidRow = true
                    } else {
                        // Price is scaled up by the usable yield before multiplying by the quantity
                        val yieldFraction = yieldPercent.coerceIn(1, 100) / 100.0
                        // Example: a price of 2.00 at 80% yield costs 2.00 / 0.8 = 2.50 per usable
                        // unit, and a quantity of 3 gives an effective cost of 7.50.
                        val effCost = price / yieldFraction * qty
                        rowsParsed.add(RecipeCostEngine.LineItem(name, qty, "", price, yieldPercent, effCost))
                    }
                }

                val servingsStr = binding.servingsInput.text?.toString()?.trim() ?: ""
                val marginStr = binding.marginInput.text?.toString()?.trim() ?: ""
                val servings = servingsStr.toIntOrNull()
                val margin = marginStr.toIntOrNull()
                
                if (servings == null || servings < 1) {
                    binding.servingsLayout.error = activity.getString(R.string.tools_cost_err_servings)
                    invalidRow = true
                }
                // Margin is a food-cost percentage from 1 to 100, used below as the divisor for
                // the selling price.
                if (margin == null || margin < 1 || margin > 100) {
                    binding.marginLayout.error = activity.getString(R.string.tools_cost_err_margin)
                    invalidRow = true
                }

                // Focus goes to the first flagged field in row order, checking name, price,
                // quantity and yield within each row, then servings, then margin; the results
                // panel stays empty.
                if (invalidRow) {
                    for (r in rows) {
                        if (r.nameLayout.error != null) {
                            r.nameInput.requestFocus()
                            return
                        }
                        if (r.priceLayout.error != null) {
                            r.priceInput.requestFocus()
                            return
                        }
                        if (r.quantityLayout.error != null) {
                            r.quantityInput.requestFocus()
                            return
                        }
                        if (r.yieldLayout.error != null) {
                            r.yieldInput.requestFocus()
                            return
                        }
                    }
                    if (binding.servingsLayout.error != null) {
                        binding.servingsInput.requestFocus()
                        return
                    }
                    if (binding.marginLayout.error != null) {
                        binding.marginInput.requestFocus()
                        return
                    }
                    return
                }

                // Reached only when every row was blank, because any partly filled row either
                // became a line item or set invalidRow.
                if (rowsParsed.isEmpty()) {
                    val emptyText = TextView(activity)
                    emptyText.text = activity.getString(R.string.tools_cost_err_no_rows)
                    emptyText.setTextColor(activity.getColor(R.color.ink_3))
                    emptyText.textSize = 15f
                    binding.results.addView(emptyText)
                    return
                }

                val servingCount = servings ?: 4
                val marginPercent = margin ?: 30
                var totalIngredientCost = 0.0
                for (r in rowsParsed) {
                    totalIngredientCost += r.cost
                }
                // Example: a total of 12.00 over 4 servings is 3.00 each, and at 30% food cost the
                // suggested price is 3.00 / 0.30 = 10.00.
                val perServing = if (servingCount > 0) totalIngredientCost / servingCount else 0.0
                val suggestedPrice = if (marginPercent > 0) perServing / (marginPercent / 100.0) else 0.0
                
                val srvForLabel = if (servingCount < 1) 1 else servingCount

                binding.results.addView(activity.createLabeledRow("Total ingredient cost", R.color.ink, RecipeCostEngine.money(totalIngredientCost)))
                binding.results.addView(activity.createLabeledRow("Per serving (" + srvForLabel + ")", 2131099675, RecipeCostEngine.money(perServing)))
                if (suggestedPrice > 0) {
                    binding.results.addView(activity.createLabeledRow("Suggested selling price @" + marginPercent + "% food cost", R.color.accent, RecipeCostEngine.money(suggestedPrice)))
                }

                val dp = activity.resources.displayMetrics.density
                val divider = View(activity)
                divider.setBackgroundColor(activity.getColor(R.color.rule))
                // The divider is 1 dp tall with 14 dp above and 10 dp below, each converted to
                // pixels with the screen density.
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (1 * dp).toInt())
                lp.topMargin = (14 * dp).toInt()
                lp.bottomMargin = (10 * dp).toInt()
                divider.layoutParams = lp
                binding.results.addView(divider)

                for (r in rowsParsed) {
                    val yPct = r.yieldPct
                    // The yield note is added only for yields under 100, so an 80% row ends with "
                    // (yield 80%)" after its cost.
                    val suffix = if (yPct < 100) " (yield $yPct%)" else ""
                    val line = TextView(activity)
                    line.text = r.name + " — " + RecipeCostEngine.money(r.cost) + suffix
                    line.setTextColor(activity.getColor(R.color.ink_2))
                    line.textSize = 15f
                    binding.results.addView(line)
                }
            }
        }
    }
}
