package com.torleria.nativeapp.data

import java.io.File

/**
 * One-time quarantine of legacy unscoped user data: the global chat and
 * saved-recipes files are moved into a quarantine directory.
 */
object LegacyQuarantine {
    private const val QUARANTINE_DIR = "legacy-unscoped"
    private val GLOBAL_FILES = listOf("chat.json", "saved_recipes.json")

    /**
     * Pairs are source→destination, one for each legacy file that exists.
     */
    fun plan(localDir: File): List<Pair<File, File>> {
        val quarantineDir = File(localDir, QUARANTINE_DIR)
        return GLOBAL_FILES.mapNotNull { name ->
            val source = File(localDir, name)
            if (!source.exists()) null else source to File(quarantineDir, name)
        }
    }

    /**
     * Idempotent: after every source file has been moved, [plan] becomes
     * empty and this is a no-op. Any failure is swallowed.
     */
    fun runOnce(filesDir: File) {
        // Throwable is caught, so a failed move never reaches the caller.
        try {
            // Legacy files are looked up under filesDir/local.
            for ((source, destination) in plan(File(filesDir, "local"))) {
                // Neither renameTo nor copyTo creates missing parent directories.
                destination.parentFile?.mkdirs()
                // renameTo can fail across file systems, so copy-then-delete is the fallback. An
                // existing destination makes copyTo throw, leaving the remaining files in place.
                if (!source.renameTo(destination)) {
                    source.copyTo(destination, overwrite = false)
                    source.delete()
                }
            }
        } catch (_: Throwable) {
            // Best-effort cleanup only.
        }
    }
}
