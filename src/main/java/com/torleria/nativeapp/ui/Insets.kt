package com.torleria.nativeapp.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Apply system-bar / cutout insets as padding so the view can go edge-to-edge
 * without content sliding under the system bars.
 *
 * When [bottomBar] is non-null its bottom padding is raised by the larger of
 * the system-bar and IME bottom insets.
 */
fun View.applyEdgeToEdgeInsets(
    applyTopToRoot: Boolean = true,
    applyBottomToRoot: Boolean = true,
    bottomBar: View? = null,
) {
    // Captured once at install time, so every dispatch adds insets to the same base instead of
    // adding to the last result.
    val basePadLeft = paddingLeft
    val basePadTop = paddingTop
    val basePadRight = paddingRight
    val basePadBottom = paddingBottom
    val barBasePadBottom = bottomBar?.paddingBottom ?: 0
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(
            WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout(),
        )
        // Left and right insets are always applied; the flags only control top and bottom.
        v.updatePadding(
            left = basePadLeft + bars.left,
            top = basePadTop + if (applyTopToRoot) bars.top else 0,
            right = basePadRight + bars.right,
            bottom = basePadBottom + if (applyBottomToRoot) bars.bottom else 0,
        )
        if (bottomBar != null) {
            // Keeps the bar clear of the navigation bar or, when the keyboard
            // is up, the IME. The base padding is captured once so repeated
            // inset dispatches don't add up.
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            bottomBar.updatePadding(
                bottom = barBasePadBottom + maxOf(systemBars.bottom, ime.bottom),
            )
        }
        // Consuming the insets stops them from reaching child views, so children don't pad for
        // them a second time.
        WindowInsetsCompat.CONSUMED
    }
    // Forces a dispatch so the listener runs even if insets were already delivered.
    requestApplyInsets()
}
