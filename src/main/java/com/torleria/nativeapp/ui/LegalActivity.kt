/*
 * Builds the legal screen in code, with no layout file: a vertical list holding a toolbar whose
 * back arrow finishes the activity, then one settings row per title and web address pair. Tapping
 * a row hands the address to any app that can view it. When no app takes the intent, a short toast
 * is shown instead of a crash.
 */
package com.torleria.nativeapp.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.work.CoroutineUtils
import com.google.android.material.appbar.MaterialToolbar
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.databinding.ItemSettingsRowBinding

/** The legal hub of Settings: the privacy policy and the contact page, opened in the browser. */
class LegalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is the root view; rows are added to it in the order of the pairs below.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(MaterialToolbar(this).apply {
            setTitle(R.string.settings_legal_hub)
            setNavigationIcon(R.drawable.abc_ic_ab_back_material)
            setNavigationOnClickListener { finish() }
        })
        // Each pair adds one row, so a new legal page needs only a new pair here.
        for ((title, url) in listOf(R.string.legal_privacy to MrcWebUrls.PRIVACY, R.string.legal_contact to MrcWebUrls.CONTACT)) {
            // Inflating with attach set to true adds the row to the list at once. Every row shares
            // the same icon, subtitle and colour family.
            CoroutineUtils.bindRow(ItemSettingsRowBinding.inflate(layoutInflater, list, true), R.drawable.ic_privacy,
                getString(title), getString(R.string.settings_open_web_sub), EnamelFamily.ROSE) {
                // runCatching catches the exception startActivity throws when nothing can handle
                // the view intent.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    .onFailure { Toast.makeText(this, R.string.settings_open_failed, Toast.LENGTH_SHORT).show() }
            }
        }
        setContentView(list)
        list.applyEdgeToEdgeInsets()
    }
}
