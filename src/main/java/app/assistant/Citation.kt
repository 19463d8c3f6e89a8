package app.assistant

/** A library page a reply may cite; url is a site path for pages of the app's own kitchen base. */
data class Citation(val title: String, val label: String, val url: String?)
