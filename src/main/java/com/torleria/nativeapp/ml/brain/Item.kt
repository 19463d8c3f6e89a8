package com.torleria.nativeapp.ml.brain

/** Item da lista de compras. */
internal data class Item(
  val name: String,
  var amount: String,
  var uses: Int,
  val staple: Boolean,
)
