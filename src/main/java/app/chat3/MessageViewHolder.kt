/*
 * Holds the views of each chat row, found once when the row is made, so binding only sets text and
 * visibility. An assistant row has many parts, a user row only its bubble, and ContainerHolder
 * wraps a FrameLayout whose content is given later.
 */
package app.chat3

import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torleria.nativeapp.R

/** The views of an assistant bubble (item_message_assistant). */
class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each property is non-null, so a layout without one of these ids fails with a
     * NullPointerException when the holder is built.
     */
    val text: TextView = view.findViewById(R.id.bubble)
    val understood: TextView = view.findViewById(R.id.understood)
    val recipes: LinearLayout = view.findViewById(R.id.recipeCards)
    val hintsScroll: HorizontalScrollView = view.findViewById(R.id.followupScroll)
    val hints: LinearLayout = view.findViewById(R.id.followups)
    val cta: TextView = view.findViewById(R.id.cta)
    val sources: TextView = view.findViewById(R.id.sources)
    val continuationRow: View = view.findViewById(R.id.continuationRow)
    val continuation: TextView = view.findViewById(R.id.continuation)
    val tag: TextView = view.findViewById(R.id.sourceTag)
    val report: TextView = view.findViewById(R.id.reportButton)
}

/** A user bubble (item_message_user). */
class UserMessageHolder(view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.bubble)
}

/** A row that holds one view given at run time. */
class ContainerHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)
