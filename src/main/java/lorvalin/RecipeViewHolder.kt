/*
 * Holds one recipe card's title, subtitle, badge, notes and button views. They are looked up once
 * when the holder is created, so binding a recycled card needs no further findViewById calls.
 */
package lorvalin

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torleria.nativeapp.R

class RecipeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView
    val subtitleView: TextView
    val timeView: TextView
    val servingsView: TextView
    val caloriesView: TextView
    val saveButton: MaterialButton
    val cookButton: MaterialButton
    val notesView: TextView

    /**
     * All eight lookups search this holder's own item view, by the ids in R.id.
     */
    init {
        titleView = view.findViewById(R.id.recipeTitle)
        subtitleView = view.findViewById(R.id.recipeSubtitle)
        timeView = view.findViewById(R.id.badgeTime)
        servingsView = view.findViewById(R.id.badgeServings)
        caloriesView = view.findViewById(R.id.badgeCalories)
        saveButton = view.findViewById(R.id.btnSave)
        cookButton = view.findViewById(R.id.btnCook)
        notesView = view.findViewById(R.id.notesText)
    }
}
