package app.ui.listeners;

import android.view.View;

import com.torleria.nativeapp.ui.recipes.RecipesActivity;
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity;

/** Unified OnClickListener — dispatches to the appropriate logic via `kind`. */
public final class ClickHandler implements View.OnClickListener {

    /**
     * kind selects the branch in onClick, and target must have the type that branch casts to or a
     * ClassCastException is thrown. Any kind other than 0 and 1 does nothing.
     */
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:{ RecipesActivity activity = (RecipesActivity) target;
            activity.finish();
        } break;
            case 1:{ RecipeDetailActivity activity = (RecipeDetailActivity) target;
            activity.finish();
        } break;
        }
    }
}
