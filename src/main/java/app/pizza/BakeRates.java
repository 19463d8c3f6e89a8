/*
 * Immutable value holding a browning rate and a melt rate; equals, hashCode and toString are all
 * derived from those two doubles, so equal pairs behave as one key.
 */
package app.pizza;

public final class BakeRates {
    public final double browning;
    public final double melt;

    public BakeRates(double browning, double melt) {
        this.browning = browning;
        this.melt = melt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BakeRates)) {
            return false;
        }
        BakeRates bakeRates = (BakeRates) obj;
        // Double.compare rather than == makes NaN equal to NaN and 0.0 unequal to -0.0, which
        // keeps equals consistent with the bit-based hashCode.
        if (Double.compare(this.browning, bakeRates.browning) == 0 && Double.compare(this.melt, bakeRates.melt) == 0) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        long doubleToLongBits = Double.doubleToLongBits(this.browning);
        int hash = ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32))) * 31;
        long doubleToLongBits2 = Double.doubleToLongBits(this.melt);
        return hash + ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32)));
    }

    public final String toString() {
        return "BakeRates(browning=" + this.browning + ", melt=" + this.melt + ")";
    }
}
