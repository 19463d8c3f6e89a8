/*
 * A retry WorkResult with no data. Every RetryResult equals every other, hashes to the hash of its
 * class name and prints as "Retry".
 */
package app.work;

public final class RetryResult extends WorkResult {

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            if (RetryResult.class == o.getClass()) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return RetryResult.class.getName().hashCode();
    }

    public final String toString() {
        return "Retry";
    }
}
