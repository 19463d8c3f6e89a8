package app.work;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.UUID;

import app.pizza.json.Candidate;

/**
 * Work request built by RequestBuilder for any nonzero type; expedited specs are rejected there
 * first.
 */
@SuppressWarnings("WeakerAccess")
public final class PeriodicWorkRequest extends WorkRequest {

    public PeriodicWorkRequest(@NonNull UUID id, @NonNull Candidate workSpec,
            @NonNull LinkedHashSet tags) {
        super(id, workSpec, tags);
    }
}
