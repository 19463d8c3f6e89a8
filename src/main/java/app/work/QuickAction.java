/*
 * A WorkRequest subclass that RequestBuilder creates when its type is 0, passing id, spec and tags
 * unchanged to WorkRequest.
 */
package app.work;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.UUID;

import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

@SuppressWarnings("WeakerAccess")
public final class QuickAction extends WorkRequest {

    public QuickAction(@NonNull UUID id, @NonNull WorkSpec workSpec,
            @NonNull LinkedHashSet tags) {
        super(id, workSpec, tags);
    }
}
