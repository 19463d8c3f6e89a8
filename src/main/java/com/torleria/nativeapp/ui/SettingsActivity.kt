/*
 * Builds the settings screen. onCreate inflates the layout and binds the fixed rows: plan, legal,
 * about, community, notifications, privacy and version. onResume re-renders everything that
 * depends on session, plan, locale or reminder state. Account state comes from SessionManager,
 * plan state from the chat API's lastPlan, and reminder state from the "mrc_reminders" shared
 * preferences, which the reminder rows both read and write. The reminder rows rebuild themselves
 * by calling updateReminderRow again after every change, so their listeners always hold freshly
 * read preference and permission values.
 */
package com.torleria.nativeapp.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.lifecycleScope

import app.dashboard.AppLanguages
import app.dashboard.SettingsButtonClick
import app.dashboard.SettingsCloseCoroutine
import app.dashboard.SettingsItemAction

import app.reminder.ReminderScheduler
import app.reminder.ReminderSlot

import com.torleria.nativeapp.BuildConfig
import com.torleria.nativeapp.MrcApp
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.DisplayName
import com.torleria.nativeapp.data.EnamelFamily
import com.torleria.nativeapp.data.SessionManager
import com.torleria.nativeapp.databinding.ActivitySettingsBinding
import com.torleria.nativeapp.ui.auth.LoginActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.work.CoroutineUtils

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySettingsBinding
    /**
     * Created on first access with the application context, so it does not keep a reference to
     * this activity.
     */
    val sessionManager: SessionManager by lazy { SessionManager(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.applyEdgeToEdgeInsets()

        // The toolbar's navigation arrow just closes the activity.
        binding.toolbar.setNavigationOnClickListener { finish() }

        CoroutineUtils.bindRow(binding.saffronRow, R.drawable.ic_premium, getString(R.string.settings_plan), null, EnamelFamily.SAFFRON,
            onClick = { startActivity(Intent(this, PremiumActivity::class.java)) })

        CoroutineUtils.bindRow(binding.roseRow, R.drawable.ic_help, getString(R.string.settings_legal_hub), getString(R.string.settings_legal_hint),
            EnamelFamily.ROSE, onClick = { startActivity(Intent(this, LegalActivity::class.java)) })

        CoroutineUtils.bindRow(binding.tealRow2, R.drawable.ic_diary, getString(R.string.settings_about), getString(R.string.settings_open_web_sub),
            EnamelFamily.TEAL, onClick = { openUrl(MrcWebUrls.ABOUT) })

        CoroutineUtils.bindRow(binding.tealRow, R.drawable.ic_diary, getString(R.string.settings_community), getString(R.string.settings_community_sub),
            EnamelFamily.TEAL, onClick = { openUrl(MrcWebUrls.COMMUNITY) })

        val app = application as MrcApp
        app.getChatApi()
        CoroutineUtils.bindRow(binding.blueberryRow, R.drawable.ic_spark, getString(R.string.settings_notifications), getString(R.string.settings_notifications_sub),
            EnamelFamily.BLUEBERRY, onClick = {
                val settingsIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                    putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                }
                runCatching { startActivity(settingsIntent) }.getOrElse {
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
            })

        CoroutineUtils.bindRow(binding.leafRow, R.drawable.ic_privacy, getString(R.string.settings_privacy), getString(R.string.settings_privacy_sub),
            EnamelFamily.LEAF, onClick = {
                SessionCheck(
                    supportFragmentManager,
                    title = getString(R.string.settings_privacy),
                    body = getString(R.string.settings_privacy_dialog_body),
                    positiveLabel = getString(R.string.action_done),
                    negativeLabel = null
                ).show()
            })

        // The version row shows BuildConfig.VERSION_NAME in its title; its click handler is empty,
        // so tapping it does nothing.
        CoroutineUtils.bindRow(
            binding.versionRow,
            R.drawable.ic_swatch,
            getString(R.string.settings_version_label, BuildConfig.VERSION_NAME),
            getString(R.string.settings_version_sub),
            EnamelFamily.SAFFRON,
            null,
            onClick = { }
        )
        binding.savedRecipesRow.setOnClickListener { SettingsItemAction(this, 6)() }
        binding.deleteAccountButton.setOnClickListener { SettingsItemAction(this, 3)() }

        // The language and reminder rows are bound here and again in onResume. The account and
        // plan rows are bound only in onResume, which always runs after onCreate.
        updateLanguageRow()
        updateReminderRow()
    }

    override fun onResume() {
        super.onResume()
        refreshAccountUi()
        updatePlanRow()
        updateLanguageRow()
        updateReminderRow()
        val app = application as MrcApp
        app.getChatApi()
        // The community row is hidden first so it does not flash on screen while the session check
        // below is still running.
        binding.tealRow.root.visibility = View.GONE
        // The bootstrap and the cookie-jar session check run off the main thread, so view changes
        // have to switch back to Main through withContext.
        lifecycleScope.launch(Dispatchers.IO) {
            app.getChatApi().bootstrap()
            val hasToken = sessionManager.hasValidLocalSession(app.getApiClient().cookieJar)
            withContext(Dispatchers.Main) {
                // The community row is shown only when no valid local session exists.
                binding.tealRow.root.visibility = if (hasToken) View.GONE else View.VISIBLE
                SettingsCloseCoroutine(this@SettingsActivity, null).invoke(this, null)
            }
        }
    }

    /**
     * Switches between the signed-in layout (initial badge, sign-out button, profile card) and the
     * guest layout (icon, sign-in panel). Each branch sets the visibility of all five shared
     * views, so a change of state leaves nothing stale on screen.
     */
    private fun refreshAccountUi() {
        if (sessionManager.isLoggedIn()) {
            val displayName = DisplayName.resolve(
                sessionManager.displayName(),
                sessionManager.username(),
                getString(R.string.settings_fallback_name)
            )
            binding.nameView.text = displayName
            // The badge letter is the first non-blank character in upper case, so "  ada" gives
            // "A". A blank name falls back to "•".
            val initial = displayName.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "•"
            binding.initialView.text = initial
            binding.initialView.visibility = View.VISIBLE
            binding.signedOutIcon.visibility = View.GONE
            binding.subtitleView.text = getString(R.string.settings_signed_in_as, displayName)
            binding.signedOutPanel.visibility = View.GONE
            binding.signOutButton.visibility = View.VISIBLE
            binding.signOutButton.setOnClickListener {
                // Re-renders right after the sign-out action, so the account section shows the new
                // session state without waiting for onResume.
                SettingsButtonClick(this, 0).onClick(it)
                refreshAccountUi()
            }
            binding.profileCard.visibility = View.VISIBLE

            CoroutineUtils.bindRow(binding.profileRow, R.drawable.ic_edit, getString(R.string.settings_view_profile), getString(R.string.settings_view_profile_sub), EnamelFamily.TOMATO, getColor(R.color.coal),
                onClick = { startActivity(Intent(this, ProfileActivity::class.java)) })
        } else {
            binding.nameView.text = getString(R.string.settings_guest_name)
            binding.initialView.visibility = View.GONE
            binding.signedOutIcon.visibility = View.VISIBLE
            binding.subtitleView.text = getString(R.string.settings_guest_subtitle)
            binding.signedOutPanel.visibility = View.VISIBLE
            binding.signOutButton.visibility = View.GONE
            binding.profileCard.visibility = View.GONE
            // The panel button and the footer button both open the same login screen.
            binding.signInButton.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
            }
            binding.footerButton.setOnClickListener {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

    private fun updateLanguageRow() {
        // Position 0 is shown with the automatic label. Any other position is offset by one into
        // SUPPORTED_LANGUAGES, so position 3 reads entry 2.
        val tagList = AppCompatDelegate.getApplicationLocales().toLanguageTags()
        val pos = AppLanguages.findLanguagePosition(tagList)
        val langName = if (pos == 0) {
            getString(R.string.settings_language_value_auto)
        } else {
            AppLanguages.SUPPORTED_LANGUAGES[pos - 1].nativeName
        }
        CoroutineUtils.bindRow(binding.languageRow, R.drawable.ic_privacy, getString(R.string.settings_language), langName, EnamelFamily.AUBERGINE,
            onClick = { SettingsItemAction(this, 2)() })
    }

    fun updatePlanRow() {
        val app = application as MrcApp
        // Signed-out users see their own label. For signed-in users, only premium == true shows
        // the premium label, so a null lastPlan counts as free.
        val premium = if (!sessionManager.isLoggedIn()) {
            getString(R.string.settings_plan_signed_out)
        } else {
            val acc = app.getChatApi().lastPlan
            if (acc?.premium == true) getString(R.string.settings_plan_premium) else getString(R.string.settings_plan_free)
        }
        binding.saffronRow.subtitle.setText(premium)
        binding.saffronRow.subtitle.visibility = View.VISIBLE
    }

    fun updateReminderRow() {
        // All reminder state lives in this private preference file: the "enabled" flag and "slot",
        // which holds a ReminderSlot name.
        val prefs = applicationContext.getSharedPreferences("mrc_reminders", Context.MODE_PRIVATE)
        val enabled = prefs.getBoolean("enabled", false)
        // Reminders are on but the system blocks notifications for the app
        val permissionRequired = enabled &&
            !NotificationManagerCompat.from(this).areNotificationsEnabled()
        // The saffron palette colours both the toggle row's icon frame and the slot row below.
        val family = EnamelFamily.SAFFRON

        val reminderBinding = binding.reminderToggleRow
        reminderBinding.icon.setImageResource(R.drawable.ic_bell)
        reminderBinding.icon.setColorFilter(family.deep)
        reminderBinding.frame.background = GradientDrawable().apply {
            // The corner radius is 12dp converted to pixels, for example 24px at density 2.0.
            cornerRadius = 12f * resources.displayMetrics.density
            setColor(family.soft)
        }
        reminderBinding.title.text = getString(R.string.settings_reminder)
        // The blocked message comes before the plain "on" state, because permissionRequired can
        // only be true when enabled is true.
        reminderBinding.subtitle.text = when {
            permissionRequired -> getString(R.string.settings_reminder_sub_blocked)
            prefs.getBoolean("enabled", false) ->
                getString(R.string.settings_reminder_sub_on)
            else -> getString(R.string.settings_reminder_sub_off)
        }
        reminderBinding.switch.contentDescription = getString(R.string.settings_reminder)
        // The listener is removed before isChecked is set, so restoring the saved state does not
        // fire it and cancel or schedule a reminder.
        reminderBinding.switch.setOnCheckedChangeListener(null)
        reminderBinding.switch.isChecked = prefs.getBoolean("enabled", false)
        // permissionRequired here is the value captured when the row was last bound. Each branch
        // calls updateReminderRow, which reads the preferences again and rebinds.
        reminderBinding.switch.setOnCheckedChangeListener { _, checked ->
            if (!checked) {
                ReminderScheduler.cancel(this)
                updateReminderRow()
                return@setOnCheckedChangeListener
            }
            // While the system blocks notifications, turning the switch on schedules nothing, and
            // the rebind sets the switch back to the stored flag.
            if (permissionRequired) {
                updateReminderRow()
                return@setOnCheckedChangeListener
            }
            // A missing or unknown saved slot name falls back to EVENING.
            val slot = prefs.getString("slot", null)
                ?.let { saved -> ReminderSlot.entries.firstOrNull { it.name == saved } }
                ?: ReminderSlot.EVENING
            ReminderScheduler.schedule(this, slot)
            updateReminderRow()
        }
        // When notifications are blocked, tapping the row opens the app's notification settings.
        // Otherwise it flips the switch, which runs the listener above.
        reminderBinding.root.setOnClickListener {
            if (permissionRequired) {
                startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    }
                )
            } else {
                reminderBinding.switch.toggle()
            }
        }

        // This repeats the lookup from the listener, here to label the slot row.
        val slotLabel = prefs.getString("slot", null)
            ?.let { saved -> ReminderSlot.entries.firstOrNull { it.name == saved } }
            ?: ReminderSlot.EVENING
        CoroutineUtils.bindRow(
            binding.slotRow,
            R.drawable.ic_bell,
            getString(R.string.settings_reminder_slot),
            getString(slotLabel.labelRes),
            family,
            onClick = {
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.settings_reminder_slot))
                    .setItems(
                        ReminderSlot.entries.map { getString(it.labelRes) }.toTypedArray()
                    ) { _, which ->
                        val chosen = ReminderSlot.entries[which]
                        // The dialog lists labels in ReminderSlot.entries order, so the tapped
                        // index maps straight back to its slot. The choice is saved by name.
                        prefs.edit().putString("slot", chosen.name).apply()
                        // The reminder is rescheduled at the new slot only when reminders are
                        // enabled; otherwise only the stored choice changes.
                        if (prefs.getBoolean("enabled", false)) {
                            ReminderScheduler.schedule(this@SettingsActivity, chosen)
                        }
                        updateReminderRow()
                    }
                    .show()
            }
        )
    }

    /**
     * Any exception from startActivity, such as no installed app being able to handle the link, is
     * caught and reported with a short toast instead of crashing.
     */
    fun openUrl(url: String) {
        runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .onFailure {
                Toast.makeText(this, R.string.settings_open_failed, Toast.LENGTH_SHORT).show()
            }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
