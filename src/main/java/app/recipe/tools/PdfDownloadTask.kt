/*
 * Downloads a recipe's PDF with the system DownloadManager after PdfAvailabilityCheck confirms
 * that the URL serves a PDF. run suspends during the network check, then stops if the activity is
 * finishing. A failed check shows the unavailable toast; otherwise it enqueues a download that
 * shows a completion notification and saves into the public Downloads folder under the recipe's
 * slug.
 */
package app.recipe.tools

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import com.torleria.nativeapp.R
import com.torleria.nativeapp.data.CatalogRecipe
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity

internal class PdfDownloadTask(
    private val activity: RecipeDetailActivity,
    private val recipe: CatalogRecipe,
    private val pdfUrl: String,
) {
    suspend fun run() {
        val exists = PdfAvailabilityCheck(activity, pdfUrl).check()
        // The activity may have been closed while the check ran, so no toast or download is
        // started for it.
        if (activity.isFinishing) return
        if (!exists) {
            Toast.makeText(activity, R.string.recipe_pdf_unavailable, Toast.LENGTH_LONG).show()
            return
        }
        try {
            val request =
                DownloadManager.Request(Uri.parse(pdfUrl))
                    .setTitle(recipe.displayTitle)
                    .setDescription(activity.getString(R.string.recipe_pdf_download_started))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        "${recipe.slug}.pdf",
                    )
                    .setAllowedOverMetered(true)
            val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request)
            Toast.makeText(activity, R.string.recipe_pdf_download_started, Toast.LENGTH_SHORT).show()
        } catch (t: Throwable) {
            Toast.makeText(activity, R.string.recipe_pdf_unavailable, Toast.LENGTH_LONG).show()
        }
    }
}
