package app.recipe.tools

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecipeFavoriteClickListener(val starFav: LinearLayout, val starFavLabel: TextView, val activity: RecipeDetailActivity, val recipe: CatalogRecipe) : View.OnClickListener {
    override fun onClick(v: View) {
        starFav.isActivated = !starFav.isActivated
        starFavLabel.alpha = if (starFav.isActivated) 0.6f else 1f
        activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The toggle and keep-screen-on run on every tap. The cook record is sent at most once per
        // activity. The flag is set before the brain check, so a missing brain is never retried.
        if (activity.cookRecorded) return
        activity.cookRecorded = true
        val engine = activity.app.getChefBrain() ?: return
        // The record runs on the IO dispatcher, off the main thread.
        activity.lifecycleScope.launch(Dispatchers.IO) { RecordRecipeCookAction(engine, recipe, null).invokeSuspend(Unit) }
    }
}
