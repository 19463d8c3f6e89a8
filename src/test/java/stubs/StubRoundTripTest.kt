package stubs

import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.CaptchaRenderer
import com.torleria.nativeapp.data.CorpusRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StubRoundTripTest {
    private val server = StubSession.start()

    @After
    fun stop() = StubSession.stop(server)

    @Test
    fun loginFormCaptchaAndItsCheckGoThroughTheAppsAuthApi() {
        val auth = AuthApi(ApiClient(RuntimeEnvironment.getApplication()))
        val form = auth.fetchLoginForm()
        assertTrue(form.isReady)
        assertEquals(450, CaptchaRenderer.render(auth.fetchCaptchaSvg()!!)!!.width)
        // The captcha passes, so the flash error read back from /login is about the unknown account.
        val result = auth.login(form.csrfToken, form.formStartTime, "nobody", "Secret-Pass-1", server.lastCaptcha())
        assertEquals("Invalid username or password.", result.message)
    }

    @Test
    fun corpusLoadsThenRevalidatesByEtag() {
        val app = RuntimeEnvironment.getApplication()
        CorpusRepository(app, ApiClient(app)).warmUp()
        val again = CorpusRepository(app, ApiClient(app))
        again.warmUp()
        // The second run sends the saved ETags, gets 304 for all six and parses the disk copies.
        assertEquals(6, server.log().count { it.startsWith("GET /api/corpus/") && it.endsWith(" 304") })
        assertEquals(again.recipes!!.size, again.recipeIndex!!.recipeCount)
        assertTrue(again.subDb!!.getValue("butter").substitutes.isNotEmpty())
    }
}
