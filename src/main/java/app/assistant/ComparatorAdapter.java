/*
 * One Comparator that serves two orderings, chosen by kind. Kind 0 passes both objects to target
 * as a FoldOps and uses the int value of the Number it returns. Any other kind treats target as a
 * MaterialButtonToggleGroup and sorts its buttons by field q, then by pressed state, then by
 * position in the group.
 */
package app.assistant;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Comparator;

public final class ComparatorAdapter implements Comparator {

    public final int kind;
    public final Object target;

    public ComparatorAdapter(int i4, Object obj) {
        this.kind = i4;
        this.target = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                return ((Number) ((FoldOps) target).invoke(obj, obj2)).intValue();
            default:
                MaterialButton materialButton = (MaterialButton) obj;
                MaterialButton materialButton2 = (MaterialButton) obj2;
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) target;
                // Boolean.compareTo puts false before true, so buttons with q false sort first,
                // and unpressed buttons come before pressed ones.
                int compareTo = Boolean.valueOf(materialButton.q).compareTo(Boolean.valueOf(materialButton2.q));
                if (compareTo == 0) {
                    boolean isPressed = materialButton.isPressed();
                    compareTo = Boolean.valueOf(isPressed).compareTo(Boolean.valueOf(materialButton2.isPressed()));
                    if (compareTo == 0) {
                        // This is the last tie-break: child indices 2 and 5 compare negative, so
                        // the earlier child comes first.
                        compareTo = Integer.compare(materialButtonToggleGroup.indexOfChild(materialButton), materialButtonToggleGroup.indexOfChild(materialButton2));
                    }
                }
                return compareTo;
        }
    }
}
