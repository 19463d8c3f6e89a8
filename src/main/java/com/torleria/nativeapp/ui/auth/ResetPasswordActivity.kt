package com.torleria.nativeapp.ui.auth

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torleria.nativeapp.R
import com.torleria.nativeapp.ui.applyEdgeToEdgeInsets

/** Tells how to reset a forgotten password; the app has no reset form of its own. */
class ResetPasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val text = TextView(this)
        text.setText(R.string.auth_forgot_password_hint)
        text.setPadding(48, 48, 48, 48)
        setContentView(text)
        text.applyEdgeToEdgeInsets()
    }
}
