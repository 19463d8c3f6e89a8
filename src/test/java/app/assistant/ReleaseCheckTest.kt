/*
 * Checks that the chef engine refuses a release whose manifest has one broken field, and which
 * failure code it names. Each case parses the shipped release.json and lets a lambda change one
 * field. It then writes every shipped asset, plus the edited manifest, into a temporary
 * uncompressed zip and points a new AssetManager at that archive. A ContextWrapper hands those
 * assets to ChefEngine.load, so the engine reads the edited copy and not the app's own assets. The
 * test compares the code of the thrown EngineNotReadyException, or the version on success, with
 * the expected code.
 */
package app.assistant

import android.app.Application
import android.content.ContextWrapper
import android.content.res.AssetManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The release manifest's checks: each broken field stops the load with its code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReleaseCheckTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Maps every file name under the royal-chef asset folder to its bytes. Each test instance
     * reads them once, and the edited manifest later replaces only the release.json entry.
     */
    private val shipped = app.assets.list("royal-chef")!!.associateWith { name ->
        app.assets.open("royal-chef/$name").use { it.readBytes() }
    }

    /** Loads a copy of the shipped release whose manifest [edit] changed; returns the failure code. */
    private fun loadWith(edit: (JsonObject) -> Unit): String {
        val manifest = JsonParser.parseString(String(shipped.getValue("release.json"))).asJsonObject
        edit(manifest)
        val apk = File.createTempFile("release", ".apk")
        ZipOutputStream(FileOutputStream(apk)).use { zip ->
            for ((name, bytes) in shipped + ("release.json" to manifest.toString().toByteArray())) {
                zip.putNextEntry(ZipEntry("assets/royal-chef/$name").apply {
                    // A STORED entry needs its size and CRC set before it is written, or
                    // ZipOutputStream throws. That is why both are computed from the bytes here.
                    method = ZipEntry.STORED
                    size = bytes.size.toLong()
                    crc = CRC32().apply { update(bytes) }.value
                })
                zip.write(bytes)
            }
        }
        // AssetManager has no public constructor or addAssetPath method, so reflection builds one
        // that sees only the assets/ folder of the temporary archive.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        val context = object : ContextWrapper(app) {
            override fun getAssets() = assets
        }
        // A successful load returns the version string, which matches none of the expected codes,
        // so an accepted manifest fails the assertion.
        return try {
            ChefEngine.load(context, "en").version
        } catch (e: EngineNotReadyException) {
            e.code
        }
    }

    @Test
    fun brokenManifestsAreRefused() {
        // Each edit breaks one field, and the codes group them. A schema, id or language list
        // change gives manifest, and a changed es prompt hash gives prompt. A model path that
        // climbs out of the folder or a byte count of 69 gives files. A context of 256 or a
        // temperature given as a string gives limits.
        assertEquals("manifest", loadWith { it.addProperty("schema", 2) })
        assertEquals("manifest", loadWith { it.addProperty("id", "chef-7") })
        assertEquals("manifest", loadWith { it.add("languages", JsonParser.parseString("[\"en\",\"fr\",\"es\"]")) })
        assertEquals("prompt", loadWith { it.getAsJsonObject("systemPromptSha256").addProperty("es", "0".repeat(64)) })
        assertEquals("files", loadWith { it.getAsJsonObject("model").addProperty("file", "../model.bin") })
        assertEquals("files", loadWith { it.getAsJsonObject("model").addProperty("bytes", 69) })
        assertEquals("limits", loadWith { it.addProperty("context", 256) })
        assertEquals("limits", loadWith { it.getAsJsonObject("sampling").addProperty("temperature", "0.7") })
    }
}
