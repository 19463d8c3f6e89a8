package app.assistant;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ModelConfig {

    public final String name;

    @NonNull
    public final List<String> citations;

    @NonNull
    public final List<Source> references;

    @NonNull
    public final float[] scales;

    public final Set<Integer> ranks;
    public final boolean isEnabled;

    public ModelConfig(String name, List<String> weights, List<Source> bias, float[] scales, HashSet<Integer> hashSet, int i2) {
        // Bit 16 drops the tags, bit 32 disables the model
        hashSet = (i2 & 16) != 0 ? null : hashSet;
        // Example: i2 = 48 sets both bits, so tags become null and the model is disabled.
        boolean enabled = (i2 & 32) == 0;
        this.name = name;
        this.citations = weights;
        this.references = bias;
        this.scales = scales;
        this.ranks = hashSet;
        this.isEnabled = enabled;
    }
}
