package app.common

/** What a deep link resolves to: one of the screens links.MathUtils.resolveDeepLink can name. */
abstract class CharUtils
