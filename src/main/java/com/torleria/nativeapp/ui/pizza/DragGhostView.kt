package com.torleria.nativeapp.ui.pizza

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The overlay above the pizza stage that the maker's layout reserves for a dragged topping. */
class DragGhostView(context: Context, attrs: AttributeSet?) : View(context, attrs)
