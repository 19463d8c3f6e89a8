package app.assistant

import com.torleria.nativeapp.data.ApiClient

/** Opens the app's own kitchen-base pages, which sources name by a site path, on the app's site. */
object SourceUrls {
    fun normalize(url: String): String = if (url.startsWith("/")) ApiClient.BASE + url else url
}
