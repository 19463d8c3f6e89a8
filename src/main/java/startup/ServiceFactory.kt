/*
 * Each invoke builds a new service for kinds 2 to 8, reaching dependencies back through app.
 * ChatApi and CorpusRepository both take app.getApiClient(), and ChefResponder takes the two
 * search holders' values. Any other kind throws IllegalArgumentException.
 */
package startup

import app.kb.ChefResponder
import app.kb.KbSearcher
import app.kb.RecipeSearchIndex
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.CorpusRepository
import com.torleria.nativeapp.tools.FlavorEngine
import com.torleria.nativeapp.tools.SubstitutionEngine

/** Builds the app's lazily created services, one [kind] per holder of [MrcApp]. */
class ServiceFactory(private val app: MrcApp, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        2 -> ApiClient(app)
        3 -> ChatApi(app, app.getApiClient())
        4 -> CorpusRepository(app, app.getApiClient())
        5 -> AssistantService(app)
        6 -> ChefResponder(app.recipeSearchHolder.value as RecipeSearchIndex, app.kbSearcherHolder.value as KbSearcher)
        // The lambdas defer the corpus reads until the engine calls them.
        7 -> FlavorEngine { app.corpus.flavorDbSync() }
        8 -> SubstitutionEngine { app.corpus.subDbSync() }
        else -> throw IllegalArgumentException("service kind $kind")
    }
}
