/*
 * An immutable holder of six sampling settings with field-by-field value equality, a matching hash
 * and a readable toString.
 */
package app.assistant;

public final class SamplingParams {
    public final float temperature;
    public final int topK;
    public final float topP;
    public final float minP;
    public final float repetitionPenalty;
    public final int repetitionWindow;

    public SamplingParams(float temperature, int topK, float topP, float minP, float repetitionPenalty, int repetitionWindow) {
        this.temperature = temperature;
        this.topK = topK;
        this.topP = topP;
        this.minP = minP;
        this.repetitionPenalty = repetitionPenalty;
        this.repetitionWindow = repetitionWindow;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SamplingParams)) return false;

        // Float.compare, unlike ==, makes NaN equal to NaN and 0.0f differ from -0.0f. This
        // matches floatToIntBits in hashCode, so equal objects hash equally.
        if (Float.compare(temperature, ((SamplingParams) obj).temperature) != 0) return false;
        if (topK != ((SamplingParams) obj).topK) return false;
        if (Float.compare(topP, ((SamplingParams) obj).topP) != 0) return false;
        if (Float.compare(minP, ((SamplingParams) obj).minP) != 0) return false;
        if (Float.compare(repetitionPenalty, ((SamplingParams) obj).repetitionPenalty) != 0) return false;
        return repetitionWindow == ((SamplingParams) obj).repetitionWindow;
    }

    @Override
    public final int hashCode() {
        // A 31-based polynomial over all six fields in equals order, wrapping on overflow.
        // Example: with every field zero except topK 40, the steps give 40, then 1240, 38440,
        // 1191640 and finally 36940840.
        int result = Float.floatToIntBits(temperature);
        result = 31 * result + topK;
        result = 31 * result + Float.floatToIntBits(topP);
        result = 31 * result + Float.floatToIntBits(minP);
        result = 31 * result + Float.floatToIntBits(repetitionPenalty);
        result = 31 * result + repetitionWindow;
        return result;
    }

    @Override
    public final String toString() {
        // Prints under the name Sampling rather than the class name; float fields are formatted by
        // Float.toString.
        return  "Sampling(temperature=" + temperature + ", topK=" + topK + ", topP=" + topP + ", minP=" + minP + ", repetitionPenalty=" + repetitionPenalty + ", repetitionWindow=" + repetitionWindow + ")";
    }
}
