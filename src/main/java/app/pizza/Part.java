/*
 * Immutable pair of points and max with value equality. The hash is points*31+max, so Part(1, 0)
 * and Part(0, 31) both hash to 31 while staying unequal.
 */
package app.pizza;

public final class Part {
    public final int max;
    public final int points;

    public Part(int points, int max) {
        this.points = points;
        this.max = max;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Part)) {
            return false;
        }
        Part part = (Part) obj;
        if (this.points == part.points && this.max == part.max) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        return (this.points * 31) + this.max;
    }

    public final String toString() {
        return "Part(points=" + this.points + ", max=" + this.max + ")";
    }
}
