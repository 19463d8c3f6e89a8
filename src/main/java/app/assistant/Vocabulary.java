/*
 * Holds a map from Long keys to Integer values, an int array and a byte size. All three are stored
 * exactly as passed, with no copies or checks.
 */
package app.assistant;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class Vocabulary {
    @NonNull
    public final HashMap<Long, Integer> vocab;
    public final int[] ids;
    public final long byteSize;


    public Vocabulary(@NonNull HashMap<Long, Integer> map, int[] ids, long byteSize) {
        this.vocab = map;
        this.ids = ids;
        this.byteSize = byteSize;
    }

}
