package app.assistant;

/**
 * One entry of the tokenizer's merge queue: the merge's rank, the index of its left token and the
 * id of the merged token, held as given with no range checks.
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
