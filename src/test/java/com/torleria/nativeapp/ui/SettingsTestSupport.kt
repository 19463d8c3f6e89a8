package com.torleria.nativeapp.ui

import android.content.Context
import androidx.work.Clock
import androidx.work.Configuration
import androidx.work.RunnableScheduler
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.TestWorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.data.AuthApi
import com.torleria.nativeapp.data.SessionManager
import org.junit.Assert.assertTrue
import stubs.StubServer
import java.util.concurrent.Executor

/** Helpers of the settings, premium and reminder tests. */
object SettingsTestSupport {
    /** Signs up (once: a second sign-up of [user] is refused and ignored) and logs in [user] at the stub through the app's own client, then keeps the session as the login screen does. */
    fun signIn(app: MrcApp, server: StubServer, user: String = "ada", displayName: String = "Ada Lovelace") {
        val auth = AuthApi(app.getApiClient())
        var form = auth.fetchSignupForm()
        auth.fetchCaptchaSvg()
        auth.signup(form.csrfToken, form.formStartTime, user, "$user@example.com", "Secret-Pass-1", server.lastCaptcha())
        form = auth.fetchLoginForm()
        auth.fetchCaptchaSvg()
        assertTrue(auth.login(form.csrfToken, form.formStartTime, user, "Secret-Pass-1", server.lastCaptcha()).success)
        SessionManager(app).saveSession(user, displayName)
    }

    /**
     * WorkManager as the app's start would set it up, but with direct executors and an in-memory
     * database, so work is enqueued, cancelled and run on the calling thread; [clock] is the time
     * WorkManager sees, and the checks it would make later for delayed work wait in [delayed]
     * (work-testing is not on the class path).
     */
    fun testWorkManager(context: Context, delayed: MutableList<Runnable> = mutableListOf(), clock: Clock = Clock { System.currentTimeMillis() }): WorkManagerImpl {
        val direct = Executor { it.run() }
        val later = object : RunnableScheduler {
            override fun scheduleWithDelay(delayInMillis: Long, runnable: Runnable) { delayed += runnable }
            override fun cancel(runnable: Runnable) { delayed -= runnable }
        }
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).setClock(clock).setRunnableScheduler(later).build()
        return TestWorkManagerImpl(context, config, WorkManagerTaskExecutor(direct)).also { WorkManagerImpl.setDelegate(it) }
    }
}
