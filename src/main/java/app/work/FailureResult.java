/*
 * A failure WorkResult whose output data is always SettingsBinding.EMPTY, with value equality on
 * that data.
 */
package app.work;

public final class FailureResult extends WorkResult {
    public final SettingsBinding outputData = SettingsBinding.EMPTY;

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class c = o.getClass();
            if (FailureResult.class == c) {
                FailureResult failureResult = (FailureResult) o;
                return this.outputData.equals(failureResult.outputData);
            }
        }
        return false;
    }

    public final int hashCode() {
        // The hash is 31 times the hash of the class name plus the hash of the data. A
        // SuccessResult holding the same data therefore differs only through the class-name term.
        int result = FailureResult.class.getName().hashCode() * 31;
        return this.outputData.hashCode() + result;
    }

    public final String toString() {
        return "Failure {mOutputData=" + this.outputData + '}';
    }
}
