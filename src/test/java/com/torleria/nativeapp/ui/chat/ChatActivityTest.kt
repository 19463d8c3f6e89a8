/*
 * Runs the chat screen under Robolectric against the StubSession server and ChefEngine, covering
 * each route a message can be answered by. The helpers share one pattern: put text in the
 * composer, click send, poll until the activity's sending flag drops, then read the newest entry
 * in messages and check its source, tag, text, deck or planLock. ChefEngine state lives outside
 * the activity, so tests steer it directly: setting IdleState and blocking ChefEngine.worker with
 * a CountDownLatch keeps the model from answering, while preload until Ready lets model answers
 * and tool calls through. Each latch is counted down later in the same test, which frees the
 * worker.
 */
package com.torleria.nativeapp.ui.chat

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.assistant.BusyState
import app.assistant.ChefEngine
import app.assistant.Failed
import app.assistant.IdleState
import app.assistant.Ready
import app.chat3.ChatMessage
import app.chat3.MessageViewHolder
import app.kb.ChefResponder
import app.recipe.ChatMode
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.FromDashboard
import com.torleria.nativeapp.ui.FromDashboard.until
import com.torleria.nativeapp.ui.PremiumActivity
import com.torleria.nativeapp.ui.sha256Hex
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.StubSession
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** The chat answers through the brain, the mode lane, the keyword responder and the on-device chef. */
@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    @get:Rule val stub = StubSession()
    /**
     * A getter, so the server is read from the rule each time it is used.
     */
    private val server get() = stub.server

    /** Waits for the chat's start work (history, warm-up, tools). */
    private fun ChatActivity.ready() = apply { until { toolRunner != null } }

    /**
     * The app is warmed up before the activity is built, and ready waits for toolRunner, so
     * callers can send straight away.
     */
    private fun open(): ChatActivity {
        (RuntimeEnvironment.getApplication() as MrcApp).warmUp()
        return Robolectric.buildActivity(ChatActivity::class.java).setup().get().ready()
    }

    /** Sends [text]; a model that is still loading is waited for until the chat gives up on it. */
    private fun ChatActivity.ask(text: String): ChatMessage {
        binding.composer.setText(text)
        binding.sendButton.performClick()
        until {
            // On each poll where the engine is busy, the paused main looper's clock is moved on 21
            // seconds, running any delayed task due in that window; when the engine is not busy
            // the loop only waits for sending to clear.
            if (ChefEngine.state is BusyState) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
            !sending
        }
        // Once sending is false the answer has been appended, so the newest message is the reply.
        return messages.last()
    }

    /** The last reply as the list shows it. */
    private fun ChatActivity.bubble(): MessageViewHolder {
        val list = binding.messagesList
        list.scrollToPosition(messages.size - 1)
        // A tall exact measure and layout gives the RecyclerView room to bind the last row after
        // the scroll; without a bound row findViewHolderForAdapterPosition returns null and the
        // cast fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list.findViewHolderForAdapterPosition(messages.size - 1) as MessageViewHolder
    }

    /**
     * card and why read the title and reason text of the ith recipe card in a reply bubble.
     */
    private fun MessageViewHolder.card(i: Int) = recipes.getChildAt(i).findViewById<TextView>(R.id.title).text.toString()
    private fun MessageViewHolder.why(i: Int) = recipes.getChildAt(i).findViewById<TextView>(R.id.why).text.toString()

    /** Taps the [i]th follow-up of the last reply and returns the answer. */
    private fun ChatActivity.tap(i: Int): ChatMessage {
        // Unlike ask, this waits only for sending to clear and does not move the looper clock.
        bubble().hints.getChildAt(i).performClick()
        until { !sending }
        return messages.last()
    }

    @Test
    fun brainModesAndResponderAnswerAndTheHistoryComesBack() {
        // The model stays loading, so what the brain passes on goes to the keyword responder.
        ChefEngine.state = IdleState
        val gate = CountDownLatch(1)
        // The latch task holds ChefEngine.worker until the count-down at the end, so work queued
        // behind it waits for the whole test.
        ChefEngine.worker.execute { gate.await() }
        // From the Dashboard's first suggestion to its recipe, whose "ask chef" opens the chat with a prompt waiting.
        val dash = FromDashboard.dashboard()
        // The Dashboard's suggestions load asynchronously, so the first row is tapped only after
        // it exists.
        until { dash.binding.recipeList.childCount > 0 }
        val detail = FromDashboard.open(dash, dash.binding.recipeList.getChildAt(0), RecipeDetailActivity::class.java)
        // The primary button is tapped only once it has a click listener.
        until { detail.binding.primaryButton.hasOnClickListeners() }
        val chat = FromDashboard.open(detail, detail.binding.primaryButton, ChatActivity::class.java).ready()
        assertEquals("Help me cook ${detail.catalogRecipe!!.displayTitle}", chat.binding.composer.text.toString())
        // The starter's plate has a non-zero height, so the starter row is laid out when the chat
        // opens.
        assertTrue(chat.binding.starters.getChildAt(0).findViewById<View>(R.id.starterPlate).height > 0)
        chat.binding.composer.setText("  ")
        chat.binding.sendButton.performClick()
        // A message of only spaces adds nothing and leaves sending false.
        assertTrue(chat.messages.isEmpty() && !chat.sending)

        val deck = chat.ask("quick italian pasta with garlic")
        assertEquals("brain", deck.source)
        var bubble = chat.bubble()
        assertEquals(2, bubble.recipes.childCount)
        assertEquals("Spaghetti Aglio e Olio", bubble.card(0))
        assertTrue(bubble.recipes.getChildAt(0).findViewById<View>(R.id.plate).height > 0)
        // Garlic, named in the message, counts as on hand: 1 of the recipe's 4 ingredients, with
        // the other three listed as needed.
        assertEquals("You have 1 of its 4 ingredients · need spaghetti, chili flakes, parsley", bubble.why(0))
        assertEquals(listOf("Even quicker", "Make it vegetarian", "Spicier", "More like #1", "Compare these"),
            (0 until bubble.hints.childCount).map { (bubble.hints.getChildAt(it) as TextView).text.toString() })
        val quicker = chat.tap(0)
        assertTrue(quicker.text, quicker.text.startsWith("Spaghetti Aglio e Olio is already about as quick as my library gets"))
        // "Even quicker" on the first card answers that it is already about as quick as the
        // library gets and offers one other recipe.
        assertEquals(listOf("chana-masala"), quicker.deck.map { it.uid })

        // Three ingredients on hand, then only vegetarian: the chicken curry goes.
        val pantry = chat.ask("what can I make with butter, tomato and onion")
        // The three named ingredients are joined with " + " in the headline, and the deck still
        // holds a chicken recipe before the vegetarian filter.
        assertEquals("6 ways to cook with butter + tomato + onion.", pantry.text)
        assertTrue(pantry.deck.any { it.uid == "chicken-tikka-masala" })
        // The second follow-up is sent as the user's words "only vegetarian", so that text sits
        // just before the reply, and every card left carries the vegetarian tag in the kitchen
        // catalog.
        val veg = chat.tap(1)
        assertEquals("only vegetarian", chat.messages[chat.messages.size - 2].text)
        assertEquals("brain", veg.source)
        val catalog = chat.app.getKitchenCatalog()!!
        assertTrue(veg.deck.isNotEmpty() && veg.deck.all { "vegetarian" in catalog[it.uid]!!.recipe.tags!! })
        assertEquals("Shakshuka", chat.bubble().card(0))

        // The swap and portion chips work on that first card.
        chat.binding.chipSwap.performClick()
        val swap = chat.ask("no eggs")
        assertTrue(swap.text, swap.text.startsWith("**eggs — best local substitutes**") && "flax egg" in swap.text)
        chat.binding.chipPortion.performClick()
        val scaled = chat.ask("for 6 people")
        assertTrue(scaled.text, scaled.text.startsWith("**Shakshuka — scaled for 6 servings**"))
        // After both lanes have answered, chatMode reads CHEF.
        assertEquals(ChatMode.CHEF, chat.chatMode)
        // The Fix lane hands this on: the responder answers the user's words, not the lane's JSON (Shakshuka's title).
        chat.binding.chipFix.performClick()
        val fix = chat.ask("it tastes kind of weird")
        // The expected text comes from calling the app's ChefResponder directly with the same
        // words, so the two must match exactly.
        assertEquals((chat.app.chefResponderHolder.value as ChefResponder).reply("it tastes kind of weird").text, fix.text)

        assertEquals("1 cup = 16 tablespoons = 48 teaspoons (about 240 ml).", chat.ask("how many tablespoons in a cup").text)

        val kb = chat.ask("how much salt in pasta water")
        assertEquals("Use about 10 g of salt per litre of water - the water should taste like a mild broth.", kb.text)
        // chat_tag_local is the tag this responder answer carries.
        assertEquals(chat.getString(R.string.chat_tag_local), kb.tag)
        chat.ask("what is miso soup?")
        bubble = chat.bubble()
        assertEquals(4, bubble.recipes.childCount)
        assertEquals("Miso Soup", bubble.card(0))

        // A plan longer than the free plan shows three days; the lock opens the Premium dialog.
        val plan = chat.ask("plan 5 dinners")
        // Five dinners asked for, three kept in the deck; the bubble holds six children, and the
        // sixth, at index 5, carries the cashout button that opens the locked-plan dialog.
        assertEquals(3, plan.deck.size)
        bubble = chat.bubble()
        assertEquals(3 + 2 + 1, bubble.recipes.childCount)
        bubble.recipes.getChildAt(5).findViewById<View>(R.id.buttonCashout).performClick()
        assertEquals(chat.getString(R.string.plan_locked_title),
            chat.progressDialog!!.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        val shown = chat.messages.map { it.text }
        // A second chat opened in the same app reloads the history: the same texts, the first
        // reply's deck at index 1 after the user's message at 0, and the plan's lock on the last
        // message.
        val again = open()
        until { again.messages.size == shown.size }
        assertEquals(shown, again.messages.map { it.text })
        assertEquals(deck.deck, again.messages[1].deck)
        assertEquals(plan.planLock, again.messages.last().planLock)
        // Releases the worker blocked since the start of the test.
        gate.countDown()
    }

    @Test
    fun onDeviceChefCitesRunsToolsAnswersInTheAskedLanguageAndStops() {
        ChefEngine.preload(RuntimeEnvironment.getApplication(), "en")
        // !== compares against the BusyState object itself; the wait ends on any other state, and
        // Ready is then required.
        until { ChefEngine.state !== BusyState }
        assertTrue(ChefEngine.state is Ready)
        val chat = open()

        val cited = chat.ask("How long should I cook chicken?")
        assertEquals("model", cited.source)
        // A model answer starts with a Markdown link to the cited Wikipedia article, and the
        // bubble lists that source and shows the report button.
        assertTrue(cited.text, cited.text.startsWith("[Chicken as food](https://en.wikipedia.org/wiki/Chicken_as_food)\nChicken is"))
        val bubble = chat.bubble()
        assertEquals("Sources: Wikipedia: Chicken as food", bubble.sources.text.toString())
        assertEquals(View.VISIBLE, bubble.report.visibility)
        bubble.report.performClick()
        // The looper is idled so the report dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(chat.getString(R.string.report_dialog_title), report.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { server.reports().isNotEmpty() }
        // The report carries content_hash, the sha256Hex of the reply text exactly as shown.
        assertEquals(sha256Hex(cited.text), server.reports().single().getString("content_hash"))

        // A raw tool_call sent as the message runs the timer tool; 10 minutes becomes "Rice: 10
        // min", and the button starts SET_TIMER with a LENGTH of 600, that is 10 × 60 seconds.
        val timer = chat.ask("<tool_call>{\"name\":\"timer\",\"arguments\":{\"minutes\":10,\"label\":\"Rice\"}}</tool_call>")
        assertEquals("Rice: 10 min", timer.text)
        chat.bubble().cta.performClick()
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals("android.intent.action.SET_TIMER", intent.action)
        assertEquals(600, intent.getIntExtra("android.intent.extra.alarm.LENGTH", 0))

        val spanish = chat.ask("¿A qué temperatura cocino el pollo?")
        // A Spanish question is answered with a link to the Spanish Wikipedia article.
        assertTrue(spanish.text, spanish.text.startsWith("[Pollo (alimento)](https://es.wikipedia.org/wiki/Pollo_%28alimento%29)"))

        val gate = CountDownLatch(1)
        // The worker is blocked so the request stays open: the wait for activeSession confirms it
        // started, the second click on send stops it, and only then is the worker released,
        // leaving the last message marked stopped.
        ChefEngine.worker.execute { gate.await() }
        chat.binding.composer.setText("How long should I cook chicken?")
        chat.binding.sendButton.performClick()
        until { chat.activeSession != null }
        chat.binding.sendButton.performClick()
        gate.countDown()
        until { !chat.sending }
        assertTrue(chat.messages.last().stopped)
    }

    @Test
    fun usedUpFreeChatsShowTheQuotaDialogThatLeadsToPremium() {
        // The quota the last /api/chat/bootstrap cached: every free chat is used.
        RuntimeEnvironment.getApplication().getSharedPreferences("mrc_chat_api", 0).edit()
            .putString("quota", """{"used":15,"limit":15,"remaining":0}""").commit()
        val chat = open()
        chat.binding.composer.setText("what is miso soup?")
        chat.binding.sendButton.performClick()
        // With no free chats left, send adds no message and leaves sending false; only the quota
        // dialog appears.
        assertTrue(chat.messages.isEmpty() && !chat.sending)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(chat.getString(R.string.quota_free_no_ad_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The neutral button leads to PremiumActivity once the looper has run.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PremiumActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }

    /** Instrumented, RoyalChefNative loads no library and its native gate says no, as on a device without a usable one. */
    @Test @Config(instrumentedPackages = ["com.torleria.nativeapp.ml.chef"])
    fun anUnsupportedLibraryLeavesTheChatToTheKeywordResponder() {
        val chat = open()
        // ChefEngine reports Failed("unsupported"), the status text says so and cannot be tapped,
        // and a question still gets the keyword responder's local tag.
        assertEquals(Failed("unsupported"), ChefEngine.state)
        assertEquals(chat.getString(R.string.chef_status_unsupported), chat.binding.statusText.text.toString())
        assertFalse(chat.binding.statusText.isClickable)
        val reply = chat.ask("how much salt in pasta water")
        assertEquals(chat.getString(R.string.chat_tag_local), reply.tag)
    }
}
