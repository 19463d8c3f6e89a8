package app.reminder

/** What [ReminderScheduler.sendReminderIfDue] decides for a run of the daily work. */
enum class ChatOutcome {
    SEND,
    SKIP_DISABLED,
    SKIP_ALREADY_SENT_TODAY,
    SKIP_RECENTLY_OPENED,
}
