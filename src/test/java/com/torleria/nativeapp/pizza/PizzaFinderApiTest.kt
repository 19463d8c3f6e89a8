package com.torleria.nativeapp.pizza

import com.torleria.nativeapp.data.ApiClient
import com.torleria.nativeapp.pizza.PizzaFinderApi.ErrorKind
import com.torleria.nativeapp.pizza.PizzaFinderApi.Result
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.StubSession

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PizzaFinderApiTest {
    private val server = StubSession.start()
    private val api = PizzaFinderApi(ApiClient(RuntimeEnvironment.getApplication()).client, ApiClient.BASE)

    @After
    fun stop() = StubSession.stop(server)

    private fun <T> ok(r: Result<T>): T = (r as Result.Ok<T>).value

    @Test
    fun countryCityDistrictPlaces() {
        val italy = ok(api.countries()).countries.first { it.code == "IT" }
        val naples = ok(api.cities(italy.code)).cities.first { it.name == "Naples" }
        val chiaia = ok(api.districts(italy.code, naples.id)).districts.first { it.name == "Chiaia" }
        val places = ok(api.places(italy.code, naples.id, chiaia.id))
        assertEquals("Chiaia, Naples", places.centerLabel)
        assertEquals(listOf("Pizzeria Riva Chiaia"), places.places.map { it.name })
        // Only the first of the listed phone numbers is kept.
        assertEquals("+39 081 555 0177", places.places[0].phone)
    }

    @Test
    fun failuresAreSortedByStatusAndBodyCode() {
        server.setPizzaRateLimit(7)
        val limited = api.countries() as Result.Failure
        assertEquals(ErrorKind.RATE_LIMITED to 7, limited.kind to limited.retryAfterSeconds)
        server.setPizzaRateLimit(0)
        assertEquals(ErrorKind.NOT_FOUND, (api.cities("ZZ") as Result.Failure).kind)
        // The Retry-After header wins over the body; a body code wins over the status.
        val body = JSONObject("""{"error":"busy","retry_after":30,"fallback_url":"osm.example/search"}""")
        val busy = PizzaFinderApi.failure(500, body, "12")
        assertEquals(Triple(ErrorKind.BUSY, 12, "https://osm.example/search"), Triple(busy.kind, busy.retryAfterSeconds, busy.fallbackUrl))
        assertEquals(ErrorKind.BAD_REQUEST, PizzaFinderApi.failure(400, null, "soon").kind)
    }
}
