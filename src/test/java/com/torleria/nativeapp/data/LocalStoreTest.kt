/*
 * Runs LocalStore and LocalIdentityScope under Robolectric against the app's files directory. The
 * first test shows that saved recipes are kept per scope string. Saving an id again moves it to
 * the front without a duplicate, and toggling a saved recipe removes it. The second test shows
 * that the scope stays guest until both the session's login flag and a PHPSESSID cookie exist.
 * After that the scope becomes a per-user value that changes with the user.
 */
package com.torleria.nativeapp.data

import android.content.Context
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LocalStoreTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun savedRecipesStayInTheirScopeNewestFirstWithoutRepeats() {
        val guest = LocalStore(ctx, "guest")
        guest.saveRecipe(Recipe(id = "r1", title = "One"))
        guest.saveRecipe(Recipe(id = "r2", title = "Two"))
        guest.saveRecipe(Recipe(id = "r1", title = "One"))
        // A fresh LocalStore on the same scope reads the list back from its file, so this checks
        // persistence as well as order. r1, saved last, comes first.
        assertEquals(listOf("r1", "r2"), LocalStore(ctx, "guest").loadSavedRecipes().map { it.id })
        guest.toggleRecipeSaved(Recipe(id = "r2"))
        assertEquals(listOf("r1"), guest.loadSavedRecipes().map { it.id })
        // Another scope, the old unscoped file and a null scope see none of it.
        File(ctx.filesDir, "local/saved_recipes.json").writeText("""[{"id":"old"}]""")
        assertTrue(LocalStore(ctx, "user-1").loadSavedRecipes().isEmpty())
        // A null scope accepts the save call, but the recipe never reads back as saved.
        LocalStore(ctx, null).saveRecipe(Recipe(id = "r9"))
        assertFalse(LocalStore(ctx, null).isRecipeSaved("r9"))
        // Unreadable JSON in the scope's own file loads as an empty list rather than throwing.
        File(ctx.filesDir, "local/guest/saved_recipes.json").writeText("{broken")
        assertTrue(guest.loadSavedRecipes().isEmpty())
    }

    @Test
    fun scopeIsGuestUntilASessionHoldsAUser() {
        val session = SessionManager(ctx)
        val jar = PersistentCookieJar(ctx)
        assertEquals("guest", LocalIdentityScope.resolve(session, jar))
        session.saveSession("ana")
        // The login flag alone is not a session: the PHPSESSID cookie must be there too.
        assertEquals("guest", LocalIdentityScope.resolve(session, jar))
        val url = "https://app.example/".toHttpUrl()
        // Max-Age keeps the cookie unexpired for the length of the test, so the jar holds it when
        // the scope is resolved.
        jar.saveFromResponse(url, listOf(Cookie.parse(url, "PHPSESSID=abc; Max-Age=3600")!!))
        val ana = LocalIdentityScope.resolve(session, jar)!!
        session.saveSession("ben")
        val ben = LocalIdentityScope.resolve(session, jar)!!
        assertTrue(ana.startsWith("user-"))
        // Different session users give different scopes. shouldDiscard reports true only when the
        // scope changed, so data stays while the scope is unchanged.
        assertNotEquals(ana, ben)
        assertTrue(LocalIdentityScope.shouldDiscard(ana, ben))
        assertFalse(LocalIdentityScope.shouldDiscard(ben, ben))
    }
}
