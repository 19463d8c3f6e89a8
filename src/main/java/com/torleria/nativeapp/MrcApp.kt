/*
 * Application object that owns shared services and caches. It keeps lazily created holders, which
 * the accessors cast to ApiClient, ChatApi, CorpusRepository, AssistantService, RecipeSearchIndex
 * and ChefResponder, along with a background coroutine scope and caches for the kitchen catalog
 * and chef planner. onCreate installs crash handling and launches corpus preload and maintenance
 * tasks. warmUp loads the corpus index and recipes into the search index and wires the responder's
 * intent engine. getKitchenCatalog and getChefBrain rebuild their cached objects only when the
 * corpus supplies a new list or catalog instance.
 */
package com.torleria.nativeapp

import android.app.Application
import android.os.SystemClock
import android.util.Log
import app.kb.ChefResponder
import app.kb.RecipeSearchIndex
import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.data.ChatApi
import com.torleria.nativeapp.data.CorpusRepository
import com.torleria.nativeapp.data.FlavorDbEntry
import com.torleria.nativeapp.data.KitchenCatalog
import com.torleria.nativeapp.data.Recipe
import com.torleria.nativeapp.data.RecipeIndex
import com.torleria.nativeapp.data.SubDbEntry
import com.torleria.nativeapp.ml.brain.ChefKnowledge
import com.torleria.nativeapp.ml.brain.ChefPlanner
import com.torleria.nativeapp.ml.brain.PrefsTasteStore
import com.torleria.nativeapp.ml.brain.TasteModel
import com.torleria.nativeapp.ml.brain.TasteStore
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import startup.ActivityTracker
import startup.AssistantService
import startup.CorpusPreloadTask
import startup.CrashHandler
import startup.IndexFactory
import startup.MaintenanceTask
import startup.ServiceFactory

class MrcApp : Application() {
    /**
     * Each holder's value is typed Any and is cast in its accessor, so a factory that returns the
     * wrong type fails with ClassCastException when the value is read.
     */
    @JvmField
    val apiClientHolder: Lazy<Any> = lazy(ServiceFactory(this, 2))

    @JvmField
    val chatApiHolder: Lazy<Any> = lazy(ServiceFactory(this, 3))

    @JvmField
    val corpusHolder: Lazy<Any> = lazy(ServiceFactory(this, 4))

    @JvmField
    val assistantHolder: Lazy<Any> = lazy(ServiceFactory(this, 5))

    /**
     * SupervisorJob stops one failing launched task from cancelling the others, and
     * Dispatchers.Default runs them off the main thread.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmField
    val recipeSearchHolder: Lazy<Any> = lazy(IndexFactory(0))

    @JvmField
    val kbSearcherHolder: Lazy<Any> = lazy(IndexFactory(1))

    @JvmField
    val chefResponderHolder: Lazy<Any> = lazy(ServiceFactory(this, 6))

    @JvmField
    val flavorEngineHolder: Lazy<Any> = lazy(ServiceFactory(this, 7))

    @JvmField
    val substitutionEngineHolder: Lazy<Any> = lazy(ServiceFactory(this, 8))

    /**
     * Guards the rebuilding of cachedCatalog/cachedRecipes and brain/brainCatalog. warmUp locks on
     * the application instance instead.
     */
    @JvmField
    val lock: Any = Any()

    val tasteStore: TasteStore by lazy { PrefsTasteStore(this) }

    /**
     * These fields are volatile so that the unlocked fast-path reads in warmUp, getKitchenCatalog
     * and getChefBrain see values written under the locks.
     */
    @Volatile
    @JvmField
    var warmedUp: Boolean = false

    /**
     * This is the exact list instance cachedCatalog was built from, compared by identity rather
     * than content.
     */
    @Volatile
    @JvmField
    var cachedRecipes: List<Recipe>? = null

    @Volatile
    @JvmField
    var cachedCatalog: KitchenCatalog? = null

    /**
     * Records which catalog instance brain was built from, so a new catalog forces a new planner.
     */
    @Volatile
    @JvmField
    var brainCatalog: KitchenCatalog? = null

    @Volatile
    @JvmField
    var brain: ChefPlanner? = null

    // Rebuilds the catalog only when the corpus hands out a different recipe list instance.
    fun getKitchenCatalog(): KitchenCatalog? {
        val recipes: List<Recipe> = this.corpus.recipesSync()
        // An empty corpus result never triggers a build. It returns whatever catalog was cached
        // before, possibly null.
        if (recipes.isEmpty()) {
            return cachedCatalog
        }
        val cachedList: List<Recipe>? = cachedRecipes
        val cached: KitchenCatalog? = cachedCatalog
        if (cached != null && cachedList === recipes) {
            return cached
        }
        // Rechecks under lock so that two threads seeing a stale cache build the catalog only
        // once. The second thread finds the new one and returns it.
        synchronized(lock) {
            val current: KitchenCatalog? = cachedCatalog
            if (current == null || cachedRecipes !== recipes) {
                val built: KitchenCatalog = KitchenCatalog.build(recipes)
                cachedCatalog = built
                cachedRecipes = recipes
                return built
            }
            return current
        }
    }

    fun getAssistant(): AssistantService {
        return assistantHolder.value as AssistantService
    }

    fun getApiClient(): ApiClient {
        return apiClientHolder.value as ApiClient
    }

    fun getChatApi(): ChatApi {
        return chatApiHolder.value as ChatApi
    }

    val corpus: CorpusRepository
        get() = corpusHolder.value as CorpusRepository

    fun warmUp() {
        if (warmedUp) {
            return
        }
        synchronized(this) {
            // Checked again inside the lock so that concurrent callers run the warm-up only once.
            if (!warmedUp) {
                // A failing corpus warm-up is ignored here. The null-index check below then
                // decides whether to go on.
                try {
                    this.corpus.warmUp()
                } catch (e: Throwable) {
                }

                // Returns without setting warmedUp when no index is available, so a later call
                // retries the whole sequence.
                val index: RecipeIndex = this.corpus.recipeIndex ?: return
                (recipeSearchHolder.value as RecipeSearchIndex).load(index)

                val recipes = this.corpus.recipes ?: emptyList()
                if (!recipes.isEmpty()) {
                    (recipeSearchHolder.value as RecipeSearchIndex).updateRecipes(recipes)
                }

                val responder: ChefResponder = chefResponderHolder.value as ChefResponder
                val kb = this.corpus.chefKb
                val reference = this.corpus.cookingReference
                val intentEngine = responder.intentEngine
                intentEngine.kb = kb
                intentEngine.reference = reference
                // Set last, so the flag becomes true only after every step above has completed. An
                // exception from any of them leaves it false.
                warmedUp = true
            }
        }
    }

    fun getChefBrain(): ChefPlanner? {
        val catalog: KitchenCatalog = getKitchenCatalog() ?: return null
        val current: ChefPlanner? = brain
        if (current != null && brainCatalog === catalog) {
            return current
        }
        synchronized(lock) {
            val locked: ChefPlanner? = brain
            // Rebuilds when no planner exists or the catalog instance has changed, for example
            // after getKitchenCatalog rebuilt from a new recipe list.
            if (locked == null || brainCatalog !== catalog) {
                var built: ChefPlanner? = null
                try {
                    val startedAt: Long = SystemClock.elapsedRealtime()
                    val catalogRecipes: List<CatalogRecipe> = catalog.recipes
                    val subDb: Map<String, SubDbEntry> = this.corpus.subDbSync()
                    val flavorDb: Map<String, FlavorDbEntry> = this.corpus.flavorDbSync()
                    val recipeCatalog = ChefKnowledge.build(catalogRecipes, subDb, flavorDb, TasteModel(this.tasteStore))
                    Log.i("MrcBrain", "chef brain built: " + catalog.size + " recipes in " + (SystemClock.elapsedRealtime() - startedAt) + " ms")
                    val engine = ChefPlanner(recipeCatalog)
                    brain = engine
                    brainCatalog = catalog
                    built = engine
                } catch (e: Throwable) {
                    logCrash("brain-build", e)
                }
                return built
            }
            return locked
        }
    }

    /**
     * Writes the tag, the thread name and the stack trace to mrc-crash.log. Any failure while
     * writing is swallowed, so callers already handling an error never get a second exception.
     */
    fun logCrash(tag: String, throwable: Throwable) {
        try {
            // Prefers the external app files directory and falls back to internal storage when
            // that is unavailable.
            val root: File = getExternalFilesDir(null) ?: filesDir
            val file = File(root, "mrc-crash.log")
            // FileOutputStream without append truncates the file, so only the most recently logged
            // error is kept.
            PrintWriter(
                BufferedWriter(
                    OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8),
                    8192,
                ),
            ).use { writer ->
                writer.println("tag=" + tag)
                writer.println("Thread: " + Thread.currentThread().name)
                throwable.printStackTrace(writer)
            }
        } catch (ignored: Throwable) {
        }
    }

    override fun onCreate() {
        super.onCreate()
        val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
        // The previous default handler is handed to CrashHandler rather than dropped.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, previous))
        // Shared with ActivityTracker, starting as false.
        val opened = AtomicBoolean(false)
        registerActivityLifecycleCallbacks(ActivityTracker(opened, this))

        val appScope: CoroutineScope = scope
        // Preload and maintenance run concurrently on the background scope, with no ordering
        // between them.
        appScope.launch(block = CorpusPreloadTask(this))
        appScope.launch(block = MaintenanceTask(this))
    }

    companion object {
        @JvmField
        val FLAG_NONE: Int = 0
    }
}
