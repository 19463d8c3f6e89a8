package com.torleria.nativeapp

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.ui.DashboardActivity
import startup.WarmUpTask

class MainActivity : h.i() {
    override fun onCreate(savedInstanceState: Bundle?) {
        (if (Build.VERSION.SDK_INT >= 31) P.a_2(this) else b1.i(9, this)).t()
        super.onCreate(savedInstanceState)
        val app: MrcApp = application as MrcApp
        if (!app.warmedUp) {
            // Warm-up runs in the app scope, since this activity finishes straight away.
            u3.r.j(app.scope, null, null, WarmUpTask(app, null), 3)
        }
        val sessionManager = SessionManager(this)
        var hasValidLocalSession = false
        try {
            // If this check throws, the flag stays false, so any stored login is cleared below.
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
