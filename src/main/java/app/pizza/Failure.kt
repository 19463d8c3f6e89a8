package app.pizza

/**
 * A failed outcome.
 *
 * @property kind failure category.
 * @property code error code, when present.
 * @property retryAfterSeconds seconds to wait before retrying, when given.
 * @property fallbackUrl fallback URL, when present.
 */
data class Failure(
    val kind: FailureKind,
    val code: String?,
    val message: String?,
    val retryAfterSeconds: Int?,
    val fallbackUrl: String?,
) : Outcome()
