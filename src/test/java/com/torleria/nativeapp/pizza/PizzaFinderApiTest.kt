/*
 * Checks how PizzaFinderApi sorts failed calls into ErrorKind values. It does this once through a
 * cities call on the app's HTTP client under the StubSession rule, and otherwise by calling
 * failure directly. The precedence under test is the Retry-After header over the body, and a body
 * code over the HTTP status.
 */
package com.torleria.nativeapp.pizza

import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.pizza.PizzaFinderApi.ErrorKind
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PizzaFinderApiTest {
    @get:Rule val stub = StubSession()
    private val api = PizzaFinderApi(ApiClient(RuntimeEnvironment.getApplication()).client, ApiClient.BASE)

    @Test
    fun failuresAreSortedByStatusAndBodyCode() {
        assertEquals(ErrorKind.NOT_FOUND, (api.cities("ZZ") as Result.Failure).kind)
        // The Retry-After header wins over the body; a body code wins over the status.
        val body = JSONObject("""{"error":"busy","retry_after":30,"fallback_url":"osm.example/search"}""")
        // retry_after 30 in the body loses to the header's 12. The busy code turns status 500 into
        // BUSY, and the fallback URL gains an https scheme.
        val busy = PizzaFinderApi.failure(500, body, "12")
        assertEquals(Triple(ErrorKind.BUSY, 12, "https://osm.example/search"), Triple(busy.kind, busy.retryAfterSeconds, busy.fallbackUrl))
        // With no body and a non-numeric header, status 400 alone decides, giving BAD_REQUEST.
        assertEquals(ErrorKind.BAD_REQUEST, PizzaFinderApi.failure(400, null, "soon").kind)
    }
}
