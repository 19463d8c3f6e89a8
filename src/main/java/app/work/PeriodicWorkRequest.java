/*
 * A WorkRequest subclass that passes id, spec and tags unchanged to WorkRequest. RequestBuilder
 * creates it for a nonzero type after rejecting expedited specs.
 */
package app.work;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.UUID;

import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

@SuppressWarnings("WeakerAccess")
public final class PeriodicWorkRequest extends WorkRequest {

    public PeriodicWorkRequest(@NonNull UUID id, @NonNull WorkSpec workSpec,
            @NonNull LinkedHashSet tags) {
        super(id, workSpec, tags);
    }
}
