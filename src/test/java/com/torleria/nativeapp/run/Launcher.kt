package com.torleria.nativeapp.run

import org.junit.runner.JUnitCore
import stubs.StubServer
import kotlin.system.exitProcess

/**
 * The README's start command (`mvn -q test-compile exec:java@app`): starts the stub server, points the
 * app at it (system property mrc.server) and runs the app under Robolectric ([AppRun]). Where Robolectric's
 * native graphics load (x86-64), the window is also saved as target/app.png.
 */
object Launcher {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = StubServer.start()
        System.setProperty("mrc.server", server.baseUrl())
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        val arch = System.getProperty("os.arch").lowercase()
        if (arch == "amd64" || arch == "x86_64") System.setProperty("robolectric.graphicsMode", "NATIVE")
        println("stub server: " + server.baseUrl())
        val result = JUnitCore().run(AppRun::class.java)
        result.failures.forEach { println(it.trace) }
        server.close()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
