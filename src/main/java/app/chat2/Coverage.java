/*
 * Value object pairing a matched list and a missing list with two counts; equality, hashing and
 * text are all built from these four fields.
 */
package app.chat2;

import java.util.ArrayList;

public final class Coverage {

    public final ArrayList matched;

    public final ArrayList missing;

    public final int core;

    public final int covered;

    public Coverage(ArrayList matched, ArrayList missing, int core, int covered) {
        this.matched = matched;
        this.missing = missing;
        this.core = core;
        this.covered = covered;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Coverage)) {
            return false;
        }
        Coverage coverage = (Coverage) obj;
        // List equality is element by element and order-sensitive, and a null list throws
        // NullPointerException here and in hashCode.
        return this.matched.equals(coverage.matched) && this.missing.equals(coverage.missing) && this.core == coverage.core && this.covered == coverage.covered;
    }

    @Override
    public final int hashCode() {
        // Equivalent to ((matched*31 + missing)*31 + core)*31 + covered, so equal objects hash
        // equally.
        return Integer.hashCode(this.covered) + ((Integer.hashCode(this.core) + ((this.missing.hashCode() + (this.matched.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Coverage(matched=" + this.matched + ", missing=" + this.missing + ", core=" + this.core + ", covered=" + this.covered + ')';
    }
}
