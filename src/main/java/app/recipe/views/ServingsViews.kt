package app.recipe.views

import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView

/** The servings stepper and units group of the recipe card PDF dialog. */
class ServingsViews {
    var servingsText: TextView? = null
    var minusButton: ImageButton? = null
    var plusButton: ImageButton? = null
    var unitGroup: RadioGroup? = null
}
