package com.torleria.nativeapp.ml

import app.chat2.IngredientNormalizer

/** Text normalisation for the local engines, on IngredientNormalizer's rules. */
object TextUtil {
    /** Lowercased, punctuation-free text: the tokens joined by single spaces. */
    fun norm(s: String?): String = tokenize(s).joinToString(" ")

    fun tokenize(s: String?): List<String> = IngredientNormalizer.tokenize(s ?: "")
}
