/*
 * Implements a two-argument function whose behaviour is chosen by caseId, with target as the fixed
 * receiver. Each branch casts target, first and second to the types it needs, so a mismatch throws
 * ClassCastException. Case 0 formats a string resource. Case 1 shows a locked-plan dialog in a
 * chat screen when a reply covers fewer days than were asked for. Cases 2 and 3 find the next
 * delimiter at or after an index and return its position and length. Any other case checks a
 * coroutine context element against a flow collector's context. No state is kept between calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)

package app.reminder

import android.content.Context
import app.upgrade.UpgradeClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine

/**
 * caseId is fixed at construction and picks the branch on every call; any value other than 0 to 3
 * falls to the coroutine context check.
 */
class ArgFunction(val caseId: Int, val target: Any) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        when (caseId) {
            0 -> {
                val c = target as Context
                val resId = first as Int
                val args = second as Array<Any?>
                // The array is spread, so its items fill the resource's format arguments in order;
                // an empty array formats with no arguments.
                return c.getString(resId, *args)
            }
            1 -> {
                val activity = target as ChatActivity
                val messageIndex = first as Int
                val requestedDays = second as Int
                // messageIndex must be at least 1 so that the message before it exists. When it is 0 or
                // past the end, nothing happens.
                val aiMessage = activity.messages.getOrNull(messageIndex) ?: return Unit
                val prevMessage = activity.messages.getOrNull(messageIndex - 1) ?: return Unit

                // We only force this flow when the previous message was the user's ask.
                val userAsk = if (prevMessage.isUser) prevMessage else null
                // Returns Unit without a dialog when the previous message is not the user's, or
                // when its text is null.
                val askText = userAsk?.text?.trim() ?: return Unit

                val totalDays = aiMessage.deck.size
                // For example, requestedDays 7 and a deck of 3 shows the dialog with 3 in the
                // message, while requestedDays 3 or fewer shows nothing.
                if (requestedDays > totalDays) {
                    // Fewer days came back than were asked for: show the locked-plan dialog.
                    val featureId = "plan_week|${askText.lowercase()}".take(200)
                    activity.currentLanguage()
                    activity.progressDialog?.dismiss()

                    val title = activity.getString(R.string.plan_locked_title)
                    val message = activity.getString(R.string.plan_locked_message, totalDays)
                    // Reading featureUnlock throws if it has not been initialized yet.
                    activity.featureUnlock
                    val alertDialogBuilder = MaterialAlertDialogBuilder(activity)
                    alertDialogBuilder.setTitle(title)
                    alertDialogBuilder.setMessage(message)

                    alertDialogBuilder.setPositiveButton(2131820762, UpgradeClickListener(activity, 1))

                    // A null listener means the negative button only closes the dialog.
                    alertDialogBuilder.setNegativeButton(2131820757, null)

                    activity.progressDialog = alertDialogBuilder.show()
                }
                return Unit
            }
            2 -> {
                val cs = first as CharSequence
                val index = second as Int
                // Each delimiter here is a single char, so the match length is always 1; for
                // example, "a,b" with ',' from index 0 gives Pair(1, 1).
                val position = cs.indexOfAny(target as CharArray, index, false)
                return if (position >= 0) Pair(position, 1) else null
            }
            3 -> {
                val delimitersList = target as List<String>
                val cs = first as CharSequence
                val index = second as Int
                var result: Pair<Int, String>? = null
                // With exactly one delimiter, a plain indexOf search is enough.
                if (delimitersList.size == 1) {
                    val delimiter: String = delimitersList.single()
                    val foundAt = cs.indexOf(delimiter, index, false)
                    if (foundAt >= 0) {
                        result = Pair(foundAt, delimiter)
                    }
                } else {
                    // A negative index is clamped to 0, and the range runs to cs.length inclusive,
                    // so an empty delimiter can match at the very end.
                    val indices: IntProgression = index.coerceAtLeast(0)..cs.length
                    if (cs is String) {
                        for (position in indices) {
                            // At each position, the first delimiter in list order that matches
                            // wins; for "abc" with ["ab", "abc"], "ab" is chosen at position 0.
                            val match = delimitersList.firstOrNull { it.regionMatches(0, cs, position, it.length, false) }
                            if (match != null) {
                                result = Pair(position, match)
                                break
                            }
                        }
                    } else {
                        for (position in indices) {
                            val match = delimitersList.firstOrNull { it.regionMatches(0, cs, position, it.length, false) }
                            if (match != null) {
                                result = Pair(position, match)
                                break
                            }
                        }
                    }
                }
                // Turns the matched string into its length; for example, "x::y" with [":", "::"]
                // from 0 gives Pair(1, 1).
                return if (result != null) Pair(result.first, result.second.length) else null
            }
            else -> {
                val flow = target as SafeCollector<*>
                // Returns value plus one for an element that matches flow.collectContext's entry under the same
                // key, and Int.MIN_VALUE for one that differs.
                var value = first as Int
                val element = second as CoroutineContext.Element
                val key = element.key
                val contextValue = flow.collectContext[key]
                // Job elements get the parent walk below, and every other key is compared by
                // identity.
                if (key === Job) {
                    val job = contextValue as Job?
                    var context: Job? = element as Job
                    var scopedCoroutine: Job? = null
                    // Walk up through scope coroutines to the job that actually emits.
                    while (context != null) {
                        // Climbs through each ScopeCoroutine's parent and stops at the expected job or at
                        // the first context that is not a ScopeCoroutine.
                        if (context === job || context !is ScopeCoroutine<*>) {
                            scopedCoroutine = context
                            break
                        }
                        context = context.parent
                    }
                    // Throws when the walk stops at any job other than the expected one, including
                    // when exactly one of the two is null.
                    if (scopedCoroutine !== job) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                                    + scopedCoroutine + ", expected child of " + job
                                    + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                                .toString()
                        )
                    }
                    // With no job in flow.collectContext, the count is left unchanged.
                    if (job != null) {
                        value++
                    }
                } else if (element !== contextValue) {
                    value = Int.MIN_VALUE
                } else {
                    value++
                }
                return value
            }
        }
    }
}
