/*
 * Mutable recipe record built from a fixed title and subtitle. The constructor starts every list
 * empty, sets category and source to empty strings, options to a RecipeOptions with null and false
 * arguments, and alternatives to collection.EmptyList.c. Fields the constructor leaves unset keep
 * Java defaults: minTime, maxTime, label and nutrition are null, rank is 0 and both flags are
 * false.
 */
package app.chat2;

import java.util.ArrayList;
import java.util.List;

public final class RecipeDraft {

    public String category;

    public boolean glutenFree;

    public boolean vegetarian;

    public RecipeOptions options;

    /**
     * Reassignable, unlike the final lists, whose references are fixed but whose contents can be
     * changed.
     */
    public List alternatives;

    public String source;

    public final String title;

    public final String subtitle;

    public final ArrayList tags;

    public final ArrayList steps;

    public final ArrayList notes;

    public final ArrayList links;

    public final ArrayList images;

    public final ArrayList allergens;

    public final ArrayList substitutes;

    public final ArrayList warnings;

    public final ArrayList pairings;

    public final ArrayList extras;

    public Integer minTime;

    public Integer maxTime;

    public String label;

    public int rank;

    public TimeLimit nutrition;

    public RecipeDraft(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.tags = new ArrayList();
        this.steps = new ArrayList();
        this.notes = new ArrayList();
        this.links = new ArrayList();
        this.images = new ArrayList();
        this.category = "";
        this.allergens = new ArrayList();
        this.substitutes = new ArrayList();
        this.warnings = new ArrayList();
        this.pairings = new ArrayList();
        this.extras = new ArrayList();
        this.options = new RecipeOptions(null, false, false, false, null, false);
        this.alternatives = collection.EmptyList.c;
        this.source = "";
    }
}
