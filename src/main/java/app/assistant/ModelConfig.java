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

    public ModelConfig(String name, List<String> titles, List<Source> sources, float[] scales, HashSet<Integer> boostedTokens, int flags) {
        // Bit 16 drops the tags, bit 32 disables the model
        boostedTokens = (flags & 16) != 0 ? null : boostedTokens;
        // Example: flags = 48 sets both bits, so tags become null and the model is disabled.
        boolean enabled = (flags & 32) == 0;
        this.name = name;
        this.citations = titles;
        this.references = sources;
        this.scales = scales;
        this.ranks = boostedTokens;
        this.isEnabled = enabled;
    }
}
