package com.torleria.nativeapp.ui.auth

import android.app.Activity
import android.app.Dialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/** The sign-up screen's help: what each field needs. */
object HelpDialog {
    private val showing = WeakHashMap<Activity, WeakReference<Dialog>>()

    fun show(activity: Activity) {
        showing[activity] = WeakReference(MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.auth_help)
            .setMessage(R.string.signup_help_body)
            .setPositiveButton(android.R.string.ok, null)
            .show())
    }

    /** Dismisses the help dialog of [activity] when it is showing; true if it was. */
    fun dismissIfShowing(activity: Activity): Boolean {
        val dialog = showing.remove(activity)?.get()?.takeIf { it.isShowing } ?: return false
        dialog.dismiss()
        return true
    }
}
