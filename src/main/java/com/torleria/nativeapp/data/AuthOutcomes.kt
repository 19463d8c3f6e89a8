/*
 * Lowercases each location and checks substrings; the success and failure checks are separate and
 * may both match.
 */
package com.torleria.nativeapp.data

// Classifies the redirect location returned after a login or signup request.
object AuthOutcomes {
    fun isLoginFailure(location: String): Boolean = location.lowercase().contains("/login")
    fun isLoginSuccess(location: String): Boolean {
        // A bare /dashboard counts only without /login, so /login?next=/dashboard is not a
        // success.
        val l = location.lowercase()
        return l.contains("/user/dashboard") || l.contains("/admin/dashboard") || (l.contains("/dashboard") && !l.contains("/login"))
    }
    fun isSignupFailure(location: String): Boolean = location.lowercase().contains("/signup")
    fun isSignupSuccess(location: String): Boolean {
        // So /login?from=/signup fails.
        val l = location.lowercase()
        return l.contains("/login") && !l.contains("/signup")
    }
}
