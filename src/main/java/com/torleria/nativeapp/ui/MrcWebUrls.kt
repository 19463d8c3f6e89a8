package com.torleria.nativeapp.ui

/** Pages of the web site that Settings and its legal hub open in the browser. */
object MrcWebUrls {
    const val ABOUT = "https://app.example/"
    const val COMMUNITY = "https://app.example/community"
    const val PRIVACY = "https://app.example/privacy"
    const val CONTACT = "https://app.example/contact"
}
