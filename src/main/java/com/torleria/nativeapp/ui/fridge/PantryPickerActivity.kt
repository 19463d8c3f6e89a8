/*
 * Builds a tap-to-add list of catalog ingredient names that the pantry does not hold yet. On
 * create it loads the pantry names. Then, on the IO dispatcher, it gathers every recipe's
 * ingredient names, trims them, drops blanks and names already owned, removes duplicates and sorts
 * the rest. A tap writes the name to the pantry store and removes it from the adapter, so the same
 * row cannot be added twice from this screen.
 */
package com.torleria.nativeapp.ui.fridge

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.appbar.MaterialToolbar
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.PantryStore
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Lists the ingredients of the recipe catalog that are not in the pantry yet; a tap adds one to
 * the pantry. The fridge screen shows them after its refresh.
 */
class PantryPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pantry_picker)
        findViewById<View>(R.id.pickerRoot).applyEdgeToEdgeInsets()
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.pickerList)
        val store = PantryStore(this)
        val app = application as MrcApp
        lifecycleScope.launch {
            // Pantry names are trimmed and lowercased with a fixed locale, so the catalog check
            // ignores case and outer spaces; e.g. a pantry entry " Basil" hides both "basil" and
            // "BASIL" from the catalog.
            val have = store.loadAll().map { it.name.trim().lowercase(Locale.US) }.toSet()
            val names = withContext(Dispatchers.IO) {
                // A null catalog gives an empty list. distinct() is case-sensitive, so catalog
                // names that differ only in case are both listed.
                app.getKitchenCatalog()?.recipes.orEmpty()
                    .flatMap { it.recipe.ingredientNames() }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() && it.lowercase(Locale.US) !in have }
                    .distinct()
                    .sorted()
            }
            val adapter = ArrayAdapter(this@PantryPickerActivity, android.R.layout.simple_list_item_1, names.toMutableList())
            list.adapter = adapter
            list.setOnItemClickListener { _, _, position, _ ->
                val name = adapter.getItem(position) ?: return@setOnItemClickListener
                store.add(name, null, null, null)
                adapter.remove(name)
                Toast.makeText(this@PantryPickerActivity, getString(R.string.fridge_picked, name), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
