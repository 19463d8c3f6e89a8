/*
 * Pairs a name with a raw ArrayList of items and stores both as given. @NonNull is not checked at
 * runtime.
 */
package app.assistant;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class TokenList {

    public final String name;

    @NonNull
    public final ArrayList items;

    public TokenList(String str, ArrayList arrayList) {
        this.name = str;
        this.items = arrayList;
    }
}
