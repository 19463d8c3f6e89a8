package lorvalin

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.ui.lorvalin.LorvaLinActivity
import com.torleria.nativeapp.ui.fridge.FridgeRescueActivity

// Confirms a forced reload on Cook Tonight, or clears the recipe cache on Fridge Rescue.
class LorvaLinDialogListener(
    private val activity: AppCompatActivity,
    private val kind: Int
) : DialogInterface.OnClickListener {
    /**
     * kind 0 needs a LorvaLinActivity; any other kind needs a FridgeRescueActivity. A mismatch
     * throws ClassCastException.
     */
    override fun onClick(p0: DialogInterface?, p1: Int) {
        when (kind) {
            0 -> {
                val activity = activity as LorvaLinActivity
                activity.loadRecipes(true)
            }
            else -> {
                val activity = activity as FridgeRescueActivity
                // Cleared first, so refreshRecipes runs with an empty recipe cache.
                activity.pantryStore.clearRecipeCache()
                activity.refreshRecipes()
            }
        }
    }
}
