package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

/** Yields [root] and then, when it is a [ViewGroup], every view below it. */
fun ViewTreeWalker(root: View): Sequence<View> = sequence {
    // The root always comes first, even when it has no children.
    yield(root)
    if (root is ViewGroup) {
        yieldAll(root.descendants)
    }
}
