/*
 * Pulls the hidden CSRF token, the form start time and any error or success alert text out of a
 * fetched HTML form page with regexes. The results come back together in a FormPage, and each
 * field is null when its pattern found nothing.
 */
package com.torleria.nativeapp.data

object CsrfParser {
    /**
     * Matches name before value, and CSRF_RE2 covers value before name. Both need the attributes
     * to be separated only by whitespace.
     */
    private val CSRF_RE = Regex("""name=["']csrf_token["']\s+value=["']([^"']+)["']""")
    private val CSRF_RE2 = Regex("""value=["']([^"']+)["']\s+name=["']csrf_token["']""")
    /**
     * Works like the CSRF patterns but also allows one id attribute between name and value.
     */
    private val FST_RE = Regex("""name=["']form_start_time["']\s+(?:id=["'][^"']*["']\s+)?value=["']([^"']+)["']""")
    private val FST_RE2 = Regex("""value=["']([^"']+)["']\s+(?:id=["'][^"']*["']\s+)?name=["']form_start_time["']""")
    /**
     * The non-greedy capture stops at the first closing div, so a nested div cuts the message
     * short.
     */
    private val ERR_RE = Regex("""class=["'][^"']*auth-alert--error[^"']*["'][^>]*>(.*?)</div>""", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    private val OK_RE = Regex("""class=["'][^"']*auth-alert--success[^"']*["'][^>]*>(.*?)</div>""", setOf(RegexOption.DOT_MATCHES_ALL, RegexOption.IGNORE_CASE))
    private val TAG_RE = Regex("<[^>]+>")

    fun extract(html: String): FormPage {
        val csrf = CSRF_RE.find(html)?.groupValues?.get(1) ?: CSRF_RE2.find(html)?.groupValues?.get(1)
        val fst = FST_RE.find(html)?.groupValues?.get(1) ?: FST_RE2.find(html)?.groupValues?.get(1)
        val err = ERR_RE.find(html)?.groupValues?.get(1)?.let { stripHtml(it) }
        val ok = OK_RE.find(html)?.groupValues?.get(1)?.let { stripHtml(it) }
        return FormPage(csrf, fst, err, ok)
    }

    fun stripHtml(raw: String): String {
        // Tags are removed before entities are decoded, so a decoded "&lt;b&gt;" survives as text.
        // For example, "<b>Bad&amp;  input</b>" becomes "Bad& input".
        return raw.replace(TAG_RE, "")
            .replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
            .replace("&quot;", "\"").replace("&#039;", "'").replace("&nbsp;", " ")
            .trim().replace(Regex("\\s+"), " ")
    }
}
