/*
 * Builds a report dialog with one radio button per category and a free-text note, then sends the
 * chosen category, note and content identifiers through ChatApi when the user submits. The
 * category buttons get generated view ids, and categoryIds keeps them in the same order as
 * REPORT_CATEGORIES, so the checked id maps back to a category key. The submit click runs the
 * report call on the IO dispatcher inside the activity's lifecycleScope, then shows a toast and
 * closes the dialog. sha256Hex and the dp helper support this code.
 */
package com.torleria.nativeapp.ui

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.ChatApi
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Report categories in display order; the first entry is preselected.
private val REPORT_CATEGORIES: List<Pair<String, Int>> = listOf(
    "offensive" to R.string.report_category_offensive,
    "unsafe" to R.string.report_category_unsafe,
    "incorrect" to R.string.report_category_incorrect,
    "other" to R.string.report_category_other,
)

/**
 * Shows the AI-output report dialog and sends `{source, category,
 * contentRef, contentHash, note}` to [chatApi] once the user submits.
 * [contentRef] is truncated to 128 characters before sending.
 */
fun showAiReportDialog(
    activity: AppCompatActivity,
    chatApi: ChatApi,
    source: String,
    contentRef: String,
    contentHash: String,
) {
    val context = activity
    val categoryGroup = RadioGroup(context).apply { orientation = RadioGroup.VERTICAL }
    // The ids are collected in REPORT_CATEGORIES order, so indexOf on a checked id returns that
    // category's position in the list.
    val categoryIds = REPORT_CATEGORIES.indices.map { index ->
        RadioButton(context).apply {
            // Each button needs a unique id so the RadioGroup can keep exactly one of them
            // checked.
            id = View.generateViewId()
            text = activity.getString(REPORT_CATEGORIES[index].second)
            isChecked = index == 0
            categoryGroup.addView(this)
        }
    }.map { it.id }

    val noteInput = EditText(context).apply {
        hint = activity.getString(R.string.report_note_hint)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
            InputType.TYPE_TEXT_FLAG_MULTI_LINE
        maxLines = 3
        setPadding(context.dp(16), context.dp(8), context.dp(16), context.dp(8))
    }

    val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(context.dp(24), context.dp(8), context.dp(24), 0)
        addView(categoryGroup)
        addView(noteInput)
    }

    val dialog = MaterialAlertDialogBuilder(context)
        .setTitle(R.string.report_dialog_title)
        .setView(content)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(R.string.report_submit, null)
        .create()

    // Wire the positive button manually so the dialog stays open until the
    // report call has finished.
    dialog.setOnShowListener {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val submit = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Disabling submit stops repeated taps from sending duplicate reports while the call
            // runs. Nothing here enables it again, because the dialog is dismissed afterwards.
            submit.isEnabled = false
            val selectedId = categoryGroup.checkedRadioButtonId
            // With nothing checked, checkedRadioButtonId is -1, indexOf also gives -1, and the
            // first category ("offensive") is used.
            val index = categoryIds.indexOf(selectedId).takeIf { it >= 0 } ?: 0
            val category = REPORT_CATEGORIES[index].first
            val note = noteInput.text?.toString()?.trim().orEmpty()
            val boundedRef = contentRef.take(128)
            activity.lifecycleScope.launch {
                // Only the network call runs on IO. The code after it runs back on
                // lifecycleScope's dispatcher, so it can touch views.
                val result = withContext(Dispatchers.IO) {
                    chatApi.reportAiContent(source, category, boundedRef, contentHash, note)
                }
                // A failed result shows its own message in the toast. Nothing is shown and the
                // dialog is not dismissed if the activity is finishing.
                if (!activity.isFinishing) {
                    val message = if (result.success)
                        activity.getString(R.string.report_success) else result.message
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
            }
        }
    }
    dialog.show()
}

/**
 * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex characters. An empty input, or
 * any exception, gives "".
 */
fun sha256Hex(input: String): String = runCatching {
    if (input.isEmpty()) return ""
    MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        .joinToString("") { "%02x".format(it) }
}.getOrDefault("")

/**
 * The result is truncated toward zero. For example, 24 dp at a density of 2.625 gives 63 px.
 */
private fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
