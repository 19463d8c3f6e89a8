/*
 * Orders Map entries by their numeric values, each read through Number.doubleValue.
 */
package app.chat2;

import java.util.Comparator;
import java.util.Map;

public final class ScoreComparator implements Comparator {
    public final boolean reverse;

    public ScoreComparator(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public final int compare(Object a, Object b) {
        Map.Entry entryA = (Map.Entry) a;
        boolean rev = this.reverse;

        double av = ((Number) entryA.getValue()).doubleValue();
        Double ad = Double.valueOf(av);
        // Negating both values flips their order before comparison. With reverse set, values 2 and
        // 5 are compared as -2 and -5, so the entry with 2 sorts after the one with 5.
        if (rev) {
            ad = Double.valueOf(-av);
        }
        Map.Entry entryB = (Map.Entry) b;

        double bv = ((Number) entryB.getValue()).doubleValue();
        Double bd = Double.valueOf(bv);
        if (rev) {
            bd = Double.valueOf(-bv);
        }
        return util.MathUtils.compare(ad, bd);
    }
}
