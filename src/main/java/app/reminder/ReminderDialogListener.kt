package app.reminder

/** The upsell dialog's button action under the name the save toggle uses; kind 1 opens the premium screen. */
typealias ReminderDialogListener = app.upgrade.UpgradeClickListener
