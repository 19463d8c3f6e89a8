package app.assistant;

/**
 * Holds three dimensions as given, with no range checks.
 */
public final class TensorShape {
    public final int rank;
    public final int left;
    public final int mergedId;
    public TensorShape(int rank, int left, int mergedId) {
        this.rank = rank;
        this.left = left;
        this.mergedId = mergedId;
    }
}
