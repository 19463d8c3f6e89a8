package com.torleria.nativeapp.ml.brain

/**
 * A meal word's catalog categories and tags. strictCat matches on category alone; a weak meal
 * never filters, it only shapes the description.
 */
data class CourseSpec(val cat: List<String>, val tags: List<String>, val strictCat: Boolean = false, val weak: Boolean = false)
