package app.assistant

data class Reply(val lang: String, val detected: String?, val foreign: Boolean)
