package stubs

import org.junit.rules.ExternalResource

/**
 * A JUnit rule (`@get:Rule val stub = StubSession()`): around each test it starts the stub server and
 * points the app at it (system property mrc.server), then undoes both.
 */
class StubSession : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }
    }

    override fun after() {
        System.clearProperty("mrc.server")
        server.close()
    }
}
