/*
 * Routes a click to one of two SubstitutionActivity calls. kind 0 closes the screen with finish,
 * and any other value, such as 1 or -1, calls search.
 */
package app.recipe.tools;

import android.view.View;

import com.torleria.nativeapp.ui.tools.SubstitutionActivity;

/** Click listener for the substitution screen; `kind` selects the action. */
public final class SubstitutionClickHandler implements View.OnClickListener {

    /**
     * kind is fixed at construction, so one handler instance always performs the same action.
     */
    public final int kind;
    public final SubstitutionActivity activity;

    public SubstitutionClickHandler(SubstitutionActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override public void onClick(View v) {
        switch (kind) {
            case 0:{
            activity.finish();
        } break;
            default:{
            activity.search();
        } break;
        }
    }
}
