package app.assistant

data class Gloss(val text: String, val loose: String, val hits: Int, val unknown: ArrayList<String>, val terms: ArrayList<String>)
