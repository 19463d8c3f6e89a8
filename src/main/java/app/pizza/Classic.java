/*
 * Immutable recipe rule made of an id, a name, four list constraints (sauce, cheese, require,
 * allow), an exact flag and a minVeg count. Equality and hashing cover all eight fields, so two
 * rules built from equal lists compare equal and hash alike. toString starts its text through
 * Joiner.startBuilder and appends the remaining fields in declaration-independent constructor
 * order.
 */
package app.pizza;

import java.util.List;

import strings.Joiner;

public final class Classic {
    public final Object allow;
    public final Object cheese;
    public final boolean exact;
    public final int minVeg;
    public final String recipeId;
    public final String recipeName;
    public final Object require;
    public final Object sauce;

    /**
     * The lists are stored as given rather than copied, and are held as Object. equals and
     * hashCode call methods on every reference field, so none of them may be null.
     */
    public Classic(String id, String name, List sauce, List cheese, List require, List allow, boolean exact, int minVeg) {
        this.recipeId = id;
        this.recipeName = name;
        this.sauce = sauce;
        this.cheese = cheese;
        this.require = require;
        this.allow = allow;
        this.exact = exact;
        this.minVeg = minVeg;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Classic)) {
            return false;
        }
        Classic classic = (Classic) obj;
        // Lists are compared with their own equals, which for List implementations is element by
        // element in order, so the same items in another order make the rules unequal.
        if (!this.recipeId.equals(classic.recipeId) || !this.recipeName.equals(classic.recipeName) || !this.sauce.equals(classic.sauce) || !this.cheese.equals(classic.cheese) || !this.require.equals(classic.require) || !this.allow.equals(classic.allow) || this.exact != classic.exact || this.minVeg != classic.minVeg) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hash = Joiner.mixHash(this.recipeId.hashCode() * 31, 31, this.recipeName);
        int withSauce = (this.sauce.hashCode() + hash) * 31;
        int withCheese = (this.cheese.hashCode() + withSauce) * 31;
        int withRequire = (this.require.hashCode() + withCheese) * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, and minVeg is
        // added last without a further multiply.
        return ((this.allow.hashCode() + withRequire) * 31 + (this.exact ? 1231 : 1237)) * 31 + this.minVeg;
    }

    public final String toString() {
        StringBuilder sb = Joiner.startBuilder("Classic(id=", this.recipeId, ", name=", this.recipeName, ", sauce=");
        sb.append(this.sauce);
        sb.append(", cheese=");
        sb.append(this.cheese);
        sb.append(", require=");
        sb.append(this.require);
        sb.append(", allow=");
        sb.append(this.allow);
        sb.append(", exact=");
        sb.append(this.exact);
        sb.append(", minVeg=");
        sb.append(this.minVeg);
        sb.append(")");
        return sb.toString();
    }
}
