package app.chat3

/** Told once whether the on-device model came up (true) or not (false). */
typealias CourseSpec = (Boolean) -> Unit
