/*
 * Declares a class that cannot be created from outside, because its constructor is private.
 */
package com.torleria.nativeapp.ui

class ChefRewardedAd private constructor()
