/*
 * Each rule in validate is checked on its own, so one password can get several messages, added in
 * the order the checks appear. An empty list means every rule passed.
 */
package com.torleria.nativeapp.data

/** Password strength checks; returns one message per rule the password breaks. */
object PasswordRules {
  /**
   * These are matched case-insensitively as substrings, so "MyPassword!" is flagged because it
   * contains "password".
   */
  private val COMMON_PASSWORDS: Set<String> = setOf(
    "password",
    "password123",
    "12345678",
    "123456789",
    "1234567890",
    "qwerty",
    "abc123",
    "letmein",
    "welcome",
    "admin",
    "monkey",
    "123456",
    "password1",
    "qwerty123",
    "welcome123",
    "admin123"
  )

  @JvmStatic
  fun validate(password: String, username: String?): List<String> {
    val errors = mutableListOf<String>()

    if (password.length < 12) {
      errors.add("Password must be at least 12 characters.")
    }

    if (!password.any { it.isUpperCase() }) {
      errors.add("Add at least one uppercase letter.")
    }

    if (!password.any { it.isLowerCase() }) {
      errors.add("Add at least one lowercase letter.")
    }

    if (!password.any { it.isDigit() }) {
      errors.add("Add at least one number.")
    }

    // A password made only of letters and digits has no symbol. An empty password also trips this,
    // since all() is true on an empty string.
    if (password.all { it.isLetterOrDigit() }) {
      errors.add("Add at least one symbol.")
    }

    // A null or empty username skips this check.
    if (!username.isNullOrEmpty() && password.contains(username, ignoreCase = true)) {
      errors.add("Password cannot contain your username.")
    }

    if (COMMON_PASSWORDS.any { password.equals(it, ignoreCase = true) || password.contains(it, ignoreCase = true) }) {
      errors.add("Password is too common or easily guessable.")
    }

    // The backreference needs one character plus three or more copies, so "aaaa" matches and "aaa"
    // does not.
    if (Regex("(.)\\1{3,}").containsMatchIn(password)) {
      errors.add("Avoid repeating characters (e.g. \"aaaa\").")
    }

    // Only ascending runs match, so "321" and "cba" pass.
    if (Regex("012|123|234|345|456|567|678|789|890")
        .containsMatchIn(password) ||
      Regex("abc|bcd|cde|def|efg|fgh|ghi|hij|ijk|jkl|klm|lmn|mno|nop|opq|pqr|qrs|rst|stu|tuv|uvw|vwx|wxy|xyz", RegexOption.IGNORE_CASE)
        .containsMatchIn(password)
    ) {
      errors.add("Avoid sequential characters (e.g. \"123\" or \"abc\").")
    }

    return errors
  }
}
