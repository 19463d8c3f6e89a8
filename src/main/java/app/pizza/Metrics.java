/*
 * Immutable result record that holds seven double measurements, four int counts and a list named
 * afterBakeMistakes. Nothing is computed here: every value is exactly what the caller passed in.
 * Value equality, hashing and a labelled toString cover all twelve fields.
 */
package app.pizza;

import java.util.ArrayList;

public final class Metrics {
    /**
     * The list reference is stored and exposed as given. Changing its contents later changes this
     * object's equals and hashCode results, so it must stay unchanged while the object is held in
     * a hash-based collection.
     */
    public final ArrayList afterBakeMistakes;
    public final double capacityG;
    public final int distinctToppings;
    public final double evenness;
    public final double loadG;
    public final double maxLoadG;
    public final double overload;
    public final int pieceCount;
    public final int rimPieces;
    public final double sogginess;
    public final double waterG;
    public final int zonedPieces;

    /**
     * Parameters run waterG, capacityG, sogginess, loadG, maxLoadG, overload, evenness, then the
     * four counts, then the list, which is not the field declaration order. Because most
     * neighbours share a type, swapped arguments still compile.
     */
    public Metrics(double waterG, double capacityG, double sogginess, double loadG, double maxLoadG, double overload, double evenness, int pieceCount, int zonedPieces, int rimPieces, int distinctToppings, ArrayList afterBakeMistakes) {
        this.waterG = waterG;
        this.capacityG = capacityG;
        this.sogginess = sogginess;
        this.loadG = loadG;
        this.maxLoadG = maxLoadG;
        this.overload = overload;
        this.evenness = evenness;
        this.pieceCount = pieceCount;
        this.zonedPieces = zonedPieces;
        this.rimPieces = rimPieces;
        this.distinctToppings = distinctToppings;
        this.afterBakeMistakes = afterBakeMistakes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Metrics)) {
            return false;
        }
        Metrics metrics = (Metrics) obj;
        // Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
        // The list is compared with ArrayList.equals, element by element in order, and a null list
        // throws.
        if (Double.compare(this.waterG, metrics.waterG) != 0 || Double.compare(this.capacityG, metrics.capacityG) != 0 || Double.compare(this.sogginess, metrics.sogginess) != 0 || Double.compare(this.loadG, metrics.loadG) != 0 || Double.compare(this.maxLoadG, metrics.maxLoadG) != 0 || Double.compare(this.overload, metrics.overload) != 0 || Double.compare(this.evenness, metrics.evenness) != 0 || this.pieceCount != metrics.pieceCount || this.zonedPieces != metrics.zonedPieces || this.rimPieces != metrics.rimPieces || this.distinctToppings != metrics.distinctToppings || !this.afterBakeMistakes.equals(metrics.afterBakeMistakes)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        long doubleToLongBits = Double.doubleToLongBits(this.waterG);
        int hash = ((int) (doubleToLongBits ^ (doubleToLongBits >>> 32))) * 31;
        long doubleToLongBits2 = Double.doubleToLongBits(this.capacityG);
        int hash2 = (hash + ((int) (doubleToLongBits2 ^ (doubleToLongBits2 >>> 32)))) * 31;
        long doubleToLongBits3 = Double.doubleToLongBits(this.sogginess);
        int hash3 = (hash2 + ((int) (doubleToLongBits3 ^ (doubleToLongBits3 >>> 32)))) * 31;
        long doubleToLongBits4 = Double.doubleToLongBits(this.loadG);
        int hash4 = (hash3 + ((int) (doubleToLongBits4 ^ (doubleToLongBits4 >>> 32)))) * 31;
        long doubleToLongBits5 = Double.doubleToLongBits(this.maxLoadG);
        int hash5 = (hash4 + ((int) (doubleToLongBits5 ^ (doubleToLongBits5 >>> 32)))) * 31;
        long doubleToLongBits6 = Double.doubleToLongBits(this.overload);
        int hash6 = (hash5 + ((int) (doubleToLongBits6 ^ (doubleToLongBits6 >>> 32)))) * 31;
        long doubleToLongBits7 = Double.doubleToLongBits(this.evenness);
        // Same 31-multiplier chain as the other value types: each double is folded by XOR of its
        // two 32-bit halves, then the four ints are chained in, and the list's hashCode is added
        // last.
        return this.afterBakeMistakes.hashCode() + ((((((((((hash6 + ((int) (doubleToLongBits7 ^ (doubleToLongBits7 >>> 32)))) * 31) + this.pieceCount) * 31) + this.zonedPieces) * 31) + this.rimPieces) * 31) + this.distinctToppings) * 31);
    }

    public final String toString() {
        // Fields are printed in constructor order; the list uses its own toString, so an empty one
        // shows as [].
        StringBuilder sb = new StringBuilder("Metrics(waterG=");
        sb.append(this.waterG);
        sb.append(", capacityG=");
        sb.append(this.capacityG);
        sb.append(", sogginess=");
        sb.append(this.sogginess);
        sb.append(", loadG=");
        sb.append(this.loadG);
        sb.append(", maxLoadG=");
        sb.append(this.maxLoadG);
        sb.append(", overload=");
        sb.append(this.overload);
        sb.append(", evenness=");
        sb.append(this.evenness);
        sb.append(", pieceCount=");
        sb.append(this.pieceCount);
        sb.append(", zonedPieces=");
        sb.append(this.zonedPieces);
        sb.append(", rimPieces=");
        sb.append(this.rimPieces);
        sb.append(", distinctToppings=");
        sb.append(this.distinctToppings);
        sb.append(", afterBakeMistakes=");
        sb.append(this.afterBakeMistakes);
        sb.append(")");
        return sb.toString();
    }
}
