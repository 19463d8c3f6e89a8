package com.torleria.nativeapp.ml.modes

/**
 * CHEF alone has a null serverId; each specialized mode carries one.
 */
enum class ChefMode(val serverId: String?) {
    CHEF(null),
    PORTION("portion"),
    SWAP("swap"),
    FIX("fix");

    // True for the recipe-specific modes (everything except the general CHEF mode).
    val isSpecialized: Boolean get() = this != CHEF
}
