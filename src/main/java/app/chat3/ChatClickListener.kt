/*
 * Routes taps from several chat controls through one listener, choosing the behavior by the
 * integer type fixed at construction. Type 0 closes the activity, 1 toggles between stopping an
 * active session and sending, 2 toggles voice input with a microphone permission check, and any
 * other value retries the engine preload.
 */
package app.chat3

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import app.assistant.ChefEngine
import app.assistant.Failed
import app.pizza.json.RegexFinder
import com.torleria.nativeapp.ui.chat.ChatActivity

class ChatClickListener(val activity: ChatActivity, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> activity.finish()
            1 -> {
                val session = activity.activeSession
                // With an active session, the tap marks it closed and sets
                // ChefEngine.stopRequested. Otherwise it sends with a null argument.
                if (session != null) { session.closed = true; ChefEngine.stopRequested = true } else activity.sendMessage(null)
            }
            2 -> {
                if (activity.listening) activity.stopVoiceInput()
                else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) activity.startVoiceInput()
                else activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            else -> {
                val state = ChefEngine.state
                // Retries only from a Failed state whose code is not "unsupported". Other states
                // ignore the tap.
                if (state is Failed && state.code != "unsupported") {
                    ChefEngine.preload(activity, RegexFinder.languageCode(activity.currentLanguage()))
                }
            }
        }
    }
}
