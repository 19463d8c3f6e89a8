/*
 * Maps the chat backend's HTTP traffic onto Kotlin result types: bootstrap, reward challenges and
 * status checks, feature unlocks, AI content reports, and premium or Play purchase verification.
 * Each network method builds an OkHttp request and runs it synchronously on chatClient. It then
 * turns the status code and JSON body into a sealed result, a data class or a Boolean, either
 * inline or through the companion parse functions. The volatile token and last* fields are the
 * state these calls share: bootstrap rewrites them wholesale, a granted reward status patches
 * them, and invalidateCache resets them. Network methods block the calling thread, so Android
 * callers must keep them off the main thread.
 */
package com.torleria.nativeapp.data

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for the chat bootstrap, reward, AI report, unlock and premium
 * verification endpoints.
 *
 * Every POST carries the cached CSRF token in X-CSRF-Token plus the
 * X-Requested-With marker. A bootstrap runs only when no token is cached,
 * or as the single retry after a 403.
 *
 * The CSRF token, quota, plan and features blocks are cached in
 * SharedPreferences so their last-known values survive a restart.
 * [invalidateCache] wipes all of it.
 */
class ChatApi(
    context: Context,
    private val api: ApiClient,
) {
    /**
     * Usage counters from a server quota block. saveQuota writes them back with the same
     * snake_case keys, so Quota.from can read its own output after a restart.
     */
    data class Quota(
        val used: Int,
        /** Negative means unlimited. */
        val limit: Int,
        val remaining: Int,
        val premium: Boolean,
        val guest: Boolean = false,
        val rewardedToday: Int = 0,
        val rewardedDailyLimit: Int = 3,
    ) {
        /**
         * Any negative limit makes this true, whatever used and remaining say.
         */
        val unlimited: Boolean get() = limit < 0

        /** A rewarded ad may be offered: the server grants rewards to signed-in users, up to a daily limit. */
        val canWatchRewardedAd: Boolean get() = !guest && rewardedToday < rewardedDailyLimit

        companion object {
            /**
             * Null in gives null out, so callers that use ?.let leave the cached quota alone when
             * no block arrives. Missing keys take fixed defaults, and remaining is never derived:
             * {"used":4} becomes used 4, limit 15, remaining 0.
             */
            fun from(o: JSONObject?): Quota? {
                o ?: return null
                return Quota(
                    used = o.optInt("used", 0),
                    limit = o.optInt("limit", 15),
                    remaining = o.optInt("remaining", 0),
                    premium = o.optBoolean("premium", false),
                    guest = o.optBoolean("guest", false),
                    rewardedToday = o.optInt("rewarded_today", 0),
                    rewardedDailyLimit = o.optInt("rewarded_daily_limit", 3),
                )
            }
        }
    }

    /**
     * Terms of the rewarded pass inside a plan block. Plan.from fills in 24 hours and 7 cooldown
     * days when those keys are absent. It keeps nextAvailable only when the trimmed text is
     * non-blank and not the word "null".
     */
    data class RewardedPass(
        val hours: Int,
        val cooldownDays: Int,
        val nextAvailable: String?,
    )

    /** The plan block from bootstrap or a verify answer. */
    data class Plan(
        val premium: Boolean,
        val until: String?,
        val source: String?,
        val email: String?,
        /** 64 hex characters when present; anything else is dropped. */
        val playAccountId: String? = null,
        val rewardedPass: RewardedPass? = null,
    ) {
        companion object {
            /**
             * Anchored at both ends, so the whole trimmed value must be exactly 64 hex digits. A
             * 63-character id, one extra character or a non-hex letter all give null.
             */
            private val PLAY_ACCOUNT_ID = Regex("^[0-9a-fA-F]{64}\$")

            /**
             * Text fields drop both blank values and the literal text "null", so callers see
             * either null or real text. parseVerify and parsePlayVerify pass their whole response
             * here, so a verify answer is read as if it were a plan block.
             */
            fun from(o: JSONObject?): Plan? {
                o ?: return null
                return Plan(
                    premium = o.optBoolean("premium", false),
                    until = o.optString("until").takeIf { it.isNotBlank() && it != "null" },
                    source = o.optString("source").takeIf { it.isNotBlank() && it != "null" },
                    email = o.optString("email").takeIf { it.isNotBlank() && it != "null" },
                    playAccountId = o.optString("play_account_id").trim()
                        .takeIf { PLAY_ACCOUNT_ID.matches(it) },
                    rewardedPass = o.optJSONObject("rewarded_pass")?.let { pass ->
                        RewardedPass(
                            hours = pass.optInt("hours", 24),
                            cooldownDays = pass.optInt("cooldown_days", 7),
                            nextAvailable = pass.optString("next_available").trim()
                                .takeIf { it.isNotBlank() && it != "null" },
                        )
                    },
                )
            }
        }
    }

    /** The features block from bootstrap; the FREE-tier defaults apply when none is known. */
    data class Features(
        val planDays: Int,
        val recipePdfCustom: Boolean,
        val shoppingPdf: Boolean,
        val savedMax: Int?,
        val cookbookPdf: Boolean,
    ) {
        companion object {
            /**
             * Used when no features block is known: at construction with nothing stored, after
             * invalidateCache, and when a bootstrap answer lacks a features block.
             */
            val FREE = Features(
                planDays = 3,
                recipePdfCustom = false,
                shoppingPdf = false,
                savedMax = FREE_SAVED_MAX,
                cookbookPdf = false,
            )

            /**
             * Absent keys fall back one field at a time to FREE. A partial block such as
             * {"plan_days":7} gives 7 plan days, with every other field at its free value.
             */
            fun from(o: JSONObject?): Features {
                o ?: return FREE
                return Features(
                    planDays = o.optInt("plan_days", FREE.planDays),
                    recipePdfCustom = o.optBoolean("recipe_pdf_custom", FREE.recipePdfCustom),
                    shoppingPdf = o.optBoolean("shopping_pdf", FREE.shoppingPdf),
                    savedMax = when {
                        // saved_max has three cases: a missing key keeps the free cap of 25, an
                        // explicit JSON null gives savedMax null, and a number is used as is. A
                        // non-numeric value falls back to 25 through optInt.
                        !o.has("saved_max") -> FREE.savedMax
                        o.isNull("saved_max") -> null
                        else -> o.optInt("saved_max", FREE_SAVED_MAX)
                    },
                    cookbookPdf = o.optBoolean("cookbook_pdf", FREE.cookbookPdf),
                )
            }

            /**
             * As a compile-time constant it is inlined, so FREE, built above it in the same
             * companion, still gets 25.
             */
            const val FREE_SAVED_MAX = 25
        }
    }

    /**
     * Outcome of createRewardChallenge. LoginRequired and NotEligible come back only when a
     * feature was passed. Without a feature, the same answers arrive as Error with a ready
     * sentence for the user.
     */
    sealed class RewardChallengeResult {
        data class Success(val challenge: RewardChallenge) : RewardChallengeResult()
        object LoginRequired : RewardChallengeResult()
        data class Cooldown(val nextAvailable: String?) : RewardChallengeResult()
        object DailyLimit : RewardChallengeResult()
        object NotEligible : RewardChallengeResult()
        data class Error(val message: String) : RewardChallengeResult()
    }

    /**
     * A server-issued challenge. parseRewardChallenge requires non-empty challengeId and
     * customData, while expiresAt may be null.
     */
    data class RewardChallenge(
        val challengeId: String,
        val customData: String,
        val expiresAt: String?,
    )

    /**
     * Outcome of getRewardStatus. Only Granted carries data, and producing it also updates the
     * cached quota, plan and features from the same answer.
     */
    sealed class RewardStatusResult {
        object Pending : RewardStatusResult()
        data class Granted(val quota: Quota?) : RewardStatusResult()
        object Failed : RewardStatusResult()
        object Expired : RewardStatusResult()
        data class Error(val message: String) : RewardStatusResult()
    }

    /** Outcome of [verifyPremium]. */
    sealed class VerifyResult {
        /** [plan] is the returned plan block; [checked] mirrors the server's `checked` flag. */
        data class Done(val plan: Plan, val checked: Boolean) : VerifyResult()

        /** HTTP 401. */
        object LoginRequired : VerifyResult()

        /** Any other answer, with the server's `error` text when it sent one. */
        data class Error(val message: String) : VerifyResult()
    }

    /** Outcome of [verifyPlayPurchase]. */
    sealed class PlayVerifyResult {
        /**
         * plan is parsed from the answer's own fields; acknowledged mirrors the server's
         * acknowledged flag and is false when the flag is missing.
         */
        data class Active(val plan: Plan, val acknowledged: Boolean) : PlayVerifyResult()

        /** The server answered but reported no active subscription. */
        data class NotActive(val state: String?) : PlayVerifyResult()

        /** HTTP 409. */
        object TokenInUse : PlayVerifyResult()

        /** HTTP 503. */
        object NotConfigured : PlayVerifyResult()

        /** HTTP 502. */
        object PlayUnavailable : PlayVerifyResult()

        /**
         * HTTP 401.
         */
        object LoginRequired : PlayVerifyResult()

        /**
         * HTTP 429.
         */
        object RateLimited : PlayVerifyResult()

        /**
         * HTTP 400.
         */
        object InvalidRequest : PlayVerifyResult()

        /** The request could not be sent. */
        data class Unreachable(val message: String) : PlayVerifyResult()

        /** Any other answer, with the server's own message when it sent one. */
        data class Error(val message: String) : PlayVerifyResult()
    }

    /**
     * Result of [reportAiContent]. [message] is the server's own `message`
     * when it sent one, else a fixed sentence.
     */
    data class AiReportResult(val success: Boolean, val message: String)

    /**
     * Backing store for the token and the last-known blocks. The application context is used so
     * that this object holds no reference to an Activity.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // Derived from the shared client, with the chat timeouts applied.
    private val chatClient = api.client.newBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .callTimeout(75, TimeUnit.SECONDS)
        .build()

    /**
     * Seeded from prefs so a restart reuses the last token without a bootstrap. Volatile because
     * bootstrap may replace it on whichever thread runs a call, and request builders must see the
     * newest write.
     */
    @Volatile private var csrfToken: String? = prefs.getString(KEY_CSRF, null)

    // Persisted across restarts: the last-known values are read back from prefs.
    @Volatile var lastQuota: Quota? =
        prefs.getString(KEY_QUOTA, null)?.let { s ->
            runCatching { Quota.from(JSONObject(s)) }.getOrNull()
        }
        /**
         * Only this class writes the caches, through saveQuota, savePlan, saveFeatures and
         * invalidateCache.
         */
        private set

    /**
     * A stored string that is not valid JSON becomes null before Plan.from runs. Plan.from then
     * returns null, so a corrupt entry behaves like having no plan.
     */
    @Volatile var lastPlan: Plan? =
        Plan.from(prefs.getString(KEY_PLAN, null)?.let { s -> runCatching { JSONObject(s) }.getOrNull() })
        private set

    /**
     * Never null after construction, because Features.from returns FREE for a missing or corrupt
     * stored block. invalidateCache also sets FREE rather than null.
     */
    @Volatile var lastFeatures: Features? =
        Features.from(
            prefs.getString(KEY_FEATURES, null)?.let { s -> runCatching { JSONObject(s) }.getOrNull() },
        )
        private set

    /**
     * GET /api/chat/bootstrap. True when a 200 answer was read and cached.
     * Never throws: any network or parse problem ends in `false`.
     */
    fun bootstrap(): Boolean {
        // A plain GET with no CSRF header; this is the call that obtains the token the POSTs need.
        val request = Request.Builder().url("$BASE/api/chat/bootstrap").get().build()
        return try {
            chatClient.newCall(request).execute().use { response ->
                if (response.code != 200) return false
                // A 200 with no body returns false. A body that is not JSON throws and ends in the
                // catch below.
                val json = JSONObject(response.body?.string() ?: return false)
                // A blank or missing token keeps whatever token was already cached.
                val token = json.optString("csrf_token", "")
                if (token.isNotBlank()) {
                    csrfToken = token
                    prefs.edit().putString(KEY_CSRF, token).apply()
                }
                // Quota is written only when the block is present, so a missing block keeps the
                // old value.
                Quota.from(json.optJSONObject("quota"))?.let(::saveQuota)
                val planBlock = json.optJSONObject("plan")
                // Unlike quota, a missing plan block is written as null: lastPlan becomes null and
                // the stored entry is removed.
                savePlan(Plan.from(planBlock), planBlock)
                // Likewise, a missing features block resets lastFeatures to FREE and removes the
                // stored entry.
                saveFeatures(json.optJSONObject("features"))
                // Only an https product URL is adopted.
                json.optString("gumroad_product_url")
                    .takeIf { it.startsWith("https://") }
                    ?.let { prefs.edit().putString(KEY_GUMROAD_URL, it).apply() }
                true
            }
        } catch (_: Throwable) {
            // Catching Throwable also covers JSON and runtime errors. Callers learn only success
            // or failure and then read the cached fields.
            false
        }
    }

    /** Product URL from bootstrap, with the default as fallback. */
    fun getGumroadProductUrl(): String =
        prefs.getString(KEY_GUMROAD_URL, null)
            ?.takeIf { it.startsWith("https://") } ?: DEFAULT_GUMROAD_URL

    /** Create a server-signed challenge for one reward. */
    fun createRewardChallenge(
        reward: String = REWARD_PREMIUM_DAY,
        feature: String? = null,
    ): RewardChallengeResult {
        // Fetches a token first when none is cached. If that bootstrap fails, the request still
        // goes out with an empty token, and the resulting 403 gets the single retry.
        if (csrfToken == null) bootstrap()
        return attemptCreateChallenge(reward, feature, retried = false)
    }

    /**
     * Sends no CSRF token and runs no bootstrap. Any non-200 answer, a 403 included, ends in the
     * same generic Error.
     */
    fun getRewardStatus(challengeId: String): RewardStatusResult {
        // HttpUrl percent-encodes the challenge id as a query value. A URL that cannot be built is
        // reported as the generic status error instead of being thrown.
        val url = runCatching {
            BASE.toHttpUrl().newBuilder()
                .addPathSegments("api/chat/reward/status")
                .addQueryParameter("challenge_id", challengeId)
                .build()
        }.getOrElse {
            return RewardStatusResult.Error(SSV_STATUS_UNKNOWN_MSG)
        }

        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        return try {
            // use closes the response on every path, including the early returns inside the block.
            chatClient.newCall(request).execute().use { response ->
                if (response.code != 200) {
                    return RewardStatusResult.Error(SSV_STATUS_UNKNOWN_MSG)
                }

                // An empty body parses as {}. It has no status field, so it also ends as the
                // generic error below.
                val json = runCatching {
                    JSONObject(response.body?.string() ?: "{}")
                }.getOrNull() ?: return RewardStatusResult.Error(SSV_STATUS_UNKNOWN_MSG)

                // Any status other than the four known strings maps to null, and from there to the
                // same generic error.
                val result = parseRewardStatus(json)
                    ?: return RewardStatusResult.Error(SSV_STATUS_UNKNOWN_MSG)

                // Only a granted reward touches the caches, and only blocks present in the answer
                // are written. Unlike bootstrap, a missing plan or features block here leaves the
                // cached value alone.
                if (result is RewardStatusResult.Granted) {
                    result.quota?.let(::saveQuota)
                    json.optJSONObject("plan")?.let { planBlock ->
                        savePlan(Plan.from(planBlock), planBlock)
                    }
                    json.optJSONObject("features")?.let(::saveFeatures)
                }

                result
            }
        } catch (_: IOException) {
            // Network failures get their own sentence, distinct from the generic status error.
            RewardStatusResult.Error(SSV_STATUS_NETWORK_MSG)
        }
    }

    /** POST /api/premium/unlock/use. True only on a 200 answer with `ok`. */
    fun useUnlock(unlock: String, feature: String, key: String): Boolean {
        // The same lazy bootstrap as the other POSTs. The answer is reduced to a Boolean, so
        // callers cannot tell a refused unlock from a network failure.
        if (csrfToken == null) bootstrap()
        return attemptUseUnlock(unlock, feature, key, retried = false)
    }

    /** POST /api/gumroad/verify, retried once after a 403. */
    fun verifyPremium(force: Boolean): VerifyResult {
        if (csrfToken == null) bootstrap()
        // attemptVerify returns null only for a 403; any other outcome, network failure included,
        // is final.
        var result = attemptVerify(force)
        if (result == null) {
            bootstrap() // CSRF refused (403) → fresh token, the one retry
            // A second 403 also yields null and becomes the fixed server sentence, so at most two
            // verify requests go out.
            result = attemptVerify(force) ?: VerifyResult.Error(VERIFY_SERVER_MSG)
        }
        // The returned Done keeps the plan parsed from the verify answer. This extra bootstrap
        // only rewrites the token, quota, plan and features caches, and its failure is ignored.
        if (result is VerifyResult.Done) bootstrap() // refresh the cached plan
        return result
    }

    /**
     * POST /api/ai/report. The content reference and note are cut to
     * [MAX_REPORT_REF] and [MAX_REPORT_NOTE] characters; a 403 triggers one
     * bootstrap and one retry.
     */
    fun reportAiContent(
        source: String,
        category: String,
        contentRef: String,
        contentHash: String,
        note: String,
    ): AiReportResult {
        // The same lazy bootstrap; truncation and the retry happen in attemptReport.
        if (csrfToken == null) bootstrap()
        return attemptReport(source, category, contentRef, contentHash, note, retried = false)
    }

    /**
     * The one-retry rule in recursive form. The second call passes retried = true, so a further
     * 403 falls through to the other branches.
     */
    private fun attemptCreateChallenge(
        reward: String,
        feature: String?,
        retried: Boolean,
    ): RewardChallengeResult {
        // The token goes in both the body and the X-CSRF-Token header; with no token cached, both
        // carry an empty string.
        val body = JSONObject()
            .put("csrf_token", csrfToken ?: "")

        // premium_day is requested by leaving reward out. Any other reward, such as
        // REWARD_FEATURE_USE, is named explicitly.
        if (reward != REWARD_PREMIUM_DAY) {
            body.put("reward", reward)
        }

        feature?.let { body.put("feature", it) }

        val request = Request.Builder()
            .url("$BASE/api/chat/reward/challenge")
            .method("POST", body.toString().toRequestBody(JSON_MEDIA))
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("X-CSRF-Token", csrfToken ?: "")
            .build()

        // The body is read before the status is checked. A missing or unparsable body becomes an
        // empty object, so the error-field checks below simply don't match.
        return try {
            chatClient.newCall(request).execute().use { response ->
                val json = runCatching {
                    JSONObject(response.body?.string() ?: "{}")
                }.getOrElse { JSONObject() }

                when {
                    // A 200 without ok set to true is not a success and reaches the server-error
                    // branch. A 200 with ok but unusable ids becomes the malformed-answer error.
                    response.code == 200 && json.optBoolean("ok", false) -> {
                        parseRewardChallenge(json)?.let {
                            RewardChallengeResult.Success(it)
                        } ?: RewardChallengeResult.Error(SSV_CHALLENGE_MALFORMED_MSG)
                    }
                    // Without a feature this is the premium-day flow, which gets a ready sentence.
                    // With a feature, the caller gets a typed case to handle itself.
                    response.code == 401 -> {
                        if (feature == null) {
                            RewardChallengeResult.Error(SSV_CHALLENGE_LOGIN_MSG)
                        } else {
                            RewardChallengeResult.LoginRequired
                        }
                    }
                    // Checked before the generic 403 branch, so an eligibility refusal never
                    // spends the retry on a bootstrap. For example, a 403 with error not_eligible
                    // and no feature returns the eligibility sentence at once.
                    response.code == 403 &&
                        json.optString("error") == "not_eligible" -> {
                        if (feature == null) {
                            RewardChallengeResult.Error(SSV_CHALLENGE_ELIGIBILITY_MSG)
                        } else {
                            RewardChallengeResult.NotEligible
                        }
                    }
                    // Any other 403 is treated as a stale token: bootstrap, then one more attempt.
                    // If that retried call gets a 403 again, it ends in the server-error branch.
                    response.code == 403 && !retried -> {
                        bootstrap()
                        attemptCreateChallenge(reward, feature, retried = true)
                    }
                    // next_available is trimmed and kept only when non-blank and not the text
                    // "null", so Cooldown may carry null.
                    response.code == 429 &&
                        json.optString("error") == "cooldown" -> {
                        RewardChallengeResult.Cooldown(
                            json.optString("next_available")
                                .trim()
                                .takeIf { it.isNotBlank() && it != "null" },
                        )
                    }
                    response.code == 429 &&
                        json.optString("error") == "daily_limit" -> {
                        RewardChallengeResult.DailyLimit
                    }
                    // A 429 whose error is neither cooldown nor daily_limit, including one with no
                    // body, gets the generic rate-limit sentence.
                    response.code == 429 -> {
                        RewardChallengeResult.Error(SSV_CHALLENGE_RATE_MSG)
                    }
                    else -> {
                        RewardChallengeResult.Error(SSV_CHALLENGE_SERVER_MSG)
                    }
                }
            }
        } catch (_: IOException) {
            // Only IOException needs catching here, because a bad body was already turned into an
            // empty object above.
            RewardChallengeResult.Error(SSV_CHALLENGE_NETWORK_MSG)
        }
    }

    /** POST /api/play/verify, retried once after a 403. */
    fun verifyPlayPurchase(productId: String, purchaseToken: String): PlayVerifyResult {
        if (csrfToken == null) bootstrap()
        // Unlike the challenge, unlock and report calls, this body has no csrf_token field; the
        // token travels only in the header.
        var result = attemptPlayVerify(productId, purchaseToken)
        if (result == null) {
            bootstrap() // 403 CSRF → fresh token, the one retry
            // A second 403 becomes the fixed server sentence. A network failure on either try
            // becomes Unreachable and is not retried.
            result = attemptPlayVerify(productId, purchaseToken)
                ?: PlayVerifyResult.Error(VERIFY_SERVER_MSG)
        }
        // Only Active refreshes the caches through bootstrap; the returned plan is still the one
        // parsed from the verify answer.
        if (result is PlayVerifyResult.Active) bootstrap() // refresh the cached plan
        return result
    }

    private fun attemptReport(
        source: String,
        category: String,
        contentRef: String,
        contentHash: String,
        note: String,
        retried: Boolean,
    ): AiReportResult {
        // Both free-text fields are cut with take: a 300-character contentRef is sent as its first
        // 128 characters, and a shorter one goes unchanged. contentHash is sent whole.
        val body = JSONObject()
            .put("source", source)
            .put("category", category)
            .put("content_ref", contentRef.take(MAX_REPORT_REF))
            .put("content_hash", contentHash)
            .put("note", note.take(MAX_REPORT_NOTE))
            .put("csrf_token", csrfToken ?: "")
        val request = Request.Builder()
            .url("$BASE/api/ai/report")
            .method("POST", body.toString().toRequestBody(JSON_MEDIA))
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("X-CSRF-Token", csrfToken ?: "")
            .build()
        return try {
            chatClient.newCall(request).execute().use { response ->
                val json = runCatching { JSONObject(response.body?.string() ?: "{}") }
                    .getOrNull() ?: JSONObject()
                when {
                    // Success needs both a 200 and success set to true. The server's message
                    // replaces the fixed thanks only when the key is present.
                    response.code == 200 && json.optBoolean("success", false) ->
                        AiReportResult(true, json.optString("message", REPORT_OK_MSG))
                    // As in the other POSTs, a 403 means one bootstrap and one retry. A 403 on the
                    // retry ends in the failure branch, with the server's message if it sent one.
                    response.code == 403 && !retried -> {
                        bootstrap()
                        attemptReport(source, category, contentRef, contentHash, note, retried = true)
                    }
                    else -> AiReportResult(
                        false,
                        json.optString("message", REPORT_FAILED_MSG),
                    )
                }
            }
        } catch (_: IOException) {
            // With no body to read, a network failure gets a fixed sentence.
            AiReportResult(false, REPORT_NETWORK_MSG)
        }
    }

    // One POST /api/gumroad/verify. Returns null on a 403 so the caller can
    // refresh the token and retry once; every other outcome is terminal.
    private fun attemptVerify(force: Boolean): VerifyResult? {
        // The only field is force, passed through unchanged; the token is sent only in the header.
        val body = JSONObject().put("force", force)
        val request = Request.Builder()
            .url("$BASE/api/gumroad/verify")
            .method("POST", body.toString().toRequestBody(JSON_MEDIA))
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("X-CSRF-Token", csrfToken ?: "")
            .build()
        return try {
            // An unparsable body becomes null rather than an empty object. parseVerify still
            // handles it: it finds no premium key and returns an Error.
            chatClient.newCall(request).execute().use { response ->
                val json = runCatching { JSONObject(response.body?.string() ?: "{}") }.getOrNull()
                parseVerify(response.code, json)
            }
        } catch (_: IOException) {
            // An IOException here is final. verifyPremium retries only on null, so a network
            // failure is never retried.
            VerifyResult.Error(VERIFY_NETWORK_MSG)
        }
    }

    /** Forget the session's cached values. */
    fun invalidateCache() {
        // Clears memory and prefs together. The stored product URL is not removed, so it survives
        // this reset.
        csrfToken = null
        lastQuota = null
        lastPlan = null
        // FREE rather than null keeps lastFeatures non-null, matching what construction yields
        // with nothing stored.
        lastFeatures = Features.FREE
        prefs.edit()
            .remove(KEY_CSRF)
            .remove(KEY_QUOTA)
            .remove(KEY_PLAN)
            .remove(KEY_FEATURES)
            .apply()
    }

    /**
     * Memory is updated at once and prefs asynchronously through apply. The stored JSON uses the
     * same keys Quota.from reads, so a restart restores the same values.
     */
    private fun saveQuota(quota: Quota) {
        lastQuota = quota
        prefs.edit().putString(
            KEY_QUOTA,
            JSONObject()
                .put("used", quota.used)
                .put("limit", quota.limit)
                .put("remaining", quota.remaining)
                .put("premium", quota.premium)
                .put("guest", quota.guest)
                .put("rewarded_today", quota.rewardedToday)
                .put("rewarded_daily_limit", quota.rewardedDailyLimit)
                .toString(),
        ).apply()
    }

    /**
     * Stores the raw server block rather than the parsed Plan, so the next start parses it again
     * under the same rules. A null source removes the stored entry.
     */
    private fun savePlan(plan: Plan?, source: JSONObject?) {
        lastPlan = plan
        prefs.edit().let { editor ->
            if (source == null) editor.remove(KEY_PLAN) else editor.putString(KEY_PLAN, source.toString())
        }.apply()
    }

    /**
     * Features are derived from the same source that is stored, so memory and prefs agree. A null
     * source gives FREE and removes the entry.
     */
    private fun saveFeatures(source: JSONObject?) {
        lastFeatures = Features.from(source)
        prefs.edit().let { editor ->
            if (source == null) editor.remove(KEY_FEATURES) else editor.putString(KEY_FEATURES, source.toString())
        }.apply()
    }

    /**
     * Builds the same headers and body layout as attemptCreateChallenge, adding the unlock,
     * feature and key fields.
     */
    private fun attemptUseUnlock(
        unlock: String,
        feature: String,
        key: String,
        retried: Boolean,
    ): Boolean {
        val body = JSONObject()
            .put("unlock", unlock)
            .put("feature", feature)
            .put("key", key)
            .put("csrf_token", csrfToken ?: "")

        val request = Request.Builder()
            .url("$BASE/api/premium/unlock/use")
            .method("POST", body.toString().toRequestBody(JSON_MEDIA))
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("X-CSRF-Token", csrfToken ?: "")
            .build()

        return try {
            chatClient.newCall(request).execute().use { response ->
                val json = runCatching {
                    JSONObject(response.body?.string() ?: "{}")
                }.getOrElse { JSONObject() }

                when {
                    response.code == 200 && json.optBoolean("ok", false) -> true
                    // A refused unlock is final. It is checked before the stale-token branch, so
                    // it does not trigger a bootstrap and retry.
                    response.code == 403 && json.optString("error") == "invalid_unlock" -> false
                    response.code == 403 && !retried -> {
                        bootstrap()
                        attemptUseUnlock(unlock, feature, key, retried = true)
                    }
                    else -> false
                }
            }
        } catch (_: IOException) {
            // In the Boolean result, a network failure looks the same as a refusal.
            false
        }
    }

    /**
     * Returns null only for a 403, through parsePlayVerify, which lets verifyPlayPurchase retry
     * once.
     */
    private fun attemptPlayVerify(productId: String, purchaseToken: String): PlayVerifyResult? {
        val request = Request.Builder()
            .url("$BASE/api/play/verify")
            .method(
                "POST",
                JSONObject()
                    .put("product_id", productId)
                    .put("purchase_token", purchaseToken)
                    .toString()
                    .toRequestBody(JSON_MEDIA),
            )
            .header("Content-Type", "application/json; charset=utf-8")
            .header("Accept", "application/json")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("X-CSRF-Token", csrfToken ?: "")
            .build()
        return try {
            chatClient.newCall(request).execute().use { response ->
                val json = runCatching { JSONObject(response.body?.string() ?: "{}") }.getOrNull()
                // The code and the body are passed separately, so parsePlayVerify can settle most
                // cases from the code alone.
                parsePlayVerify(response.code, json)
            }
        } catch (_: IOException) {
            // Kept distinct from Error so callers can tell a request that never got through from a
            // server answer.
            PlayVerifyResult.Unreachable(VERIFY_NETWORK_MSG)
        }
    }

    companion object {
        private const val BASE = "https://app.example"
        /**
         * Name of the SharedPreferences file. Changing it or any KEY_ below abandons the values
         * stored by earlier runs, so the caches start empty.
         */
        private const val PREFS = "mrc_chat_api"
        private const val KEY_CSRF = "csrf"
        private const val KEY_QUOTA = "quota"
        private const val KEY_PLAN = "plan"
        private const val KEY_FEATURES = "features"
        private const val KEY_GUMROAD_URL = "gumroad_url"
        /**
         * Returned when bootstrap has never stored an https product URL.
         */
        const val DEFAULT_GUMROAD_URL =
            "https://store.example/l/premium-1-month"

        const val REWARD_PREMIUM_DAY = "premium_day"
        /**
         * Named explicitly in the challenge body, whereas REWARD_PREMIUM_DAY is the default and is
         * left out.
         */
        const val REWARD_FEATURE_USE = "feature_use"
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
        /** Client-side length caps for report fields. */
        private const val MAX_REPORT_REF = 128
        private const val MAX_REPORT_NOTE = 500
        private const val REPORT_OK_MSG = "Thanks. Your report was submitted."
        private const val REPORT_FAILED_MSG =
            "Report couldn't be sent. Please try again."
        private const val REPORT_NETWORK_MSG =
            "Couldn't reach the server. Check your connection and try again."
        private const val SSV_CHALLENGE_LOGIN_MSG =
            "Sign in to unlock a free Premium day."
        private const val SSV_CHALLENGE_ELIGIBILITY_MSG =
            "This account already has Premium, or this week's free Premium day is used."
        private const val SSV_CHALLENGE_RATE_MSG =
            "Too many attempts. Please try again later."
        private const val SSV_CHALLENGE_SERVER_MSG =
            "Couldn't start the reward. Please try again."
        private const val SSV_CHALLENGE_MALFORMED_MSG =
            "The reward could not be started. Please try again."
        private const val SSV_CHALLENGE_NETWORK_MSG =
            "Couldn't reach the server. Check your connection and try again."
        private const val SSV_STATUS_NETWORK_MSG =
            "Couldn't reach the server. Check your connection and try again."
        private const val SSV_STATUS_UNKNOWN_MSG =
            "The reward status could not be verified."
        private const val VERIFY_SERVER_MSG =
            "The activation service didn't answer. Please try again in a moment."
        private const val VERIFY_NETWORK_MSG =
            "Couldn't reach app.example. Check your connection and try again."

        /** `null` means a 403: the caller may refresh the token and retry once. */
        fun parseVerify(code: Int, json: JSONObject?): VerifyResult? {
            // 401 is checked first, so it wins whatever the body says. A 403 returns null so the
            // caller can retry.
            if (code == 401) return VerifyResult.LoginRequired
            if (code == 403) return null
            // Success needs a 200 and a premium key in the answer. The key's value may be false,
            // which still gives Done with a non-premium plan. A 200 carrying only {"ok":true}
            // falls through to the error below.
            if (code == 200 && json != null && json.has("premium")) {
                return VerifyResult.Done(
                    plan = Plan.from(json) ?: Plan(premium = false, until = null, source = null, email = null),
                    checked = json.optBoolean("checked", false),
                )
            }
            // A missing or blank error field falls back to the fixed server sentence.
            val serverMsg = json?.optString("error").orEmpty()
            return VerifyResult.Error(serverMsg.ifBlank { VERIFY_SERVER_MSG })
        }

        /** `null` means a 403: the caller may refresh the token and retry once. */
        fun parsePlayVerify(code: Int, json: JSONObject?): PlayVerifyResult? {
            // Codes are checked before the body, so a 409 is TokenInUse whatever the JSON says. A
            // 200 whose body did not parse skips to the final else and its fixed sentence.
            return when {
                code == 403 -> null
                code == 409 -> PlayVerifyResult.TokenInUse
                code == 429 -> PlayVerifyResult.RateLimited
                code == 400 -> PlayVerifyResult.InvalidRequest
                code == 401 -> PlayVerifyResult.LoginRequired
                code == 503 -> PlayVerifyResult.NotConfigured
                code == 502 -> PlayVerifyResult.PlayUnavailable
                code == 200 && json != null ->
                    if (json.optBoolean("ok", false)) {
                        // If ok is true but premium is false or missing, the result is NotActive
                        // with no state.
                        if (json.optBoolean("premium", false)) {
                            PlayVerifyResult.Active(
                                plan = Plan.from(json)
                                    ?: Plan(premium = true, until = null, source = "play", email = null),
                                acknowledged = json.optBoolean("acknowledged", false),
                            )
                        } else {
                            PlayVerifyResult.NotActive(null)
                        }
                    } else {
                        // If ok is present and false, the result reports the server's state,
                        // trimmed, or null when it is blank or the text "null". For example,
                        // {"ok":false,"state":" expired "} gives NotActive("expired"). Without an
                        // ok key the answer is treated as unreadable and becomes Error.
                        if (json.has("ok")) {
                            PlayVerifyResult.NotActive(json.optString("state")
                                .trim().takeIf { it.isNotEmpty() && it != "null" })
                        } else {
                            PlayVerifyResult.Error(VERIFY_SERVER_MSG)
                        }
                    }
                else -> PlayVerifyResult.Error(
                    json?.optString("error")?.takeIf { it.isNotBlank() && it != "null" }
                        ?: VERIFY_SERVER_MSG,
                )
            }
        }

        /**
         * Both ids are trimmed and must be non-empty; a missing key reads as empty through the
         * given default. Either gap makes the whole challenge null. expiresAt is kept as text and
         * not parsed.
         */
        fun parseRewardChallenge(o: JSONObject): RewardChallenge? {
            val challengeId = o.optString("challenge_id", "").trim()
            val customData = o.optString("custom_data", "").trim()
            if (challengeId.isEmpty() || customData.isEmpty()) return null

            val expiresAt = o.optString("expires_at", "")
                .trim()
                .takeIf { it.isNotEmpty() }

            return RewardChallenge(
                challengeId = challengeId,
                customData = customData,
                expiresAt = expiresAt,
            )
        }

        fun parseRewardStatus(o: JSONObject): RewardStatusResult? {
            // The status is trimmed and matched exactly, so "Granted" or any unknown value yields
            // null, which getRewardStatus turns into its generic error.
            return when (o.optString("status", "").trim()) {
                "pending" -> RewardStatusResult.Pending
                "granted" -> RewardStatusResult.Granted(
                    quota = Quota.from(o.optJSONObject("quota")),
                )
                "failed" -> RewardStatusResult.Failed
                "expired" -> RewardStatusResult.Expired
                else -> null
            }
        }
    }
}
