/*
 * Shows the signed-in user's name and username as two padded text lines under a toolbar whose back
 * arrow finishes the activity. The session is read once in onCreate, so the lines do not change
 * while the screen is open.
 */
package com.torleria.nativeapp.ui

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.DisplayName
import com.torleria.nativeapp.data.SessionManager

/** The signed-in user's profile: display name and username. */
class ProfileActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = SessionManager(applicationContext)
        // Sixteen density-independent pixels in device pixels: at density 2.0 this is 32 px, and
        // the vertical padding is half of that, 16 px.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(MaterialToolbar(this).apply {
            setTitle(R.string.settings_view_profile)
            setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { finish() }
        })
        // The fallback string is passed in for the case where the session gives no usable name.
        val name = DisplayName.resolve(session.displayName(), session.username(), getString(R.string.settings_fallback_name))
        // A null username becomes an empty string, so the second line is still shown, with nothing
        // in its placeholder.
        for (line in listOf(name, getString(R.string.profile_username, session.username().orEmpty()))) {
            list.addView(TextView(this).apply { text = line; setPadding(pad, pad / 2, pad, pad / 2) })
        }
        setContentView(list)
        list.applyEdgeToEdgeInsets()
    }
}
