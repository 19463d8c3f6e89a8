/*
 * Shows the results of one substitute search by adding views to the substitution screen's results
 * container. It does nothing when its request id no longer equals the activity's current searchId,
 * so a late result from an older search never draws over a newer one. A null result adds only a
 * not-found message. Otherwise it adds plate art for the matched key when the substitution
 * database has an entry, then a heading, then one bordered card per substitute. It touches views,
 * so it runs on the main thread, where SubstituteSearchTask posts it.
 */
package app.recipe.tools

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torleria.nativeapp.tools.SubstitutionEngine.Confidence
import com.torleria.nativeapp.tools.SubstitutionEngine.Match as SubstitutionResult
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.art.PlateArtView
import com.torleria.nativeapp.ui.tools.SubstitutionActivity

internal class RenderSubstitutesTask(
    private val requestId: Int,
    private val activity: SubstitutionActivity,
    private val result: SubstitutionResult?,
    private val ingredient: String,
    private val unit: String,
) {
    fun run() {
        if (requestId != activity.searchId) return
        // The button is re-enabled only by the current search; an outdated result leaves it as it
        // is.
        activity.binding.searchButton.isEnabled = true

        if (result == null) {
            activity.binding.resultsContainer.addView(
                activity.createMessageView(
                    "No substitute found for \u201C$ingredient\u201D. Try the exact name (e.g. buttermilk).",
                ),
            )
            return
        }

        // Plate art for the matched ingredient, shown once above the substitute list.
        val entry = (activity.application as MrcApp).corpus.subDbSync()[result.key]
        // A key with no database entry skips the art, and the heading and cards still render.
        if (entry != null) {
            val dp = activity.resources.displayMetrics.density
            val plate =
                PlateArtView(activity, null).apply {
                    // Sizes are given in dp and multiplied by density, so at density 2.0 this
                    // radius is 28 px.
                    cornerRadius = 14 * dp
                    keepArtAspect = true
                    // Decorative only.
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    layoutParams =
                        LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply { bottomMargin = (12 * dp).toInt() }
                    bindEntry(result.key, entry)
                }
            activity.binding.resultsContainer.addView(plate)
        }

        val nameTitle =
            TextView(activity).apply {
                text = "Substitutes for ${result.key}"
                setTextColor(activity.getColor(R.color.mrc_text))
                textSize = 18f
                setTypeface(typeface, Typeface.BOLD)
            }
        activity.binding.resultsContainer.addView(nameTitle)

        result.subs.forEach { sub ->
            val dp = activity.resources.displayMetrics.density
            val container =
                LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    val pad = (14 * dp).toInt()
                    setPadding(pad, pad, pad, pad)
                    background =
                        GradientDrawable().apply {
                            cornerRadius = 12 * dp
                            setColor(activity.getColor(R.color.mrc_panel))
                            setStroke((1 * dp).toInt(), activity.getColor(R.color.mrc_border))
                        }
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each card fills the width
                    // and is as tall as its content.
                    val lp = LinearLayout.LayoutParams(-1, -2)
                    lp.bottomMargin = (10 * dp).toInt()
                    layoutParams = lp
                }

            val nameView =
                TextView(activity).apply {
                    text = sub.name
                    setTextColor(activity.getColor(R.color.mrc_text))
                    textSize = 17f
                    setTypeface(typeface, Typeface.BOLD)
                }
            container.addView(nameView)

            val confidenceView =
                TextView(activity).apply {
                    // The line holds the confidence label, a middle dot, then the raw ratio, such
                    // as "ratio 1.0".
                    text = "${sub.confidence.label} · ratio ${sub.ratio}"
                    setTextColor(
                        when (sub.confidence) {
                            Confidence.DROP_IN -> activity.getColor(R.color.mrc_success)
                            Confidence.MINOR -> activity.getColor(R.color.mrc_text_muted)
                            Confidence.COMPROMISE -> activity.getColor(R.color.mrc_warning)
                            Confidence.SCIENCE -> activity.getColor(R.color.mrc_error)
                        },
                    )
                    textSize = 13f
                    setPadding(0, (2 * dp).toInt(), 0, 0)
                }
            container.addView(confidenceView)

            val scaledAmount = sub.scaledAmount
            // Shown only when the substitute's ratio could be scaled. The unit is appended as
            // typed and may be blank.
            if (scaledAmount != null) {
                val scaledView =
                    TextView(activity).apply {
                        text = "Use: $scaledAmount $unit"
                        setTextColor(activity.getColor(R.color.mrc_primary))
                        textSize = 15f
                        setPadding(0, (6 * dp).toInt(), 0, 0)
                    }
                container.addView(scaledView)
            }

            // A null or blank note or adjustment adds no line, so a card never shows an empty row.
            sub.note.takeIf { !it.isNullOrBlank() }?.let {
                container.addView(activity.createItemView(it, R.color.mrc_text_secondary, dp))
            }
            sub.adjustment.takeIf { !it.isNullOrBlank() }?.let {
                container.addView(activity.createItemView("Adjustment: $it", R.color.mrc_error, dp))
            }
            // A null or empty bestFor adds nothing; ["cakes", "muffins"] gives "Best for: cakes,
            // muffins".
            sub.bestFor?.takeIf { it.isNotEmpty() }?.let {
                container.addView(
                    activity.createItemView(
                        "Best for: ${it.joinToString(", ")}",
                        R.color.mrc_tag,
                        dp,
                    ),
                )
            }

            // Cards are added in the order of subs, below the heading.
            activity.binding.resultsContainer.addView(container)
        }
    }
}
