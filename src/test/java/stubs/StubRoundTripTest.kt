package stubs

import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.CaptchaRenderer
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
    private val server = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }

    @After
    fun stop() {
        System.clearProperty("mrc.server")
        server.close()
    }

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
}
