package startup

import android.content.Context

/** The app's assistant handle, built once by [ServiceFactory] and handed out by MrcApp.getAssistant(). */
class AssistantService(val context: Context)
