package app.assistant;

public final class GenerationOptions {
    public final int seed;
    public final String modelName;
    public final boolean stream;
    public final boolean isEnabled;
    /**
     * Argument order differs from field order: isEnabled is third and stream is last.
     */
    public GenerationOptions(int seed, String modelName, boolean isEnabled, boolean reservedFlag, boolean spareFlag, boolean extraFlag, boolean stream) {
        this.seed = seed;
        this.modelName = modelName;
        this.isEnabled = isEnabled;
        this.stream = stream;
    }

    // The names the tokenizer and the engine read: the token id, its text and whether it is special.
    public int getId() { return seed; }

    public String getContent() { return modelName; }

    public boolean getSpecial() { return isEnabled; }
}
