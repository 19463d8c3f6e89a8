package startup

import com.torleria.nativeapp.MrcApp
import kotlinx.coroutines.CoroutineScope

/** Warms up the corpus, the search index and the responder's knowledge base. */
class WarmUpTask(private val app: MrcApp) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        app.warmUp()
    }
}
