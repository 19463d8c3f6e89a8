package app.assistant

/** Formats a library record as the heading of its notes for the model and as a reply source. */
object RecordFormatter {
    /** The [[Title]] link the model cites the record by. */
    fun describe(record: LibraryRecord): String = toWikiLink(Citation(record.title, "", record.url))

    /** The record as a source of a reply in [language]; [used] marks the records given in full. */
    fun citation(record: LibraryRecord, language: String, used: Boolean): Source =
        toSource(Citation(record.title, record.description, record.url), language, used)
}
