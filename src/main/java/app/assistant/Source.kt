/*
 * Link record in which withUrl returns a copy that changes only url.
 */
package app.assistant

data class Source(val title: String, val description: String, val url: String, val site: String, val used: Boolean) {
    fun withUrl(url: String) = copy(url = url)
}
