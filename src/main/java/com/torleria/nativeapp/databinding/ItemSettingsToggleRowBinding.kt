/*
 * Binds the item_settings_toggle_row layout in the same way as the plain settings row, with a
 * MaterialSwitch as a fifth view. inflate inflates the layout unattached, optionally adds the root
 * to parent, and hands it to bind, which resolves every view or throws.
 */
package com.torleria.nativeapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.google.android.material.materialswitch.MaterialSwitch
import com.torleria.nativeapp.R

/**
 * Typed handles for the item_settings_toggle_row layout: a settings row with a switch. Written in
 * Kotlin because its switch field, `switch` (from the id `switch_`), is a Java keyword.
 */
class ItemSettingsToggleRowBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val frame: FrameLayout,
    @JvmField val icon: ImageView,
    @JvmField val subtitle: TextView,
    @JvmField val switch: MaterialSwitch,
    @JvmField val title: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ItemSettingsToggleRowBinding {
            val root = inflater.inflate(R.layout.item_settings_toggle_row, parent, false)
            // Throws if attachToParent is true while parent was left null.
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ItemSettingsToggleRowBinding {
            // T is inferred from the constructor parameter each call fills, and a missing view
            // throws NullPointerException with its resource name.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // Arguments run left to right, so the first missing id in this order is the one
            // reported.
            return ItemSettingsToggleRowBinding(rootView as LinearLayout, find(R.id.frame), find(R.id.icon),
                find(R.id.subtitle), find(R.id.switch_), find(R.id.title))
        }
    }
}
