/*
 * Tests AuthApi.deleteAccount against the stub server and then a local server. Signing up alone
 * leaves no session, so the delete fails with a connection message. After a login, the delete
 * succeeds and reports how many saved recipes the account had. A loopback server then answers the
 * delete with a bare 429, which the call turns into a rate-limit message.
 */
package com.torleria.nativeapp.data

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DeleteAccountTest {
    @get:Rule val stub = StubSession()
    private val server get() = stub.server

    @Test
    fun deleteNeedsALoginThenDeletesAndNamesABareErrorCode() {
        val auth = AuthApi(ApiClient(RuntimeEnvironment.getApplication()))
        val signup = auth.fetchSignupForm()
        auth.fetchCaptchaSvg()
        // Each form fetch plus captcha fetch supplies the token, start time and captcha that the
        // stub expects for the next submit.
        assertTrue(auth.signup(signup.csrfToken, signup.formStartTime, "ana_cook", "ana@example.org", "Kitchen-Ready!9x", server.lastCaptcha()).success)
        // Signing up does not log in, so the delete cannot start a secure session.
        assertEquals("Could not start a secure session. Check your connection and try again.", auth.deleteAccount().message)

        val form = auth.fetchLoginForm()
        auth.fetchCaptchaSvg()
        assertTrue(auth.login(form.csrfToken, form.formStartTime, "ana_cook", "Kitchen-Ready!9x", server.lastCaptcha()).success)
        val deleted = auth.deleteAccount()
        assertEquals(true to "The account ana_cook and its 0 saved recipes were deleted.", deleted.success to deleted.message)

        // A server that answers the delete with a bare 429.
        val busy = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        busy.createContext("/") { ex ->
            val page = if (ex.requestURI.path == "/user/chat") "csrfToken: 'abc'".toByteArray() else ByteArray(0)
            // A length of -1 tells HttpServer that no body follows.
            ex.sendResponseHeaders(if (page.isEmpty()) 429 else 200, if (page.isEmpty()) -1 else page.size.toLong())
            ex.responseBody.use { it.write(page) }
        }
        busy.start()
        // The mrc.server property points the client's next calls at this server.
        System.setProperty("mrc.server", "http://127.0.0.1:${busy.address.port}")
        try {
            assertEquals("Too many attempts. Please try again later.", auth.deleteAccount().message)
        } finally {
            // Stops the server even when the assertion fails.
            busy.stop(0)
        }
    }
}
