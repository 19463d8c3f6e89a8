package app.ui.listeners;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.m_2;
import com.torleria.nativeapp.ui.recipes.RecipesActivity;
import com.torleria.nativeapp.ui.tools.RecipeDetailActivity;

import f2.d_2;
import f2.j_2;
import f2.u_2;

/** Unified OnClickListener — dispatches to the appropriate logic via `kind`. */
public final class ClickHandler implements View.OnClickListener {

    /**
     * kind selects the branch in onClick, and target must have the type that branch casts to or a
     * ClassCastException is thrown. Any kind other than 0 to 4 falls to the password toggle.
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
            case 2: ((m_2) target).M(); throw null;
            case 3:{ d_2 textClearer = (d_2) target;          // clears the text field
            EditText editText = textClearer.i;
            if (editText != null) {
                Editable text = editText.getText();
                if (text != null) {
                    text.clear();
                }
                // q runs whenever the field exists, even when getText returned null and nothing
                // was cleared.
                textClearer.q();
            }
        } break;
            case 4: ((j_2) target).u(); break;
            default:{ u_2 passwordToggle = (u_2) target;     // shows or hides the password
            TextView field = passwordToggle.f;
            if (field != null) {
                // The cursor position is read before the transformation changes and restored
                // afterwards. A value of -1 means there is no cursor and is not restored.
                int selectionEnd = field.getSelectionEnd();
                TextView current = passwordToggle.f;
                // Only a password transformation counts as hidden. Any other method, including
                // null, switches the field to masked.
                if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordToggle.f.setTransformationMethod(null);
                } else {
                    passwordToggle.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (selectionEnd >= 0) {
                    passwordToggle.f.setSelection(selectionEnd);
                }
                passwordToggle.q();
            }
        } break;
        }
    }
}
