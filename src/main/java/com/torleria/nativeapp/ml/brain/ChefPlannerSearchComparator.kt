package com.torleria.nativeapp.ml.brain

import kotlin.comparisons.compareValues

/** Comparator descendente por score do search. */
internal class ChefPlannerSearchComparator : Comparator<ChefPlanner.Scored> {
  override fun compare(a: ChefPlanner.Scored, b: ChefPlanner.Scored) =
    compareValues(b.score, a.score)
}
