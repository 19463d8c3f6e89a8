package stubs

import org.junit.rules.ExternalResource

/**
 * Starts the stub server and points the app at it (system property mrc.server); [stop] undoes both.
 * As a JUnit rule (`@get:Rule val stub = StubSession()`) it does so around each test.
 */
class StubSession : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = start()
    }

    override fun after() = stop(server)

    companion object {
        fun start(): StubServer = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }

        fun stop(server: StubServer) {
            System.clearProperty("mrc.server")
            server.close()
        }
    }
}
