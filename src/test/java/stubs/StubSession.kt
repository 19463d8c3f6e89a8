package stubs

/** Starts the stub server for a test class and points the app at it (system property mrc.server); [stop] undoes both. */
object StubSession {
    fun start(): StubServer = StubServer.start().also { System.setProperty("mrc.server", it.baseUrl()) }

    fun stop(server: StubServer) {
        System.clearProperty("mrc.server")
        server.close()
    }
}
