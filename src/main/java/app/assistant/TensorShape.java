package app.assistant;

/**
 * Holds three dimensions as given, with no range checks.
 */
public final class TensorShape {
    public final int batch;
    public final int width;
    public final int height;
    public TensorShape(int batch, int width, int height) {
        this.batch = batch;
        this.width = width;
        this.height = height;
    }
}
