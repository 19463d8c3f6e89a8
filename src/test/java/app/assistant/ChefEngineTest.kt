/*
 * Tests ChefEngine's bundled release under Robolectric. Before each test, English is preloaded,
 * the test waits for the state to leave BusyState and asserts Ready. ask blocks the worker on a
 * latch, queues generate, runs an optional hook, then opens the latch. It polls until the
 * collector holds a reply or a failure. The tests cover a library reply with sources, a stopped
 * request, a tool-call round trip, and Spanish chosen from a regional locale.
 */
package app.assistant

import android.app.Application
import com.google.gson.JsonObject
import com.torleria.nativeapp.ml.brain.ChefKnowledge
import com.torleria.nativeapp.ml.brain.MemoryTasteStore
import com.torleria.nativeapp.ml.brain.TasteModel
import com.torleria.nativeapp.ui.FromDashboard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch

/** The release loads from the assets and replies stream through the royalchef stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChefEngineTest {
    /**
     * Records each callback: streamed pieces in order, the latest sources and reply, and any
     * failure code.
     */
    private class Collector : EvalCallback {
        val text = StringBuilder()
        var sources: List<Source> = emptyList()
        var reply: Reply? = null
        var failure: String? = null
        override fun onText(code: String) { text.append(code) }
        override fun onResult(reply: Reply) { this.reply = reply }
        override fun onSources(sources: List<Source>) { this.sources = sources }
        override fun handleFailure(code: String) { failure = code }
    }

    @Before
    fun loadRelease() {
        ChefEngine.preload(RuntimeEnvironment.getApplication(), "en")
        // The state is compared by identity with BusyState.
        FromDashboard.until { ChefEngine.state !== BusyState }
        assertTrue(ChefEngine.state.toString(), ChefEngine.state is Ready)
    }

    private fun ask(language: String, vararg turns: ChefMessage, before: () -> Unit = {}): Collector {
        val collector = Collector()
        val gate = CountDownLatch(1)
        // This holds the worker on the latch so before() runs while the request is still waiting.
        // The stop test sets stopRequested this way.
        ChefEngine.worker.execute { gate.await() }
        ChefEngine.generate(turns.toList(), language, collector, true)
        before()
        gate.countDown()
        FromDashboard.until { collector.reply != null || collector.failure != null }
        return collector
    }

    @Test
    fun repliesFromTheLibraryWithSourcesAndStops() {
        val answer = ask("en", ChefMessage("user", "How long should I cook chicken?"))
        val reply = answer.reply!!
        assertEquals("end", reply.stats.finishReason)
        assertTrue(reply.text, reply.text.startsWith("[[Chicken as food]]\nChicken is the most common poultry."))
        // The streamed pieces joined together must equal the final text.
        assertEquals(reply.text, answer.text.toString())
        assertEquals("https://en.wikipedia.org/wiki/Chicken_as_food", answer.sources.first().url)
        // onSources and the reply must carry the same list.
        assertEquals(answer.sources, reply.sources)

        val stopped = ask("en", ChefMessage("user", "How long should I cook chicken?")) { ChefEngine.stopRequested = true }
        // A stop requested before the latch opens ends with finish reason "stop" and empty text.
        assertEquals("stop", stopped.reply!!.stats.finishReason)
        assertEquals("", stopped.reply!!.text)
    }

    @Test
    fun toolCallThenReplyFromItsResult() {
        // The user message is itself a tool-call string, and the first reply echoes it back as
        // toolCall.
        val call = "<tool_call>{\"name\":\"convert\",\"arguments\":{\"amount\":1,\"from\":\"cup\",\"to\":\"ml\"}}</tool_call>"
        val user = ChefMessage("user", call)
        val first = ask("en", user).reply!!
        assertEquals("tool", first.stats.finishReason)
        assertEquals(call, first.toolCall)
        val parsed = ChefMessage.parseToolCall(first.toolCall!!)!!
        // The arguments are translated through ChefLang before running the tool, as for a model's
        // call.
        val arguments = ChefLang.buildToolCall(parsed.get("name").asString, parsed.getAsJsonObject("arguments"), "en", call)
        val tools = ToolRunner(ChefKnowledge.build(emptyList(), emptyMap(), emptyMap(), TasteModel(MemoryTasteStore())), JsonObject(), emptyMap())
        val result = tools.runTool("convert", arguments.getAsJsonObject("arguments"), null, call)
        // The second turn replays the user message, the assistant's call and the tool result. The
        // reply must be exactly the converted line.
        val second = ask("en", user, ChefMessage("assistant", call), ChefMessage("tool", result.text)).reply!!
        assertEquals("1 cup = 237 ml", second.text)
    }

    @Test
    fun spanishLoadsItsLibraryAndPrompt() {
        val answer = ask("es_MX", ChefMessage("user", "¿A qué temperatura cocino el pollo?"))
        assertTrue(answer.reply!!.text, answer.reply!!.text.startsWith("[[Pollo (alimento)]]\nEl pollo"))
        assertEquals("https://es.wikipedia.org/wiki/Pollo_(alimento)", answer.sources.first().url)
        // "es_MX" is reduced to "es", which the engine then reports.
        assertEquals("es", ChefEngine.language)
    }
}
