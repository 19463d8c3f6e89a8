/*
 * Walks the fridge-rescue screen under Robolectric: pantry items are added, edited and deleted
 * through the form and row buttons, then recipe ideas are made from what remains. The activity's
 * pantryItems and pantryStore are read directly to check what the UI saved, and the ideas are read
 * back from the store's cache under PantryItem.cacheKey of the current items. From one idea the
 * test opens the single-recipe screen and reports that idea to the StubSession server, and at the
 * end it adds an ingredient through PantryPickerActivity. Each asynchronous step is followed by
 * FromDashboard.until or a main-looper idle before anything is asserted.
 */
package com.torleria.nativeapp.ui.fridge

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.lorvalin.LorvaLinRecipeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubSession
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FridgeRescueActivityTest {
    @get:Rule val stub = StubSession()
    /**
     * A getter, so the rule's server is read each time it is used.
     */
    private val server get() = stub.server

    @Test
    fun pantryAddEditDeleteThenIdeasFromTheCatalogOpenAndReportOne() {
        val dash = FromDashboard.dashboard()
        val activity = FromDashboard.open(dash, dash.binding.featureLeaf.root, FridgeRescueActivity::class.java)
        val b = activity.binding
        // Fills name, quantity and unit and saves; the checkbox and expiry date already set on the
        // form go into the same save.
        fun add(name: String, qty: String, unit: String) {
            b.nameInput.setText(name); b.quantityInput.setText(qty); b.unitInput.setText(unit)
            b.saveButton.performClick()
        }

        // The first item gets an expiry date through the date picker.
        b.lastUpdatedCheckbox.isChecked = true
        // The expiry text opens a DatePickerDialog; the looper is idled after its positive button,
        // and only then is the chosen date read back as 2030-03-14.
        b.expiryDateText.performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(2030, Calendar.MARCH, 14)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2030-03-14", b.expiryDateText.text.toString())
        add("Tomato", "3", "pcs")
        b.generateButton.performClick()
        // With a single item in the pantry, generating shows needMoreText.
        assertEquals(View.VISIBLE, b.needMoreText.visibility)

        add("Garlic", "4", "cloves")
        add("Spaghetti", "200", "g")
        add("garlic", "1", "")
        // "garlic" in lower case does not add a row, so the count stays at 3: Tomato, Garlic and
        // Spaghetti.
        assertEquals("Your Pantry (3 items)", b.pantryTitle.text.toString())
        val tomato = activity.pantryItems.single { it.name == "Tomato" }
        // Id, expiry and createdAt are copied from the item itself, so the comparison checks name,
        // quantity 3.0 and unit "pcs".
        assertEquals(PantryItem(tomato.id, "Tomato", 3.0, "pcs", tomato.expiryDate, tomato.createdAt), tomato)
        assertEquals("2030-03-14", activity.dateFormat.format(tomato.expiryDate!!))

        // Edit: the row's button loads the form, the save updates the same item.
        FromDashboard.until { b.pantryList.childCount == 3 }
        // single fails the test if no row, or more than one, shows the name.
        fun row(name: String) = (0 until b.pantryList.childCount).map { b.pantryList.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.pantryName).text == name }
        assertEquals("Exp: 2030-03-14", row("Tomato").findViewById<TextView>(R.id.pantryExpiry).text.toString())
        row("Tomato").findViewById<View>(R.id.pantryEditBtn).performClick()
        assertEquals("3", b.quantityInput.text.toString())
        // Editing loads the stored quantity "3" and re-checks the box, since Tomato has an expiry.
        assertTrue(b.lastUpdatedCheckbox.isChecked)
        b.quantityInput.setText("2.5")
        b.saveButton.performClick()
        // The save keeps the id, expiry and createdAt and changes only the quantity to 2.5.
        assertEquals(PantryItem(tomato.id, "Tomato", 2.5, "pcs", tomato.expiryDate, tomato.createdAt), activity.pantryStore.loadAll().single { it.id == tomato.id })

        FromDashboard.until { b.pantryList.childCount == 3 }
        row("Spaghetti").findViewById<View>(R.id.pantryDeleteBtn).performClick()
        // After Spaghetti is deleted, the earlier lower-case "garlic" has left no row of its own:
        // the names are Garlic and Tomato.
        assertEquals(listOf("Garlic", "Tomato"), activity.pantryStore.loadAll().map { it.name }.sorted())

        // Ideas from the two items, from the stub's catalog (loaded at start); the second time from the cache.
        FromDashboard.until { (activity.application as MrcApp).warmedUp }
        b.generateButton.performClick()
        FromDashboard.until { b.recipesContainer.childCount > 0 }
        assertEquals(View.GONE, b.cachedLabel.visibility)
        // The first generation writes its result to the cache under the key of the current pantry;
        // that cached JSON gives the expected cards.
        val cached = activity.pantryStore.getCachedRecipes(PantryItem.cacheKey(activity.pantryItems))
        val recipes = LorvaLinRecipe.listFromJson(cached!!)
        assertEquals(recipes.size, b.recipesContainer.childCount)
        // The pantry names are compared in lower case, so a card counts if it uses garlic or
        // tomato in any case.
        assertTrue(recipes.all { "garlic" in it.pantryIngredientsUsed.map(String::lowercase) || "tomato" in it.pantryIngredientsUsed.map(String::lowercase) })
        b.generateButton.performClick()
        // The second click is served from the cache, which shows cachedLabel.
        assertEquals(View.VISIBLE, b.cachedLabel.visibility)

        // Open one: the card's button starts the one-recipe screen with that card.
        val one = FromDashboard.open(activity, b.recipesContainer.getChildAt(0).findViewById(R.id.tv_rr_make), LorvaLinRecipeActivity::class.java)
        assertEquals(recipes[0].title, one.findViewById<TextView>(R.id.ctDetailTitle).text.toString())
        // The recipe screen shows the card's title and numbered steps starting at "1. ".
        assertTrue(one.findViewById<TextView>(R.id.ctDetailSteps).text.startsWith("1. "))

        // Report: the card's report view sends that card to the stub, source fridge_rescue.
        b.recipesContainer.getChildAt(0).findViewById<View>(R.id.tv_rr_report).performClick()
        // The looper is idled so the report dialog exists before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        FromDashboard.until { server.reports().isNotEmpty() }
        val report = server.reports().single()
        // The hash is sha256Hex of the same recipe JSON the card passed to the recipe screen.
        assertEquals(listOf("fridge_rescue", recipes[0].title, sha256Hex(one.intent.getStringExtra(LorvaLinRecipeActivity.EXTRA_RECIPE_JSON)!!)),
            listOf(report.getString("source"), report.getString("content_ref"), report.getString("content_hash")))

        // The picker adds a catalog ingredient that the pantry lacks; the refresh shows it.
        b.pickerButton.performClick()
        // The picker is built from the intent the fridge screen started, and its list loads
        // asynchronously.
        val picker = Robolectric.buildActivity(PantryPickerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = picker.findViewById<ListView>(R.id.pickerList)
        FromDashboard.until { list.adapter != null }
        val offered = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        // Spaghetti, deleted earlier, is offered again, while garlic, still in the pantry, is not.
        assertTrue("spaghetti" in offered && "garlic" !in offered)
        list.performItemClick(null, offered.indexOf("spaghetti"), 0)
        b.refreshPantryButton.performClick()
        // After the pick, refreshing the pantry shows three items again.
        assertEquals("Your Pantry (3 items)", b.pantryTitle.text.toString())
    }
}
