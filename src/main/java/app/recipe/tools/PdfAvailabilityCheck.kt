/*
 * Asks the server, on the IO dispatcher, whether the PDF URL answers a HEAD request with a PDF
 * content type. A non-success status, an I/O failure or a URL that OkHttp's Request.Builder
 * rejects with IllegalArgumentException all give false.
 */
package app.recipe.tools

import com.torleria.nativeapp.ui.tools.RecipeDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException
import java.util.Locale

internal class PdfAvailabilityCheck(
    private val activity: RecipeDetailActivity,
    private val pdfUrl: String,
) {
    suspend fun check(): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val client = activity.app.getApiClient().client
                val head =
                    Request.Builder()
                        .url(pdfUrl)
                        .head()
                        .header("Accept", "application/pdf")
                        .build()
                client.newCall(head).execute().use { response ->
                    if (!response.isSuccessful) return@withContext false
                    val contentType = response.header("Content-Type").orEmpty()
                    // The match is a substring test after trimming and lowercasing, so
                    // "Application/PDF; charset=binary" passes and a missing header, read as
                    // empty, fails.
                    contentType.trim().lowercase(Locale.ROOT).contains("application/pdf")
                }
            } catch (e: IOException) {
                false
            } catch (e: IllegalArgumentException) {
                false
            }
        }
}
