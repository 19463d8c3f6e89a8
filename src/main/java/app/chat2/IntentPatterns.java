/*
 * Holds compiled regular expressions that classify a chat message into intents such as nutrition,
 * timing, shopping, pairing, meal planning, resetting filters or small talk. No regex options are
 * given, so matching is case-sensitive and only lowercase text matches the listed words. Most
 * patterns wrap their alternatives in word boundaries and so match anywhere in a message. Some
 * phrases appear in more than one pattern, for example "show me" in both detailsPattern and
 * generalRequestPattern, so one message can match several.
 */
package app.chat2;

import kotlin.text.Regex;

public abstract class IntentPatterns {

    public static final Regex nutritionPattern = new Regex("\\b(calories?|kcal|macros?|nutrition|nutritional|protein|carbs?|fat|fiber|healthy|how healthy|is it healthy|good for me|diet friendly)\\b");

    public static final Regex durationPattern = new Regex("\\b(how long|how much time|time does it take|prep time|cook time|total time|how quick|how fast|ready in|time to make|takes how long)\\b");

    public static final Regex shoppingPattern = new Regex("\\b(shopping list|grocery list|what do i need|what to buy|need to buy|ingredients? list|list of ingredients|what ingredients|what's in it|whats in it|buy for)\\b");

    /**
     * The accompan prefix followed by word characters matches accompany, accompanies and
     * accompaniment.
     */
    public static final Regex pairingPattern = new Regex("\\b(what goes with|goes well with|sides? for|side dish|serve with|serve it with|pairs? with|pairing|what to serve|go with it|accompan\\w*|wine with|drink with|what to drink)\\b");

    public static final Regex comparisonPattern = new Regex("\\b(compare|difference between|which is better|which one is|versus|vs\\.?|better option|which should i|which of these|which would you)\\b");

    /**
     * A day count may be digits or a spelled number from three to seven, joined by a hyphen or a
     * space, so "5-day" and "seven day" match but "two day" does not.
     */
    public static final Regex mealPlanPattern = new Regex("\\b(meal plan|menu|plan (?:my|the|a|our)|dinners? for the week|week of|for the week|weekly|(?:\\d+|three|four|five|six|seven)[- ]day|plan \\d|meals for (?:the )?week|prep for the week)\\b");

    /**
     * Optional apostrophes let forms such as "dealers choice" and "i dont know what to cook" match
     * too.
     */
    public static final Regex randomPattern = new Regex("\\b(surprise me|random|you pick|decide for me|you choose|dealer'?s choice|i don'?t know what to (?:cook|make|eat)|what should i (?:cook|make|eat)|what to cook|what to make|what to eat|dinner ideas?|ideas? for dinner|something to eat|feed me|inspire me|whatever)\\b");

    public static final Regex cookingStartPattern = new Regex("\\b(start cooking|cook it|let'?s cook|walk me through|step by step|cooking mode|cook mode|guide me|talk me through|let'?s make (?:it|this|that)|i'?ll make (?:it|this|that)|let'?s do (?:it|this|that))\\b");

    public static final Regex detailsPattern = new Regex("\\b(show me|open|view|full recipe|see (?:the )?(?:full )?recipe|details|steps|method|instructions|how do i make|how to make (?:it|this|that)|the recipe for (?:it|that|this)|read (?:it|that)|go with|i'?ll take|sounds good|i like that|looks good|pick that|choose that)\\b");

    /**
     * Broad catch-all: single words such as with, have or make match almost any request.
     */
    public static final Regex generalRequestPattern = new Regex("\\b(what can i (?:make|cook|prepare|whip up)|what should i (?:make|cook)|give me|show me|find me|suggest|recommend|ideas?|i (?:want|need|would like|feel like|am craving|'m craving|crave)|craving|in the mood|hungry for|looking for|recipes?|dish(?:es)?|meals?|dinner|lunch|breakfast|brunch|snack|dessert|appetizer|something|anything|cook|make|bake|have|got|with|using|any )\\b");

    /**
     * "never ?mind" matches both nevermind and never mind.
     */
    public static final Regex resetPattern = new Regex("\\b(drop|remove|forget|ignore|ditch|clear|reset|cancel|undo|never ?mind|go back|start over|take off|turn off|stop filtering|any (?:time|cuisine))\\b");

    public static final Regex explainChoicePattern = new Regex("\\b(why (?:did|do|that|this|these)|why those|why this|how did you (?:pick|choose|decide)|how come)\\b");

    public static final Regex shufflePattern = new Regex("\\b(shuffle|re-?roll|swap (?:a|the|one) day|change the plan|another plan|different plan|new plan|redo the plan)\\b");

    public static final Regex preferencesPattern = new Regex("\\b(my taste|what do i like|what have i liked|learned about me|my preferences|taste profile|what do you know about me)\\b");

    /**
     * Anchored at both ends, so the whole message must be one acknowledgement, optionally followed
     * by !, . or spaces: "thanks!!" matches, but "thanks for that" does not.
     */
    public static final Regex smallTalkPattern = new Regex("^(thanks|thank you|thx|ty|great|awesome|perfect|cool|nice|ok|okay|got it|love it|wow|amazing|good|yum)\\b[!. ]*$");

    /**
     * Anchored at the start only; the word boundary keeps "island" from matching as "is".
     */
    public static final Regex questionPattern = new Regex("^(what|how|why|when|which|who|where|would|should|could|is|are|do|does|did|will|can|explain|describe|define|tell)\\b");
}
