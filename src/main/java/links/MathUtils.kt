package links

import app.common.CharUtils
import app.dashboard.ChatPrompt
import app.dashboard.DefaultReflectionHandle
import app.dashboard.RecipeQuery
import app.dashboard.RecipeSlug
import app.dashboard.ReflectionMemberHandles
import com.torleria.nativeapp.ui.DeepLinkActivity

/** Resolves the app's web links (optionally under a language prefix such as /es/) to the screen they open. */
object MathUtils {
    /**
     * /recipes/<slug> a recipe; /recipes a recipe search for [askQuery]; /recipes/cuisine/<name> a cuisine;
     * /chat (or /user/chat) the chat, asking [askQuery]; /tools/converter|substitutes|flavor-pairing|recipe-cost;
     * /pizza (maker) and /pizza/finder; /premium; /login; /signup. Anything else opens the home screen.
     */
    fun resolveDeepLink(path: String?, askQuery: String?): CharUtils {
        var segments = path.orEmpty().split('/').filter { it.isNotEmpty() }
        if (segments.firstOrNull()?.lowercase() in DeepLinkActivity.nonEnglishLocales) segments = segments.drop(1)
        if (segments.firstOrNull() == "user") segments = segments.drop(1)
        val ask = askQuery?.trim()?.takeIf { it.isNotEmpty() }
        val second = segments.getOrNull(1)
        return when (segments.firstOrNull()) {
            "recipes" -> when {
                segments.size == 1 -> RecipeQuery(query = ask)
                segments.size == 3 && second == "cuisine" -> RecipeQuery(cuisine = segments[2])
                segments.size == 2 && DeepLinkActivity.slugPattern.matches(second!!) -> RecipeSlug(second)
                else -> DefaultReflectionHandle.instance
            }
            "chat" -> ChatPrompt(ask)
            "tools" -> when (second) {
                "converter" -> ReflectionMemberHandles.converter
                "substitutes" -> ReflectionMemberHandles.substitutes
                "flavor-pairing" -> ReflectionMemberHandles.flavorPairing
                "recipe-cost" -> ReflectionMemberHandles.recipeCost
                else -> DefaultReflectionHandle.instance
            }
            "pizza" -> if (second == "finder") ReflectionMemberHandles.pizzaFinder else ReflectionMemberHandles.pizzaMaker
            "premium" -> ReflectionMemberHandles.premium
            "login" -> ReflectionMemberHandles.login
            "signup" -> ReflectionMemberHandles.signup
            else -> DefaultReflectionHandle.instance
        }
    }
}
