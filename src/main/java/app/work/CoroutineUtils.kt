package app.work

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.databinding.ItemSettingsRowBinding

object CoroutineUtils {
    /**
     * Fills a Settings row: the icon on a rounded plate in the family's soft colour, tinted with
     * [iconTint] or the family's deep colour; the subtitle is hidden when null.
     */
    fun bindRow(
        row: ItemSettingsRowBinding,
        @DrawableRes iconRes: Int,
        title: String,
        subtitle: String?,
        family: EnamelFamily,
        @ColorInt iconTint: Int? = null,
        onClick: () -> Unit,
    ) {
        row.icon.setImageResource(iconRes)
        row.icon.setColorFilter(iconTint ?: family.deep)
        row.frame.background = GradientDrawable().apply {
            cornerRadius = 12f * row.root.resources.displayMetrics.density
            setColor(family.soft)
        }
        row.title.text = title
        row.subtitle.text = subtitle
        row.subtitle.visibility = if (subtitle == null) View.GONE else View.VISIBLE
        row.root.setOnClickListener { onClick() }
    }
}
