/*
 * Shows a title, body and one or two buttons in a dialog kept in a fragment. show() packs the
 * strings into the fragment's arguments. MessageFragment rebuilds the dialog from those arguments
 * in onCreateDialog, so a recreated fragment can show the same dialog again. Neither button has a
 * listener, so either one only closes the dialog.
 */
package com.torleria.nativeapp.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.core.os.bundleOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** A message dialog kept in a fragment, so it survives recreation; without [negativeLabel] it has one button. */
class SessionCheck(
    private val fragmentManager: FragmentManager,
    private val title: String,
    private val body: String,
    private val positiveLabel: String,
    private val negativeLabel: String?,
) {
    fun show() {
        MessageFragment().apply {
            // A null negative label is stored as null; getString then returns null, and the dialog
            // gets no negative button.
            arguments = bundleOf("title" to title, "body" to body, "positive" to positiveLabel, "negative" to negativeLabel)
        }.show(fragmentManager, TAG)
    }

    /**
     * A nested class, not an inner one, so the fragment manager can create it again without an
     * outer SessionCheck.
     */
    class MessageFragment : AppCompatDialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The arguments are always set by show() before the fragment is shown.
            val args = requireArguments()
            return MaterialAlertDialogBuilder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("body"))
                .setPositiveButton(args.getString("positive"), null)
                .apply { args.getString("negative")?.let { setNegativeButton(it, null) } }
                .create()
        }
    }

    private companion object {
        const val TAG = "session_check"
    }
}
