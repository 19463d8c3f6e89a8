/*
 * Lists the saved recipes of whichever identity is current, one row each with a tappable title and
 * a remove button. The store is built in onResume, not onCreate, and renderSavedRecipes rebuilds
 * every row from that store each time it runs. The toolbar, the empty hint, the titles and the
 * remove buttons each get their own listener object, which is given this activity and, for rows,
 * the recipe.
 */
package com.torleria.nativeapp.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dashboard.ActionClickListener
import app.dashboard.SavedRecipesClickListener
import app.dashboard.ViewClickHandler
import com.google.android.material.button.MaterialButton
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LocalIdentityScope
import com.torleria.nativeapp.data.LocalStore
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivitySavedRecipesBinding

/**
 * The saved recipes of the current identity: tap one to open it, or remove it. With none saved,
 * the hint leads to the recipes list.
 */
class SavedRecipesActivity : AppCompatActivity() {
    lateinit var binding: ActivitySavedRecipesBinding
    /**
     * Null until the first onResume; rendering treats a null store as an empty list.
     */
    var store: LocalStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySavedRecipesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()
        binding.toolbar.setNavigationOnClickListener(SavedRecipesClickListener(this, 0))
        binding.emptyHint.setOnClickListener(SavedRecipesClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        // Resolved on every resume, so coming back after a login or logout shows that identity's list.
        val scope = LocalIdentityScope.resolve(SessionManager(this), (application as MrcApp).getApiClient().cookieJar)
        store = LocalStore(this, scope)
        renderSavedRecipes()
    }

    fun renderSavedRecipes() {
        // With no store, or nothing saved, the empty hint shows and no rows are added.
        val saved = store?.loadSavedRecipes().orEmpty()
        binding.emptyHint.visibility = if (saved.isEmpty()) View.VISIBLE else View.GONE
        // Old rows are cleared first, so each render replaces the list instead of adding duplicate
        // rows.
        binding.savedList.removeAllViews()
        val density = resources.displayMetrics.density
        for (recipe in saved) {
            val row = LinearLayout(this)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            val title = TextView(this)
            title.text = recipe.title
            title.textSize = 16f
            title.setTextColor(getColor(R.color.ink))
            // The minimum height is 48 dp in device pixels; at density 3.0 this is 144 px.
            title.minHeight = (48 * density).toInt()
            title.gravity = Gravity.CENTER_VERTICAL
            // A zero width with weight 1 lets the title take all the width the remove button
            // leaves free.
            title.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            title.setOnClickListener(ViewClickHandler(this, this, recipe, 0))
            // The three-argument constructor applies the borderless button style through its theme
            // attribute.
            val remove = MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle)
            remove.setText(R.string.saved_remove)
            remove.setOnClickListener(ActionClickListener(2, this, recipe))
            row.addView(title)
            row.addView(remove)
            binding.savedList.addView(row)
        }
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
