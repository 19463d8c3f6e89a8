package app.work;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.UUID;

import app.pizza.json.Candidate;

/**
 * Builds a {@link QuickAction} when {@code type} is 0, otherwise a {@link PeriodicWorkRequest}.
 */
public final class RequestBuilder extends ToppingItem {
    public final int type;

    public RequestBuilder(
            int type,
            @NonNull Class workerClass) {
        super(workerClass);
        this.type = type;
    }

    /**
     * Creates a new {@link WorkRequest} instance with the current configuration.
     *
     * @return The instance of {@link WorkRequest} specified by this builder
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    @Override
    public final WorkRequest build() {
        // Any nonzero type takes the default branch and yields a periodic request.
        switch (type) {
            case 0: {
                // The id, spec and tags come from ToppingItem as plain objects and must have these
                // types.
                UUID uuid = (UUID) this.id;
                Candidate spec = (Candidate) this.workSpec;
                LinkedHashSet tags = (LinkedHashSet) this.tags;
                return new QuickAction(uuid, spec, tags);
            }
            default: {
                Candidate spec = (Candidate) this.workSpec;
                // Checked before the request exists, so an expedited spec never yields a
                // PeriodicWorkRequest.
                if (spec.expedited) {
                    throw new IllegalArgumentException(
                            "PeriodicWorkRequests cannot be expedited");
                }
                UUID uuid = (UUID) this.id;
                LinkedHashSet tags = (LinkedHashSet) this.tags;
                return new PeriodicWorkRequest(uuid, spec, tags);
            }
        }
    }
}
