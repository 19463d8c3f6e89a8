package com.torleria.nativeapp.ml.brain

import android.content.Context

/** TasteStore kept in the app's private preferences, so learned taste survives a restart. */
class PrefsTasteStore(context: Context) : TasteStore {
    private val prefs = context.getSharedPreferences("chef_taste", Context.MODE_PRIVATE)

    override fun load(): String? = prefs.getString("weights", null)

    override fun save(json: String?) {
        prefs.edit().putString("weights", json).apply()
    }
}
