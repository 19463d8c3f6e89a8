package app.chat3

import app.assistant.ToolRunner
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the chef tool runner from the engine catalogue and the sub-db, then hands it to the activity on the main thread. */
suspend fun loadChefTools(activity: ChatActivity) {
    // Any exception while building the runner is logged and yields null, so the activity gets null
    // instead of a crash.
    val tools = runCatching {
        val catalog = activity.app.getChefBrain()?.kb
        val raw = activity.app.corpus.subDbRawSync()
        // A missing catalog or sub-db also yields null.
        if (catalog != null && raw != null) ToolRunner(catalog, raw, ChatActivity.loadSubAliases(activity)) else null
    }.getOrElse {
        activity.app.logCrash("chef-tools", it)
        null
    }
    // toolRunner is only assigned on the main thread.
    withContext(Dispatchers.Main) {
        activity.toolRunner = tools
    }
}
