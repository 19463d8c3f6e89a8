/*
 * Routes an incoming link by handing the launching intent's URI path and its "ask" query parameter
 * to MathUtils.resolveDeepLink, then mapping the result to an activity intent, with the dashboard
 * as fallback. Typed results carry their values over as intent extras. The plain handles only pick
 * a screen. All of this happens inside onCreate, which starts either a synthesized back stack or
 * the single target and then finishes.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.torleria.nativeapp.ui.auth.LoginActivity
import com.torleria.nativeapp.ui.auth.SignupActivity
import com.torleria.nativeapp.ui.chat.ChatActivity
import com.torleria.nativeapp.ui.pizza.PizzaFinderActivity
import com.torleria.nativeapp.ui.pizza.PizzaMakerActivity
import com.torleria.nativeapp.ui.recipes.RecipesActivity
import com.torleria.nativeapp.ui.tools.ConverterActivity
import com.torleria.nativeapp.ui.tools.FlavorPairingActivity
import com.torleria.nativeapp.ui.tools.RecipeCostActivity
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import com.torleria.nativeapp.ui.tools.SubstitutionActivity
import links.MathUtils
import app.dashboard.AppLanguages
import app.dashboard.ChatPrompt
import app.dashboard.DefaultReflectionHandle
import app.dashboard.RecipeQuery
import app.dashboard.RecipeSlug
import app.dashboard.ReflectionMemberHandles

/**
 * Translates an incoming deep link into the matching in-app screen and
 * finishes immediately.
 */
class DeepLinkActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash screen before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // Null when the activity is started without a URI, so the path and the ask parameter both
        // reach the resolver as null.
        val data: Uri? = intent?.data
        val resolved = MathUtils.resolveDeepLink(
            path = data?.path,
            askQuery = data?.getQueryParameter("ask"),
        )

        // Used as an expression, this when maps every result of resolveDeepLink; the home handle
        // and anything not mapped here open the dashboard.
        val target = when (resolved) {
            is RecipeSlug -> Intent(this, RecipeDetailActivity::class.java)
                .putExtra("recipe_id", resolved.slug)

            is ChatPrompt -> Intent(this, ChatActivity::class.java)
                .apply {
                    // The extra is added only when a prompt exists, so ChatActivity sees it as
                    // absent rather than present and empty.
                    if (resolved.prompt != null) putExtra("prompt", resolved.prompt)
                }

            is RecipeQuery -> Intent(this, RecipesActivity::class.java)
                .apply {
                    // Cuisine and query are added independently, so a result may carry both,
                    // either one or neither.
                    resolved.cuisine?.let { putExtra("cuisine", it) }
                    resolved.query?.let { putExtra("query", it) }
                }

            // Handles are matched by equality after the three type checks, so only results that
            // are none of those types reach these branches.
            ReflectionMemberHandles.converter -> Intent(this, ConverterActivity::class.java)
            ReflectionMemberHandles.substitutes -> Intent(this, SubstitutionActivity::class.java)
            ReflectionMemberHandles.flavorPairing -> Intent(this, FlavorPairingActivity::class.java)
            ReflectionMemberHandles.recipeCost -> Intent(this, RecipeCostActivity::class.java)
            ReflectionMemberHandles.pizzaMaker -> Intent(this, PizzaMakerActivity::class.java)
            ReflectionMemberHandles.pizzaFinder -> Intent(this, PizzaFinderActivity::class.java)
            ReflectionMemberHandles.premium -> Intent(this, PremiumActivity::class.java)
            ReflectionMemberHandles.login -> Intent(this, LoginActivity::class.java)
            ReflectionMemberHandles.signup -> Intent(this, SignupActivity::class.java)
            else -> Intent(this, DashboardActivity::class.java)
        }

        // When this activity is the task root, put the dashboard beneath the
        // target so that going back lands there.
        if (isTaskRoot) {
            val stack = androidx.core.app.TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, DashboardActivity::class.java))
            // For a DefaultReflectionHandle result only the dashboard is started; every other
            // result gets its target pushed on top of it.
            if (resolved !is DefaultReflectionHandle) stack.addNextIntent(target)
            stack.startActivities()
        } else {
            startActivity(target)
        }
        // Finishing in onCreate keeps this routing screen out of the back stack in both branches.
        finish()
    }

    companion object {
        /**
         * Anchored at both ends: the whole string must be 1 to 120 lowercase letters, digits or
         * hyphens, so "margherita-2" matches while "Margherita" or an empty string does not.
         */
        val slugPattern = Regex("^[a-z0-9-]{1,120}$")

        // Normalized tags of the supported app languages, English excluded.
        val nonEnglishLocales: Set<String> = AppLanguages.SUPPORTED_LANGUAGES
            .mapNotNull { AppLanguages.normalizeLanguageTag(it.tag) }
            .filter { it != "en" }
            .toSet()
    }
}
