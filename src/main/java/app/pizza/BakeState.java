/*
 * Immutable snapshot of three doubles (browning, centre browning and melt), with value equality,
 * hashing and a labelled toString over all three in that order.
 */
package app.pizza;

public final class BakeState {
    public final double browning;
    public final double centreBrowning;
    public final double melt;

    public BakeState(double browning, double centreBrowning, double melt) {
        this.browning = browning;
        this.centreBrowning = centreBrowning;
        this.melt = melt;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BakeState)) {
            return false;
        }
        BakeState bakeState = (BakeState) obj;
        // Each field goes through Double.compare, so two NaN values count as equal and 0.0 differs
        // from -0.0, matching the doubleToLongBits hash below.
        if (Double.compare(this.browning, bakeState.browning) != 0 || Double.compare(this.centreBrowning, bakeState.centreBrowning) != 0 || Double.compare(this.melt, bakeState.melt) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        long doubleToLongBits = Double.doubleToLongBits(this.browning);
        // Each double is folded to an int by XORing its high and low 32 bits, then chained with
        // the 31-multiplier scheme used by the other value types here.
        int hash = ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32))) * 31;
        long doubleToLongBits2 = Double.doubleToLongBits(this.centreBrowning);
        int hash2 = (hash + ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32)))) * 31;
        long doubleToLongBits3 = Double.doubleToLongBits(this.melt);
        return hash2 + ((int) (doubleToLongBits3 ^ (doubleToLongBits3 >>> 32)));
    }

    public final String toString() {
        return "BakeState(browning=" + this.browning + ", centreBrowning=" + this.centreBrowning + ", melt=" + this.melt + ")";
    }
}
