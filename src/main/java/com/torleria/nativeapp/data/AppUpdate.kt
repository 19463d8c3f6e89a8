package com.torleria.nativeapp.data

import org.json.JSONObject

/**
 * Self-update check against GET /api/app/android.
 *
 * Update availability is simply "server versionCode > installed".
 * Everything is permissive: any network/parse failure is a silent null.
 */
object AppUpdate {

    data class Release(
        val versionCode: Int,
        val versionName: String,
        /** Direct APK URL. */
        val apkUrl: String,
        /** Download page URL. */
        val pageUrl: String,
        /** SHA-256 hex digest, or null unless the payload carries a 64-character one. */
        val sha256: String?,
        val sizeBytes: Long
    )

    /** Null = unknown/unreachable/malformed (permissive), or no release. */
    fun fetch(api: ApiClient): Release? = try {
        /**
         * use closes the response whichever branch returns.
         */
        api.get("/api/app/android").use { resp ->
            if (!resp.isSuccessful) null
            else resp.body?.string()?.let { parse(JSONObject(it)) }
        }
    } catch (e: Throwable) {
        null
    }

    /** True when the release is beyond the installed build. */
    fun isNewer(release: Release?, installedVersionCode: Int): Boolean =
        release != null && release.versionCode > installedVersionCode

    /** Null for invalid payloads (no code/name, or non-https URLs). */
    fun parse(json: JSONObject?): Release? {
        val o = json ?: return null
        // A missing or non-numeric code becomes 0 and is rejected below.
        val versionCode = o.optInt("version_code", 0)
        val versionName = o.optString("version_name", "").trim()
        val apkUrl = o.optString("apk_url", "").trim()
        // A missing page_url falls back to a fixed https page, so only an explicit non-https value
        // fails the check below.
        val pageUrl = o.optString("page_url", "https://app-site.example/download").trim()
        if (versionCode <= 0 || versionName.isEmpty()) return null
        // Both URLs must be https or the whole release is dropped.
        if (!apkUrl.startsWith("https://") || !pageUrl.startsWith("https://")) return null
        return Release(
            versionCode = versionCode,
            versionName = versionName,
            apkUrl = apkUrl,
            pageUrl = pageUrl,
            sha256 = o.optString("sha256").takeIf { it.length == 64 },
            sizeBytes = o.optLong("size_bytes", 0)
        )
    }
}
