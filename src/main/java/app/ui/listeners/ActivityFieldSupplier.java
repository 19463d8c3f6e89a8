/*
 * Returns one RecipesActivity field on each invoke, chosen by kind: 0 returns cuisine, and any
 * other value returns course. The field is read at call time, not captured at construction.
 */
package app.ui.listeners;

import com.torleria.nativeapp.ui.recipes.RecipesActivity;

import kotlin.jvm.functions.Function0;

/** Pure data-access Functions for RecipesActivity fields. */
public final class ActivityFieldSupplier implements Function0 {

    public final int       kind;
    public final RecipesActivity activity;

    public ActivityFieldSupplier(RecipesActivity a, int kind) { this.kind = kind; this.activity = a; }

    @Override public Object invoke() {
        switch (kind) {
            case 0: return activity.cuisine;
            default: return activity.course;
        }
    }
}
