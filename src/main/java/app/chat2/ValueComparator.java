/*
 * Orders keys by the values they map to in a shared LinkedHashMap. Kind 0 compares Recipe2 keys by
 * Long values in ascending order. Any other kind compares String keys by Double values with the
 * arguments swapped, giving descending order.
 */
package app.chat2;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class ValueComparator implements Comparator {

    public final int kind;

    public final LinkedHashMap map;

    public ValueComparator(LinkedHashMap map, int kind) {
        this.kind = kind;

        this.map = map;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                Recipe2 recipeA = (Recipe2) a;
                Recipe2 recipeB = (Recipe2) b;
                LinkedHashMap map = this.map;
                // A recipe absent from the map yields null, which is passed on to the comparison
                // unchanged.
                Long valueAVal = (Long) map.get(recipeA);
                Long valueBVal = (Long) map.get(recipeB);
                return util.MathUtils.compare(valueAVal, valueBVal);
            default:
                // Descending: the second argument's value comes first
                String va = (String) a;
                String vb = (String) b;
                LinkedHashMap map2 = this.map;
                Double valueA = (Double) collection.CapacityUtils.getValue(map2, vb);
                Double valueB = (Double) collection.CapacityUtils.getValue(map2, va);
                return util.MathUtils.compare(valueA, valueB);
        }
    }
}
