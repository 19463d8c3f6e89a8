/*
 * An immutable pair of an id and a float score, with value equality.
 */
package app.assistant;

public final class SearchHit {
    public final int id;
    public final float score;

    public SearchHit(int id, float score) {
        this.id = id;
        this.score = score;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SearchHit)) return false;
        if (this.id != ((SearchHit) other).id) return false;
        // Float.compare keeps equals consistent with floatToIntBits in hashCode, so NaN scores
        // equal each other.
        return Float.compare(this.score, ((SearchHit) other).score) == 0;
    }


    @Override
    public final int hashCode() {
        // Example: id 2 with score 0.0f hashes to 62.
        int hash = id * 31;
        return hash + Float.floatToIntBits(score);
    }

    @Override
    public final String toString() {
        return "Hit(id=" + id + ", score=" + score + ")";
    }
}
