/*
 * Routes taps from many screens through one View.OnClickListener. actionId picks the branch, and
 * each branch casts target and payload to the types it expects, so a mismatched pair throws
 * ClassCastException at tap time rather than at construction. Most branches forward the tap to an
 * activity or adapter method. The branch for 12 scatters a topping's pieces over the pizza build
 * using a seeded Mulberry32 generator. The default branch toggles saving a recipe, with a
 * save-limit upsell, a reminder prompt and background recording.
 */
package app.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.math.MathUtils
import androidx.lifecycle.lifecycleScope
import app.chat3.ChatAction
import app.chat3.MessageAdapter
import app.chat3.Starter
import com.torleria.nativeapp.databinding.ItemRecipeCostIngredientBinding as RecipeRowBinding
import app.fridge.PizzaTray
import com.torleria.nativeapp.pizza.Mulberry32
import com.torleria.nativeapp.pizza.PizzaModel.Piece as IngredientRef
import app.pizza.finder.SuggestionAdapter
import app.pizza.finder.ToppingSelector
import app.recipe.ChatMode
import app.recipe.tools.RecordRecipeSaveAction
import app.recipe.tools.RecipeAccountSaver
import app.reminder.ReminderDialogListener
import app.reminder.showReminderPrompt
import app.ui.listeners.RecipeAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.AppUpdate
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.PremiumFeatures
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.ml.brain.Followup
import com.torleria.nativeapp.ui.DashboardActivity
import com.torleria.nativeapp.ui.SavedRecipesActivity
import com.torleria.nativeapp.ui.chat.ChatActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.recipes.RecipesActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import com.torleria.nativeapp.ui.lorvalin.LorvaLinAdapter
import com.torleria.nativeapp.ui.lorvalin.LorvaLinAdapter.Holder as RecipeViewHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tokenizer.TokenizerUtils

class ActionClickListener(
    val actionId: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {

    /**
     * Fixes actionId to 11 and puts the activity in target and the possibly null URL in payload,
     * the reverse of the primary constructor's order.
     */
    constructor(action: String?, activity: PizzaFinderActivity) : this(11, activity, action)

    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                val activity = target as DashboardActivity
                val cuisine = payload as String
                activity.startActivity(Intent(activity, RecipesActivity::class.java).putExtra("cuisine", cuisine))
                return
            }
            1 -> {
                val activity = target as DashboardActivity
                val release = payload as AppUpdate.Release
                // runCatching swallows any failure to start the view intent, such as no app
                // handling the URL, so the tap then does nothing.
                runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(release.pageUrl))) }
                return
            }
            2 -> {
                val activity = target as SavedRecipesActivity
                val recipe = payload as Recipe
                // With a null store nothing is removed, but the list is still re-rendered.
                activity.store?.removeRecipe(recipe.id)
                activity.renderSavedRecipes()
                return
            }
            3 -> {
                (target as (String) -> Unit).invoke(payload as String)
                return
            }
            4 -> {
                val activity = target as ChatActivity
                val starter = payload as Starter
                // Taps while a message is sending are ignored. Otherwise the mode is set before
                // the prompt text is placed and sent, so sendMessage runs in chef mode.
                if (!activity.sending) {
                    activity.setMode(ChatMode.CHEF, userTapped = false)
                    activity.binding.composer.setText(activity.getString(starter.prompt))
                    activity.sendMessage(null)
                }
                return
            }
            5 -> {
                val activity = target as ChatActivity
                val mode = payload as ChatMode
                activity.setMode(mode, userTapped = true)
                return
            }
            6 -> {
                val adapter = target as MessageAdapter
                val link = payload as Followup
                adapter.onFollowupTap(link)
                return
            }
            7 -> {
                // Unlike the other adapter branches, the action is the target here and the adapter
                // is the payload; a null action is ignored.
                val action = target as ChatAction?
                val adapter = payload as MessageAdapter;
                if (action != null) {
                    adapter.onAction(action)
                }
                return
            }
            8 -> {
                val adapter = target as MessageAdapter
                val recipe = payload as CatalogRecipe
                adapter.onRecipeTap(recipe)
                return
            }
            9 -> {
                val adapter = target as LorvaLinAdapter
                val holder = payload as RecipeViewHolder
                // Reads the holder's position at tap time rather than at bind time, so it still
                // matches after items above it move.
                adapter.onReplace(holder.bindingAdapterPosition)
                return
            }
            10 -> {
                val selector = target as SuggestionAdapter
                val dropdown = payload as MaterialAutoCompleteTextView
                // With no suggestions the dropdown is not opened, so an empty popup never shows.
                if (selector.items.size > 0) dropdown.showDropDown()
            }
            11 -> {
                val text = payload as String?
                val activity = target as PizzaFinderActivity
                if (text != null) {
                    activity.openUrl(text)
                }
                return
            }
            12 -> {
                val selector = target as ToppingSelector
                val trayState = payload as PizzaTray
                val topping = selector.topping
                if (topping != null) {
                    val id = topping.id
                    val activity = trayState.activity
                    if (activity.canAddTopping()) {
                        val build = activity.build
                        val finishStep = activity.isFinishStep()
                        val shape = topping.shape
                        // Checks run in order, so a 3.0 g "kernel" topping gets 6 pieces from the
                        // weight rule, while a 1.0 g "kernel" falls through to 10 and a 1.0 g
                        // "leaf" gets 8.
                        val count = when {
                            shape == "blob" -> 1
                            shape == "drizzle" -> 3
                            topping.weightG >= 5.0 -> 5
                            topping.weightG >= 2.5 -> 6
                            shape != "kernel" && shape != "crumble" -> 8
                            else -> 10
                        }
                        // The seed uses Int arithmetic, so large counts wrap instead of failing.
                        // The same build sizes and topping id give the same layout, and adding
                        // pieces or actions changes it for the next tap.
                        val baseSeed = (build.pieces.size * 7919) + (build.actionSizes.size *
                                31) + id.hashCode()
                        val rng = Mulberry32(baseSeed)
                        val scatterAngle = rng.next() * (2 * Math.PI)
                        val scattered = ArrayList<IngredientRef>(count)
                        var i = 0
                        while (i < count) {
                            // Pieces start evenly spaced around the circle from a random base
                            // angle, and each gets a random jitter whose width shrinks as count
                            // grows.
                            val angle = scatterAngle + (Math.PI * 2 * i / count) + ((rng.next() - 0.5) *
                                    (5.026548245743669 / count))
                            // A single piece lands within 0.12 of the centre. Otherwise radii grow
                            // with the square root of the piece's index: with count 5, i 0 and a
                            // draw of 0.5, the radius is 0.12 + 0.62·√0.1 ≈ 0.316, and the largest
                            // possible is 0.74.
                            val maxRadius = if (count == 1) rng.next() * 0.12 else 0.12 + 0.62 * Math.sqrt((i + rng.next()) / count)
                            val x = TokenizerUtils.round4(Math.cos(angle) * maxRadius)
                            val y = TokenizerUtils.round4(Math.sin(angle) * maxRadius)
                            scattered.add(IngredientRef(id, x, y, finishStep))
                            i++
                        }

                        // Swap distances from the centre between random pairs, each piece keeping its direction
                        val last = scattered.size - 1
                        // Walks from the last index down to 0, pairing each index with a random
                        // index from 0 to j inclusive.
                        var j = last
                        while (j >= 0) {
                            // The clamp keeps the index within 0..j even if the product reaches j
                            // + 1.
                            val swapIndex = MathUtils.clamp((rng.next() * (j + 1)).toInt(), 0, j)
                            val current = scattered[j]
                            val partner = scattered[swapIndex]
                            val currentRadius = Math.sqrt(current.x * current.x +
                                    current.y * current.y)
                            val partnerRadius = Math.sqrt(partner.x * partner.x +
                                    partner.y * partner.y)
                            // A piece exactly at the centre has no direction, and dividing by its
                            // zero radius would give NaN, so such pairs are skipped. When
                            // swapIndex equals j, both radii are the same and the piece keeps its
                            // place apart from rounding.
                            if (currentRadius > 0 && partnerRadius > 0) {
                                scattered[j] = current.withCoords(
                                    TokenizerUtils.round4(current.x / currentRadius *
                                            partnerRadius),
                                    TokenizerUtils.round4(current.y / currentRadius * partnerRadius))
                                scattered[swapIndex] = partner.withCoords(
                                    TokenizerUtils.round4(partner.x / partnerRadius * currentRadius),
                                    TokenizerUtils.round4(partner.y / partnerRadius * currentRadius))
                            }
                            j += -1
                        }

                        // The pieces are added to the build before the view, panel and
                        // announcement read it.
                        activity.build.addPieces(scattered)
                        activity.binding.pizzaView.queueToppings(scattered.size, animate = true)
                        activity.hapticTap()
                        activity.refreshToppingsPanel()
                        // The last argument is read after addPieces, so the total includes the
                        // pieces just added.
                        val description = activity.getString(R.string.pizza_finder_added_toppings, scattered.size, topping.plural, activity.build.pieces.size)
                        activity.announce(description)
                        activity.updateDescription()
                    }
                }
                return
            }
            13 -> {
                val adapter = target as RecipeAdapter
                val item = payload as CatalogRecipe
                adapter.onItemTap(item)
                return
            }
            14 -> {
                val activity = target as FlavorPairingActivity
                val ingredient = payload as String
                activity.selectedIngredients.remove(ingredient)
                activity.renderSelectedChips()
                activity.loadPairings()
                return
            }
            15 -> {
                val activity = target as RecipeCostActivity
                val row = payload as RecipeRowBinding
                val rows = activity.rows
                // At least one row always remains; a row no longer in the list gives index −1 and
                // the tap is ignored.
                if (rows.size > 1) {
                    val index = rows.indexOf(row)
                    if (index >= 0) {
                        activity.binding.rowsContainer.removeView(row.root)
                        rows.removeAt(index)
                        // Labels are 1-based, so removing the second of three rows relabels the
                        // remaining rows 1 and 2.
                        rows.forEachIndexed { i: Int, value: RecipeRowBinding -> activity.setRowLabel(value, i + 1) }
                        activity.updateRemoveButtonsVisibility()
                    }
                }
                return
            }
            else -> {
                // Reached for every actionId not matched above, and toggles whether the recipe is
                // saved.
                val activity = target as RecipeDetailActivity
                val recipe = payload as Recipe
                // A null limit skips the save-limit check entirely.
                val saveLimit = activity.app.getChatApi().lastFeatures?.savedMax
                if (activity.store?.isRecipeSaved(recipe.id) == true) {
                    activity.store?.removeRecipe(recipe.id)
                } else {
                    // A null store counts as zero saved recipes. A blocked save replaces any open
                    // dialog with the upsell and returns before saving.
                    if (saveLimit != null && (PremiumFeatures.blocksNewSave(activity.store?.loadSavedRecipes()?.size ?: 0, saveLimit))) {
                        activity.dialog?.dismiss()
                        val title = activity.getString(R.string.subscription_upsell_title)
                        val message = activity.getString(R.string.pro_pill_save_blurb, saveLimit)
                        activity.dialog = MaterialAlertDialogBuilder(activity).setTitle(title).setMessage(message).setPositiveButton(R.string.subscription_upgrade, ReminderDialogListener(activity, 1)).setNegativeButton(R.string.pro_pill_keep_browsing, null).show()
                        // Refreshes the button so it still shows the recipe as unsaved after the
                        // blocked attempt.
                        activity.updateSaveButton(recipe)
                        return
                    }
                    activity.store?.saveRecipe(recipe)
                    val prefs = activity.applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
                    // The reminder prompt is considered only when reminders are neither enabled
                    // nor explicitly turned off.
                    if (!prefs.getBoolean("enabled", false) && !prefs.getBoolean("turned_off", false)) {
                        val now = System.currentTimeMillis()
                        val lastAskAt = prefs.getLong("last_ask_at", 0L)
                        val askCount = prefs.getInt("ask_count", 0)
                        // Ask at most twice, the second time no sooner than 14 days after the first
                        if (askCount < 2 && (askCount <= 0 || now - lastAskAt >= 1209600000L)) {
                            // Launched in lifecycleScope, so the prompt is cancelled if the
                            // activity is destroyed first.
                            activity.lifecycleScope.launch { showReminderPrompt(activity) }
                        }
                    }
                    val catalogRecipe = activity.catalogRecipe
                    if (catalogRecipe != null) {
                        val engine = activity.app.getChefBrain()
                        if (engine != null) {
                            // Runs on the IO dispatcher, and only when both a catalog recipe and
                            // the engine exist.
                            activity.lifecycleScope.launch(Dispatchers.IO) { RecordRecipeSaveAction(engine, catalogRecipe, null).invokeSuspend(Unit) }
                        }
                    }
                    // Guest scopes keep the save local and skip the account save.
                    if (activity.scopeKey != "guest") {
                        activity.lifecycleScope.launch(Dispatchers.IO) {
                            RecipeAccountSaver(activity, recipe).save()
                        }
                    }
                }
                // Runs after either removing or saving, so the button reflects the new state.
                activity.updateSaveButton(recipe)
                return
            }
        }
    }
}

/**
 * Copies the piece with new coordinates, leaving its other fields unchanged.
 */
private fun IngredientRef.withCoords(x: Double, y: Double) = copy(x = x, y = y)
