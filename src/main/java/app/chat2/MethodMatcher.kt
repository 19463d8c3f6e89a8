/*
 * Holds one shared pattern that finds fry or fried anywhere in text.
 */
package app.chat2

import java.util.regex.Pattern

internal val FRY_WORDS: Pattern = Pattern.compile("fry|fried")
