package com.torleria.nativeapp.ui.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torleria.nativeapp.R
import com.torleria.nativeapp.art.PlateArtView
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup
import com.torleria.nativeapp.ui.Markdown

/**
 * The conversation: a mixed list of user bubbles and assistant bubbles
 * (markdown), per-turn "Understood: …" lines, inline recipe cards
 * (tap → open), and the follow-up chip runs. Capped at the last
 * [MAX_MESSAGES] messages; the oldest turns are dropped first.
 *
 * Text grammar comes from [Markdown]; card tinting from each recipe's own
 * plate family.
 */
class ChatAdapter(
    private val messages: MutableList<ChatMessage>,
    private val lookup: (String) -> CatalogRecipe?,
    private val onRecipe: (CatalogRecipe) -> Unit,
    private val onFollowup: (Followup) -> Unit,
    /** Called when a message's report button is tapped. */
    private val onReport: (ChatMessage) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /** Keep the last 60 messages. */
        const val MAX_MESSAGES = 60
        private const val TYPE_USER = 0
        private const val TYPE_ASSISTANT = 1
    }

    override fun getItemViewType(position: Int) =
        if (messages[position].isUser) TYPE_USER else TYPE_ASSISTANT

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_USER) {
            UserVH(inflater.inflate(R.layout.item_message_user, parent, false))
        } else {
            AssistantVH(inflater.inflate(R.layout.item_message_assistant, parent, false))
        }
    }

    override fun getItemCount() = messages.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val m = messages[position]
        // Bubble budget: 86% of the screen width, computed and set imperatively.
        val maxBubble = (holder.itemView.resources.displayMetrics.widthPixels * 0.86f).toInt()
        if (holder is UserVH) {
            holder.bubble.maxWidth = maxBubble
            Markdown.render(m.text, holder.bubble)
            // Photo on the user's bubble: decoded from the stored data
            // URL; absent/corrupt → GONE (text-only).
            val bmp = m.imageDataUrl?.let { decodeDataUrl(it) }
            if (bmp != null) {
                holder.image.setImageBitmap(bmp)
                holder.image.visibility = View.VISIBLE
            } else {
                // Clears the bitmap so a recycled holder never shows the previous message's photo.
                holder.image.setImageDrawable(null)
                holder.image.visibility = View.GONE
            }
            return
        }
        if (holder !is AssistantVH) return
        bindAssistant(holder, m, maxBubble)
    }

    private fun bindAssistant(h: AssistantVH, m: ChatMessage, maxBubble: Int) {
        val ctx = h.itemView.context
        h.bubble.maxWidth = maxBubble
        // Text is still rendered when hidden, so a recycled bubble never holds stale text.
        h.bubble.visibility = if (m.text.isBlank()) View.GONE else View.VISIBLE
        Markdown.render(m.text, h.bubble)

        // Explainability line (assistant messages only).
        if (m.understood.isNotEmpty()) {
            h.understood.visibility = View.VISIBLE
            h.understood.text = ctx.getString(
                R.string.chat_understood,
                m.understood.joinToString(" · "),
            )
        } else {
            h.understood.visibility = View.GONE
        }

        // Inline cards. A ranked deck carries its own entries; otherwise the
        // recipes are ranked by their order, looked up by slug then id.
        // Rows whose recipe can't be found are dropped.
        val rows = if (m.deck.isNotEmpty()) {
            // A deck keeps the ranks it carries. Entries whose uid resolves to no recipe are
            // dropped without renumbering.
            m.deck.mapNotNull { e -> lookup(e.uid)?.let { e to it } }
        } else {
            m.recipes.mapIndexedNotNull { i, r ->
                val cr = lookup(r.slug ?: "") ?: lookup(r.id ?: "")
                cr?.let { DeckEntry(it.slug, i + 1) to it }
            }
        }
        h.cards.removeAllViews()
        h.cards.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
        // Rank labels appear only when more than one card survived lookup. A lone card shows no
        // "#1".
        val rankLabels = rows.size > 1
        for ((e, r) in rows) h.cards.addView(makeCard(h.cards, e, r, rankLabels))

        // The follow-up chip run is rebuilt on every bind so recycled rows
        // don't keep the previous message's chips.
        h.followups.removeAllViews()
        if (m.followups.isEmpty()) {
            h.followupScroll.visibility = View.GONE
        } else {
            h.followupScroll.visibility = View.VISIBLE
            val density = ctx.resources.displayMetrics.density
            for (fu in m.followups) {
                val chip = LayoutInflater.from(ctx).inflate(R.layout.view_chip, h.followups, false) as TextView
                chip.text = fu.label
                (chip.layoutParams as LinearLayout.LayoutParams).marginEnd = (8 * density).toInt()
                chip.setOnClickListener { onFollowup(fu) }
                h.followups.addView(chip)
            }
            // recycled rows would otherwise keep the previous run's scroll
            h.followupScroll.scrollTo(0, 0)
        }

        // Source tag (only when the message has one) + the report hook.
        h.tag.visibility = if (m.tag != null) View.VISIBLE else View.GONE
        // A null tag also clears the text and, below, the leading icon left by a previous bind.
        h.tag.text = m.tag
        h.tag.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (m.tag != null) ContextCompat.getDrawable(ctx, R.drawable.ic_leaf_dot) else null,
            null, null, null,
        )
        h.report.visibility = if (m.reportable) View.VISIBLE else View.GONE
        // Reassigned on every bind so the listener reports this message, not the one the recycled
        // row showed before.
        h.report.setOnClickListener { onReport(m) }
    }

    private fun makeCard(
        parent: ViewGroup,
        e: DeckEntry,
        r: CatalogRecipe,
        showRank: Boolean,
    ): View {
        val ctx = parent.context
        val v = LayoutInflater.from(ctx).inflate(R.layout.item_deck_card, parent, false)
        v.findViewById<PlateArtView>(R.id.plate).apply {
            cornerRadius = 12 * ctx.resources.displayMetrics.density
            recipe = r
        }
        // Rank + cuisine + category label.
        val kicker = v.findViewById<TextView>(R.id.kicker)
        // Blank pieces are filtered out so no stray " · " separators appear.
        kicker.text = listOfNotNull(
            if (showRank) "#${e.rank}" else null,
            r.recipe.cuisine,
            r.recipe.category,
        ).filter { it.isNotBlank() }.joinToString(" · ")
        kicker.setTextColor(r.family.deep)
        v.findViewById<TextView>(R.id.title).text = r.displayTitle
        val facts = listOfNotNull(
            r.minutes?.takeIf { it > 0 }?.let { "$it min" },
            r.calories?.let { "$it kcal" },
            r.recipe.difficulty?.takeIf { it.isNotBlank() },
        )
        val factsView = v.findViewById<TextView>(R.id.facts)
        factsView.text = facts.joinToString(" · ")
        factsView.visibility = if (facts.isEmpty()) View.GONE else View.VISIBLE
        // `why` line: ingredient coverage when known, else the reasons,
        // else the recipe description.
        val why = v.findViewById<TextView>(R.id.why)
        val total = e.coverTotal
        val whyText = when {
            // Coverage wins whenever coverTotal is positive. A null coverHave counts as 0, so
            // have=0 with total=5 still renders the "uses" line.
            total != null && total > 0 -> {
                val have = e.coverHave ?: 0
                buildString {
                    append(ctx.getString(R.string.deck_uses, have, total))
                    if (e.missing.isNotEmpty()) {
                        append(" · ")
                        append(ctx.getString(R.string.deck_need, e.missing.joinToString(", ")))
                    }
                }
            }
            // Reasons ["quick", "vegan"] become "Quick · vegan". Only the very first character is
            // capitalised.
            e.why.isNotEmpty() ->
                e.why.joinToString(" · ").replaceFirstChar { it.uppercase() }
            else -> r.recipe.description.orEmpty()
        }
        why.text = whyText
        why.visibility = if (whyText.isBlank()) View.GONE else View.VISIBLE
        // The card reads as one labelled target for accessibility.
        v.contentDescription = listOf(r.displayTitle, facts.joinToString(", "), whyText)
            .filter { it.isNotBlank() }.joinToString(". ")
        v.setOnClickListener { onRecipe(r) }
        return v
    }

    /** Decodes a `data:image/...;base64,…` data URL (best-effort). */
    private fun decodeDataUrl(dataUrl: String): Bitmap? = try {
        // No comma yields an empty payload and so null. Malformed base64 throws and is caught
        // below; undecodable image bytes make decodeByteArray return null.
        val b64 = dataUrl.substringAfter(",", "")
        if (b64.isBlank()) null else {
            val bytes = Base64.decode(b64, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    } catch (_: Throwable) {
        null
    }

    fun add(msg: ChatMessage) {
        messages += msg
        if (messages.size > MAX_MESSAGES) {
            // drop the oldest turn(s) so the thread stays bounded
            val drop = messages.size - MAX_MESSAGES
            // Removes the oldest entries from the backing list in place, before the removal is
            // notified. After a single append, drop is 1; it is larger only if the list already
            // held more than MAX_MESSAGES.
            messages.subList(0, drop).clear()
            notifyItemRangeRemoved(0, drop)
            notifyItemInserted(messages.size - 1)
            // positions shifted — rebind the rest
            notifyItemRangeChanged(0, messages.size)
        } else {
            // The message was appended, so its position is the last index.
            notifyItemInserted(messages.size - 1)
        }
    }

    class AssistantVH(v: View) : RecyclerView.ViewHolder(v) {
        val bubble: TextView = v.findViewById(R.id.bubble)
        val understood: TextView = v.findViewById(R.id.understood)
        val cards: LinearLayout = v.findViewById(R.id.recipeCards)
        val followupScroll: View = v.findViewById(R.id.followupScroll)
        val followups: LinearLayout = v.findViewById(R.id.followups)
        val tag: TextView = v.findViewById(R.id.sourceTag)
        val report: TextView = v.findViewById(R.id.reportButton)
    }

    class UserVH(v: View) : RecyclerView.ViewHolder(v) {
        val bubble: TextView = v.findViewById(R.id.bubble)
        val image: ImageView = v.findViewById(R.id.bubbleImage)
    }
}
