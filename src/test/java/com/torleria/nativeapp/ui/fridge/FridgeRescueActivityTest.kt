package com.torleria.nativeapp.ui.fridge

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.LorvaLinRecipe
import com.torleria.nativeapp.data.PantryItem
import com.torleria.nativeapp.ui.lorvalin.LorvaLinRecipeActivity
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.StubServer
import stubs.StubSession
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class FridgeRescueActivityTest {
    companion object {
        lateinit var server: StubServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StubSession.start()
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            StubSession.stop(server)
        }
    }

    private fun settle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    @Test
    fun pantryAddEditDeleteThenIdeasFromTheCatalogAndOpenOne() {
        (RuntimeEnvironment.getApplication() as MrcApp).warmUp()
        val activity = Robolectric.buildActivity(FridgeRescueActivity::class.java).setup().get()
        val b = activity.binding
        fun add(name: String, qty: String, unit: String) {
            b.nameInput.setText(name); b.quantityInput.setText(qty); b.unitInput.setText(unit)
            b.saveButton.performClick()
        }

        // The first item gets an expiry date through the date picker.
        b.lastUpdatedCheckbox.isChecked = true
        b.expiryDateText.performClick()
        val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
        datePicker.updateDate(2030, Calendar.MARCH, 14)
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2030-03-14", b.expiryDateText.text.toString())
        add("Tomato", "3", "pcs")
        b.generateButton.performClick()
        assertEquals(View.VISIBLE, b.needMoreText.visibility)

        add("Garlic", "4", "cloves")
        add("Spaghetti", "200", "g")
        add("garlic", "1", "")
        assertEquals("Your Pantry (3 items)", b.pantryTitle.text.toString())
        val tomato = activity.pantryItems.single { it.name == "Tomato" }
        assertEquals(PantryItem(tomato.id, "Tomato", 3.0, "pcs", tomato.expiryDate, tomato.createdAt), tomato)
        assertEquals("2030-03-14", activity.dateFormat.format(tomato.expiryDate!!))

        // Edit: the row's button loads the form, the save updates the same item.
        settle { b.pantryList.childCount == 3 }
        fun row(name: String) = (0 until b.pantryList.childCount).map { b.pantryList.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.pantryName).text == name }
        assertEquals("Exp: 2030-03-14", row("Tomato").findViewById<TextView>(R.id.pantryExpiry).text.toString())
        row("Tomato").findViewById<View>(R.id.pantryEditBtn).performClick()
        assertEquals("3", b.quantityInput.text.toString())
        assertTrue(b.lastUpdatedCheckbox.isChecked)
        b.quantityInput.setText("2.5")
        b.saveButton.performClick()
        assertEquals(PantryItem(tomato.id, "Tomato", 2.5, "pcs", tomato.expiryDate, tomato.createdAt), activity.pantryStore.loadAll().single { it.id == tomato.id })

        settle { b.pantryList.childCount == 3 }
        row("Spaghetti").findViewById<View>(R.id.pantryDeleteBtn).performClick()
        assertEquals(listOf("Garlic", "Tomato"), activity.pantryStore.loadAll().map { it.name }.sorted())

        // Ideas from the two items, from the stub's catalog; the second time from the cache.
        b.generateButton.performClick()
        settle { b.recipesContainer.childCount > 0 }
        assertEquals(View.GONE, b.cachedLabel.visibility)
        val cached = activity.pantryStore.getCachedRecipes(PantryItem.cacheKey(activity.pantryItems))
        val recipes = LorvaLinRecipe.listFromJson(cached!!)
        assertEquals(recipes.size, b.recipesContainer.childCount)
        assertTrue(recipes.all { "garlic" in it.pantryIngredientsUsed.map(String::lowercase) || "tomato" in it.pantryIngredientsUsed.map(String::lowercase) })
        b.generateButton.performClick()
        assertEquals(View.VISIBLE, b.cachedLabel.visibility)

        // Open one: the card's button starts the one-recipe screen with that card.
        b.recipesContainer.getChildAt(0).findViewById<View>(R.id.tv_rr_make).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LorvaLinRecipeActivity::class.java.name, started.component!!.className)
        assertEquals(recipes[0], LorvaLinRecipe.fromJson(JSONObject(started.getStringExtra(LorvaLinRecipeActivity.EXTRA_RECIPE_JSON)!!)))

        // The picker adds a catalog ingredient that the pantry lacks; the refresh shows it.
        b.pickerButton.performClick()
        val picker = Robolectric.buildActivity(PantryPickerActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val list = picker.findViewById<ListView>(R.id.pickerList)
        settle { list.adapter != null }
        val offered = (0 until list.adapter.count).map { list.adapter.getItem(it) as String }
        assertTrue("spaghetti" in offered && "garlic" !in offered)
        list.performItemClick(null, offered.indexOf("spaghetti"), 0)
        b.refreshPantryButton.performClick()
        assertEquals("Your Pantry (3 items)", b.pantryTitle.text.toString())
    }
}
