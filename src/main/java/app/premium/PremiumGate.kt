package app.premium

/** A premium gate the user has met on the recipe screen, with the free plan's limit it stands for. */
class PremiumGate(val freeLimit: Int)
