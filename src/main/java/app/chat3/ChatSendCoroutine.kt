/*
 * Works out which language the assistant should reply in for one typed message, gets a ChatEvent
 * for it, and hands that event to ChatSendCompletion on the main thread. invokeSuspend first
 * builds a Turn. It then calls ChatActivity.planReply outside CHEF mode, or resolveFollowUp in
 * CHEF mode with the history and context items. Any throwable becomes a notice reply, so a
 * ChatEvent always reaches the main thread. ChatSendCompletion receives requestKey as the value
 * for its currency check and the typed message as its text.
 */
package app.chat3

import app.assistant.ChefLang
import app.assistant.ReplyLanguage
import app.assistant.Turn
import app.chatevent.ChatEvent
import app.recipe.ChatMode
import app.recipe.ContextRecipe
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.chat.ChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Resolves the reply language, builds the chat request and hands the result to the main thread.
internal class ChatSendCoroutine(
    private val activity: ChatActivity,
    private val message: String,
    private val uiLanguage: String,
    private val locale: String?,
    private val localeOverride: String?,
    private val chatMode: ChatMode,
    private val profile: ContextRecipe,
    private val history: ArrayList<*>,
    private val contextItems: ArrayList<*>,
    private val maxItems: Int,
    private val requestId: Int,
    private val requestKey: String
) {
    suspend fun invokeSuspend() {
        // A non-null localeOverride skips detection entirely. The Turn then takes its language
        // from locale or uiLanguage.
        val isLanguageConfirmed = localeOverride != null
        ChefLang.loadResources(activity.getApplicationContext())
        var locale = locale
        val options: Turn
        if (isLanguageConfirmed) {
            if (locale != null) {
                // A locale outside coreLanguages is discarded, and the language is derived from
                // uiLanguage instead.
                if (!ChefLang.coreLanguages.contains(locale)) locale = null
                if (locale == null) locale = ChefLang.normalizeLanguage(uiLanguage)
            } else {
                locale = ChefLang.normalizeLanguage(uiLanguage)
            }
            // Confirmed path: the Turn always gets true, false and null after the language.
            // Example: locale null and uiLanguage normalizing to "en" gives Turn("en", true,
            // false, null).
            options = Turn(locale, true, false, null)
        } else {
            // detectedScript is the lang of a separate detectLanguage call. It drives the Turn's
            // fields at the end, apart from choice.
            val detectedScript = ChefLang.detectLanguage(message).lang
            val coreLanguages = ChefLang.coreLanguages
            val detection = ChefLang.detectLanguage(message)
            val confident = detection.confident
            var detectedLang = detection.lang
            val choice: ReplyLanguage
            // A core language is used directly when detection is confident or no locale is set. A
            // confident non-core language gets an English reply marked translated. Otherwise a
            // valid locale, or the language from uiLanguage, is used.
            if (detectedLang != null && detectedLang != "other" && coreLanguages.contains(detectedLang) &&
                (confident || locale == null || locale.length == 0)
            ) {
                choice = ReplyLanguage(detectedLang, detectedLang, false)
            } else if (detectedLang != null && confident && !coreLanguages.contains(detectedLang)) {
                if (detectedLang == "other") {
                    // A confident "other" that is not a core language falls back to the
                    // detection's script, or stays "other" when there is no script.
                    detectedLang = detection.script ?: "other"
                }
                choice = ReplyLanguage("en", detectedLang, true)
            } else {
                // In the fallback, a locale is kept only if it is a core language. detectedLang is
                // still passed as the second field and may be null.
                if (locale == null || !coreLanguages.contains(locale)) locale = null
                val lang = locale ?: ChefLang.normalizeLanguage(uiLanguage)
                choice = ReplyLanguage(lang, detectedLang, false)
            }
            // Example: detectedScript "en" gives "en", true, choice.translated, null. "es" gives
            // choice.lang, false, choice.translated, "es". null gives choice.lang, true,
            // choice.translated, null. Only "es" and "fr" reach the last argument.
            options = Turn(
                if (detectedScript == "en") "en" else choice.lang,
                detectedScript == null || detectedScript == "en",
                choice.translated,
                if (detectedScript == null || (detectedScript != "es" && detectedScript != "fr")) null else detectedScript
            )
        }
        var result: ChatEvent
        // Every Throwable from either call is caught here, including cancellation.
        try {
            result = if (chatMode != ChatMode.CHEF) ChatActivity.planReply(
                activity,
                chatMode,
                message,
                profile,
                options
            ) else ChatActivity.resolveFollowUp(
                activity, message, history, contextItems, isLanguageConfirmed, options, maxItems
            )
        } catch (th2: Throwable) {
            activity.app.logCrash("chat-send", th2)
            // The fallback is a planning-error notice. Its TurnRender flag is true only in CHEF
            // mode.
            result = ChatEvent.Reply(
                TurnRender(
                    ChatActivity.createNotice(activity.getString(R.string.chat_planning_error)),
                    chatMode == ChatMode.CHEF
                )
            )
        }
        // ChatSendCompletion changes activity state and the adapter, so it runs on
        // Dispatchers.Main after the work above.
        withContext(Dispatchers.Main) {
            ChatSendCompletion(activity, requestId, requestKey, options, result, chatMode, message).invoke()
        }
    }
}
