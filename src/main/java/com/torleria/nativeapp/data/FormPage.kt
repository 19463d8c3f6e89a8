package com.torleria.nativeapp.data

/** CSRF token, form start time and flash messages of a form page. */
data class FormPage(
    val csrfToken: String?,
    val formStartTime: String?,
    val flashError: String? = null,
    val flashSuccess: String? = null,
)
