package widgets

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.torleria.nativeapp.R

/** Builders for the tool screens' result sections. */
object SectionViews {
    /** A titled group of chips, one for each item; tapping a chip hands its item to [onPick]. */
    fun chipSection(context: Context, title: String, items: List<String>, onPick: (String) -> Any?): LinearLayout =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                text = title
                setTextColor(context.getColor(R.color.text_primary))
                textSize = 16f
                setTypeface(typeface, Typeface.BOLD)
            })
            addView(ChipGroup(context).apply {
                items.forEach { item ->
                    addView(Chip(context).apply {
                        text = item
                        setOnClickListener { onPick(item) }
                    })
                }
            })
        }
}
