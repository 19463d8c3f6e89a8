/*
 * A success WorkResult whose output data is always SettingsBinding.EMPTY, with value equality on
 * that data.
 */
package app.work;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Represents a "Success" result.
 */
public final class SuccessResult extends WorkResult {
    public final SettingsBinding outputData;

    public SuccessResult() {
        this.outputData = SettingsBinding.EMPTY;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || SuccessResult.class != o.getClass()) return false;
        SuccessResult that = (SuccessResult) o;
        return outputData.equals(that.outputData);
    }

    @Override
    public int hashCode() {
        // Uses the same formula as FailureResult: 31 times the hash of the class name plus the
        // hash of the data. When both results hold EMPTY, their hashes differ only through the
        // class-name term.
        return 31 * SuccessResult.class.getName().hashCode() + outputData.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Success {mOutputData=" + outputData + '}';
    }
}
