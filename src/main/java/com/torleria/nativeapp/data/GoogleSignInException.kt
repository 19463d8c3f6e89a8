package com.torleria.nativeapp.data

/** Google sign-in failure; [providerUnavailable] when credential provider is missing. */
class GoogleSignInException(
    message: String,
    val providerUnavailable: Boolean = false,
) : Exception(message)
