package illustration

import app.illustration.RecipeArtRenderer
import com.torleria.nativeapp.art.PlateArtView

/** Renders one subject at one size off the main thread, caches it and hands it to the view if it still wants that key. */
class Job(
    private val subject: SettingsBinding,
    private val w: Int,
    private val h: Int,
    private val key: String,
    private val view: PlateArtView,
) : Runnable {
    override fun run() {
        val bitmap = when (subject) {
            is RecipeSubject -> RecipeArtRenderer.renderRecipe(subject.recipe, w, h)
            is CourseSpec -> subject.entry?.let { RecipeArtRenderer.renderSubstitute(subject.id.orEmpty(), it, w, h) }
        } ?: return
        PlateArtView.bitmapCache.put(key, bitmap)
        PlateArtView.mainHandler.post {
            if (view.pendingKey == key) {
                view.pendingKey = null
                view.bitmap = bitmap
                view.invalidate()
            }
        }
    }
}
