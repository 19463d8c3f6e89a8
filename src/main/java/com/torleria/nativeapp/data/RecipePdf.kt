package com.torleria.nativeapp.data

/**
 * Builds the recipe card PDF download URL for a slug and the user's
 * servings/units choice. The optional [unlock] value is appended as an
 * unlock receipt.
 */
object RecipePdf {
    const val BASE = "https://app.example/api/recipe/pdf?slug="
    private const val HEX = "0123456789ABCDEF"

    const val MIN_SERVINGS = 1
    const val MAX_SERVINGS = 48

    enum class Units(val param: String?) {
        AS_WRITTEN(null), METRIC("metric"), US("us")
    }

    data class Choice(
        val servings: Int? = null,
        val units: Units = Units.AS_WRITTEN
    )

    /** Percent-encode a value for the query string. A slug should never
     *  need escaping, but don't trust it blindly. */
    fun encode(value: String): String {
        val out = StringBuilder()
        for (b in value.toByteArray(Charsets.UTF_8)) {
            // Masking with 0xff maps a negative signed byte to 0..255, so each UTF-8 byte is
            // escaped on its own; é becomes %C3%A9.
            val u = b.toInt() and 0xff
            val c = u.toChar()
            // Only the unreserved set is kept; everything else is escaped.
            val keep = (c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') ||
                c == '-' || c == '.' || c == '_' || c == '~'
            if (keep && u < 128) {
                out.append(c)
            } else {
                out.append('%')
                // High nibble then low nibble, in uppercase hex; a space (0x20) becomes %20.
                out.append(HEX[u shr 4])
                out.append(HEX[u and 0x0f])
            }
        }
        return out.toString()
    }

    /**
     * True when the choice differs from the recipe as written: other units,
     * or an explicit servings count different from [originSafe].
     */
    fun isCustom(choice: Choice, originSafe: Int): Boolean =
        choice.units != Units.AS_WRITTEN ||
            (choice.servings != null && choice.servings != originSafe)

    /**
     * Build the `/api/recipe/pdf` URL for a slug + choice. Throws
     * [IllegalArgumentException] on an out-of-range [Choice.servings] so a
     * programming error can't emit a bad URL.
     */
    fun url(slug: String, originSafe: Int, choice: Choice, unlock: String?): String {
        val s = choice.servings
        // A null count means the recipe's own servings and passes the check.
        require(s == null || (s in MIN_SERVINGS..MAX_SERVINGS)) { "servings out of range" }

        val sb = StringBuilder(ServerSetting.rewrite(BASE))
        sb.append(encode(slug))
        // A count equal to originSafe is left out, so the URL matches the as-written one.
        if (s != null && s != originSafe) {
            sb.append("&servings=").append(s)
        }
        // AS_WRITTEN has no param, so no units key is added.
        choice.units.param?.let { sb.append("&units=").append(it) }
        if (unlock != null) {
            // The unlock value is escaped like the slug because it can hold any characters.
            sb.append("&unlock=").append(encode(unlock))
        }
        return sb.toString()
    }
}
