/*
 * Launcher activity that shows the splash screen and starts the app-wide warm-up if it has not run
 * yet. It clears a stored login that fails the local session check, then opens the dashboard and
 * closes itself.
 */
package com.torleria.nativeapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import kotlinx.coroutines.launch
import startup.WarmUpTask

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash library needs this before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        val app: MrcApp = application as MrcApp
        if (!app.warmedUp) {
            app.scope.launch(block = WarmUpTask(app))
        }
        val sessionManager = SessionManager(this)
        // This stays false if the check throws, so an error counts as an invalid session and a
        // logged-in user is cleared below.
        var hasValidLocalSession = false
        try {
            hasValidLocalSession = sessionManager.hasValidLocalSession(app.getApiClient().cookieJar)
        } catch (e: Throwable) {
        }
        try {
            if (!hasValidLocalSession && sessionManager.isLoggedIn()) {
                sessionManager.clear()
            }
        } catch (e: Throwable) {
        }
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }
}
