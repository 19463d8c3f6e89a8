/*
 * Holds a result list and an error list plus two booleans derived from bit flags.
 */
package app.chat2;

import java.util.List;

public final class SearchResult {

    public final List items;

    public final List errors;

    public final boolean sortable;

    public final boolean cacheable;

    public SearchResult(List items, List errors, int flags) {
        // A set bit turns the property off: flags 4 gives sortable false and cacheable true, flags
        // 0 makes both true, and other bits are ignored.
        boolean isSortable = (flags & 4) == 0;
        boolean isCacheable = (flags & 8) == 0;

        this.items = items;
        this.errors = errors;
        this.sortable = isSortable;
        this.cacheable = isCacheable;
    }
}
