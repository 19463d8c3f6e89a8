package startup

import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.LegacyQuarantine
import kotlinx.coroutines.CoroutineScope

/** App start: moves legacy unscoped user files into quarantine (once; later runs find nothing). */
class MaintenanceTask(private val app: MrcApp) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        LegacyQuarantine.runOnce(app.filesDir)
    }
}
