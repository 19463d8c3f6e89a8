package startup

import com.torleria.nativeapp.MrcApp
import kotlinx.coroutines.CoroutineScope

/** App start: refreshes the corpus (ETag / disk cache) in the background. */
class CorpusPreloadTask(private val app: MrcApp) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        app.corpus.warmUp()
    }
}
