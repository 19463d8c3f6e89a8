/*
 * Feeds a RecyclerView chat list from a mutable list of ChatMessage entries, using user and
 * assistant row types. User rows only get width-capped Markdown text. Assistant rows are rebuilt
 * on every bind: Markdown text with links routed to openUrl, recipe cards resolved through
 * recipeLookup, an optional plan-lock block, follow-up chips, an action button, a source line and
 * report and continue controls. Because holders are recycled, each bind clears child views and
 * sets every visibility explicitly. New messages arrive through addMessage, which also trims the
 * list to the newest 60 entries.
 */
package app.chat3

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.assistant.Source
import app.dashboard.ActionClickListener
import app.dashboard.MarkdownRenderer
import app.dashboard.ViewClickHandler
import com.torleria.nativeapp.R
import com.torleria.nativeapp.art.PlateArtView
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ml.brain.ChefPlanner
import com.torleria.nativeapp.ml.brain.DeckEntry
import com.torleria.nativeapp.ml.brain.Followup

class MessageAdapter(
  val messages: ArrayList<ChatMessage>,
  private val recipeLookup: (String) -> Any?,
  val onRecipeTap: (CatalogRecipe) -> Any?,
  val onFollowupTap: (Followup) -> Any?,
  private val onReport: (ChatMessage) -> Any?,
  private val onContinue: (ChatMessage) -> Any?,
  val onAction: (ChatAction) -> Any?,
  private val openUrl: (String) -> Any?,
  val callback: (Int, Int) -> Any?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  override fun getItemCount() = messages.size

  /**
   * The row type depends only on isUser, so a message moves between layouts only if that flag
   * changes.
   */
  override fun getItemViewType(position: Int): Int =
    if (messages[position].isUser) TYPE_USER else TYPE_ASSISTANT

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      TYPE_USER -> {
        UserMessageHolder(inflater.inflate(R.layout.item_message_user, parent, false))
      }
      TYPE_CONTAINER -> {
        ContainerHolder(inflater.inflate(R.layout.page_chat_adsbanner_managewidgets, parent, false) as FrameLayout)
      }
      else -> {
        MessageViewHolder(inflater.inflate(R.layout.item_message_assistant, parent, false))
      }
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val message = messages[position]
    // Text bubbles are capped at 86% of the screen width; for example, 1080 px gives 928.8, which
    // toInt truncates to 928.
    val textCap = (holder.itemView.resources.displayMetrics.widthPixels * 0.86f).toInt()
    when (val rv = holder) {
      is UserMessageHolder -> {
        rv.text.maxWidth = textCap
        MarkdownRenderer.render(rv.text, message.text)
      }
      is MessageViewHolder -> bind(rv, message, textCap)
    }
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {}

  private fun bind(holder: MessageViewHolder, message: ChatMessage, textCap: Int) {
    val context = holder.itemView.context
    holder.text.maxWidth = textCap
    val body = message.text
    val followups = message.followups
    val truncated = message.truncated
    val tag = message.tag

    // A blank body hides the text view, but Markdown is still rendered into it.
    holder.text.visibility = if (body.isBlank()) View.GONE else View.VISIBLE
    MarkdownRenderer.render(holder.text, message.text)
    openUrl.let { open ->
      val spanned = holder.text.text as? Spanned
      val linkSpans = spanned?.getSpans(0, spanned.length, URLSpan::class.java) ?: emptyArray()
      if (linkSpans.isNotEmpty()) {
        val converted = SpannableStringBuilder(spanned)
        for (span in linkSpans) {
          val start = converted.getSpanStart(span)
          val end = converted.getSpanEnd(span)
          val flags = converted.getSpanFlags(span)
          val url = span.url
          converted.removeSpan(span)
          converted.setSpan(LinkSpan(url, open), start, end, flags)
        }
        holder.text.text = converted
        // Without LinkMovementMethod the TextView would not send taps to the spans.
        holder.text.movementMethod = LinkMovementMethod.getInstance()
      }
    }

    if (message.understood.isNotEmpty()) {
      holder.understood.visibility = View.VISIBLE
      holder.understood.text = context.getString(
        R.string.chat3_understood,
        message.understood.joinToString(" · "),
      )
    } else {
      holder.understood.visibility = View.GONE
    }

    // Deck entries come first, and each one whose uid does not resolve is dropped. Without a deck,
    // ranks come from the original index, so a skipped recipe leaves a gap: with [a, b, c] and b
    // unresolved, the ranks are 1 and 3.
    val cards: List<Pair<DeckEntry, CatalogRecipe>> = if (message.deck.isNotEmpty()) {
      message.deck.mapNotNull { uid -> (recipeLookup(uid.uid) as CatalogRecipe?)?.let { r -> Pair(uid, r) } }
    } else {
      message.recipes.mapIndexedNotNull { index, catalogRecipe ->
        val resolved =
          (recipeLookup(catalogRecipe.slug.orEmpty()) ?: recipeLookup(catalogRecipe.id.orEmpty())) as CatalogRecipe?
        resolved?.let {
          Pair(DeckEntry(it.slug, index + 1), it)
        }
      }
    }
    // Recycled holders still carry the previous message's cards, so they are cleared before adding
    // new ones.
    holder.recipes.removeAllViews()
    // The container also stays visible for a plan lock with no cards, because the lock views go
    // into the same container.
    holder.recipes.visibility = if (cards.isEmpty() && message.planLock == null) View.GONE else View.VISIBLE
    val numbered = cards.size > 1
    for ((uid, recipe) in cards) {
      val cardCtx = holder.recipes.context
      val card = LayoutInflater.from(cardCtx)
        .inflate(R.layout.item_deck_card, holder.recipes, false)
      card.findViewById<PlateArtView>(R.id.plate).apply {
        cornerRadius = cardCtx.resources.displayMetrics.density * 12
        setRecipe(recipe)
      }
      card.findViewById<TextView>(R.id.kicker).apply {
        // The rank prefix appears only when more than one card is shown; a line might read "#2 ·
        // Italian · Pasta", with null or blank parts left out.
        val prefix = if (numbered) "#${uid.rank}" else null
        val line = listOf(prefix, recipe.recipe.cuisine, recipe.recipe.category)
          .filterNotNull()
          .filter { it.isNotBlank() }
          .joinToString(" · ")
        text = line
        setTextColor(recipe.family.deep)
      }
      card.findViewById<TextView>(R.id.title).text = recipe.displayTitle
      // Zero or negative minutes show no time; calories are truncated, so 412.7 becomes "412
      // kcal".
      val timeText = recipe.minutes.takeIf { it > 0 }?.let { "$it min" }
      val calText = recipe.calories?.let { "${it.toInt()} kcal" }
      val diffText = recipe.recipe.difficulty?.takeIf { it.isNotBlank() }
      val statsParts = listOf(timeText, calText, diffText).filterNotNull()
      card.findViewById<TextView>(R.id.facts).apply {
        text = statsParts.joinToString(" · ")
        visibility = if (statsParts.isEmpty()) View.GONE else View.VISIBLE
      }
        val holdersText = card.findViewById<TextView>(R.id.why)
        // Coverage wins when coverTotal is positive. For example, coverHave 3 of 5 with missing
        // items gives the held text followed by the holders list. Otherwise the why reasons are
        // joined with the first letter uppercased, and otherwise the description is used.
        val holdText = when {
          uid.coverTotal != null && uid.coverTotal > 0 -> {
            val base = cardCtx.getString(R.string.chat3_held, uid.coverHave ?: 0, uid.coverTotal)
            if (uid.missing.isNotEmpty()) {
              "$base · ${cardCtx.getString(R.string.chat3_holders, uid.missing.joinToString(", "))}"
            } else base
          }
          uid.why.isNotEmpty() -> uid.why.joinToString(" · ").replaceFirstChar { it.uppercase() }
          else -> recipe.recipe.description.orEmpty()
        }
        holdersText.text = holdText
        holdersText.visibility = if (holdText.isBlank()) View.GONE else View.VISIBLE
      // The accessibility label joins title, stats and hold text with ". ", skipping blank parts.
      card.contentDescription = listOf(recipe.displayTitle, statsParts.joinToString(", "), holdText)
        .filter { it.isNotBlank() }
        .joinToString(". ")
      card.setOnClickListener(ActionClickListener(8, this, recipe))
      holder.recipes.addView(card)
    }

    message.planLock?.let { plan ->
      val lockCtx = holder.recipes.context
      val layoutInflater = LayoutInflater.from(lockCtx)
      // For example, with a deck of 5, a count of 4 and seven weekdays, the indices are 5, 6, 0
      // and 1. A negative count gives no days.
      val startDay = message.deck.size
      // Day labels continue after the unlocked cards and wrap around the week
      val days = (0 until plan.count.coerceAtLeast(0)).map {
        ChefPlanner.WEEKDAYS[(it + startDay) % ChefPlanner.WEEKDAYS.size]
      }
      for (day in days)
        layoutInflater.inflate(R.layout.page_chat_receivedbyyou, holder.recipes, false).apply {
          findViewById<TextView>(R.id.buttonInvestIntoMagicin).text = day
          holder.recipes.addView(this)
        }
      layoutInflater.inflate(R.layout.page_wallet_transferhint, holder.recipes, false).apply {
        // The button text is formatted with the plan total and the number of deck entries.
        findViewById<TextView>(R.id.buttonCheckExampleAddress).text = lockCtx.getString(
          R.string.chat3_plan_lock_button, plan.total, message.deck.size,
        )
        findViewById<View>(R.id.buttonCashout).setOnClickListener(ViewClickHandler(holder, this@MessageAdapter, plan, 1))
        holder.recipes.addView(this)
      }
    }

    holder.hints.removeAllViews()
    if (followups.isEmpty()) {
      holder.hintsScroll.visibility = View.GONE
    } else {
      holder.hintsScroll.visibility = View.VISIBLE
      val density = context.resources.displayMetrics.density
      for (f in followups) {
        val chip = LayoutInflater.from(context)
          .inflate(R.layout.view_chip, holder.hints, false) as TextView
        chip.text = f.label
        (chip.layoutParams as LinearLayout.LayoutParams).marginEnd = (8 * density).toInt()
        chip.setOnClickListener(ActionClickListener(6, this, f))
        holder.hints.addView(chip)
      }
      // This resets any scroll offset left over from the message this holder showed before.
      holder.hintsScroll.scrollTo(0, 0)
    }
    message.action.let { action ->
      holder.cta.visibility = if (action != null) View.VISIBLE else View.GONE
      holder.cta.text = action?.label
      holder.cta.setOnClickListener(ActionClickListener(7, action, this))
    }

    val linkSources = message.sources
    val seen = HashSet<String>()
    // The seen set is new on each bind, and add returns false for a URL already kept, so
    // duplicates and empty URLs are skipped before the first five sources are taken.
    val secondLine = linkSources
      .filter { it.url.isNotEmpty() && seen.add(it.url) }
      .take(5)
      .let { list ->
        if (list.isEmpty()) null
        else {
          // The "\u0000" placeholder splits each format into the text before and after it
          val cite = context.getString(R.string.chat3_source_cite, "\u0000")
          val row = SpannableStringBuilder()
          for ((index, src) in list.withIndex()) {
            if (index > 0) row.append(" · ")
            // Only Wikipedia sources are wrapped in the cite format; the whole row is then wrapped
            // in the inline format.
            val wiki = src.site == "wikipedia"
            if (wiki) row.append(cite.substringBefore('\u0000'))
            val start = row.length
            row.append(src.title)
            row.setSpan(LinkSpan(src.url, openUrl), start, row.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (wiki) row.append(cite.substringAfter('\u0000', ""))
          }
          val inline = context.getString(R.string.chat3_source_inline, "\u0000")
          SpannableStringBuilder(inline.substringBefore('\u0000'))
            .append(row)
            .append(inline.substringAfter('\u0000', ""))
        }
      }
    holder.sources.visibility = if (secondLine != null) View.VISIBLE else View.GONE
    holder.sources.text = secondLine
    // The movement method is removed when there are no sources, so a recycled view keeps no link
    // handling.
    holder.sources.movementMethod = if (secondLine != null) LinkMovementMethod.getInstance() else null

    // The continue row shows only for truncated messages, but its text and listener are set on
    // every bind.
    holder.continuationRow.visibility = if (truncated) View.VISIBLE else View.GONE
    holder.continuation.text = context.getString(R.string.chat3_continue)
    holder.continuation.setOnClickListener { onContinue(message) }

    holder.tag.visibility = if (tag != null) View.VISIBLE else View.GONE
    holder.tag.text = tag
    // The tag icon is set only when a tag exists; null clears any icon left by a previous message.
    holder.tag.setCompoundDrawablesRelativeWithIntrinsicBounds(
      tag?.let { context.getDrawable(R.drawable.shape_tag_cooking) },
      null,
      null,
      null,
    )

    holder.report.visibility = if (message.reportable) View.VISIBLE else View.GONE
    holder.report.setOnClickListener { onReport(message) }
  }

  /**
   * After appending, anything beyond MAX_RETAINED is removed from the front. For example, 61
   * entries drop 1 and leave 60. The removal, the insertion at the new last index and a change
   * over all rows are then reported.
   */
  fun addMessage(message: ChatMessage) {
    messages.add(message)
    val size = messages.size
    if (size > MAX_RETAINED) {
      val drop = messages.size - MAX_RETAINED
      messages.subList(0, drop).clear()
      notifyItemRangeRemoved(0, drop)
      notifyItemInserted(messages.size - 1)
      notifyItemRangeChanged(0, messages.size)
    } else {
      notifyItemInserted(messages.size - 1)
    }
  }

  companion object {
    const val TYPE_USER = 0
    private const val TYPE_ASSISTANT = 1
    private const val TYPE_CONTAINER = 2
    /**
     * The cap on messages kept after addMessage; older entries are removed first.
     */
    private const val MAX_RETAINED = 60
  }
}
