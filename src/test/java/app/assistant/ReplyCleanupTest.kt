/*
 * Runs temperaturePattern over a reply, with a TemperatureConverter built from the reply text and
 * the meat categories found in it, and calls stripReadMore separately. The expected outputs pin
 * down both the raised values and the text that is left alone.
 */
package app.assistant

import org.junit.Assert.assertEquals
import org.junit.Test

/** A reply's trailing "Read more" label and unsafe doneness temperatures near poultry or ground meat. */
class ReplyCleanupTest {
    /**
     * The converter gets the whole text and the meat categories found in it. The third argument, a
     * category the user asked about, is null here, so only meats named in the reply count.
     */
    private fun safe(text: String) = temperaturePattern.replace(text, TemperatureConverter(text, meatCategoriesIn(text), null))

    @Test
    fun unsafeTemperaturesAreRaised() {
        assertEquals("Cook the chicken to 165°F (74°C).", safe("Cook the chicken to 150°F."))
        assertEquals("For burgers, cook to 71°C (160°F).", safe("For burgers, cook to 65 °C."))
        assertEquals("Cook the ground beef to 160°F (71°C).", safe("Cook the ground beef to 150°F."))
        // A range collapses to one raised value, and the old Celsius aside is replaced by the
        // converted minimum.
        assertEquals("Roast turkey to 165°F (74°C) inside.", safe("Roast turkey to 150-155°F (66°C) inside."))
        // Holding food warm, an oven setting and beef roasted to 135°F are all left unchanged.
        assertEquals("Keep the chicken warm at 150°F.", safe("Keep the chicken warm at 150°F."))
        assertEquals("Bake the chicken at 400°F.", safe("Bake the chicken at 400°F."))
        assertEquals("Roast the beef to 135°F.", safe("Roast the beef to 135°F."))
        // Here the category comes from the user's question and not the reply, so a reply that
        // names no meat is still raised to the poultry value.
        val requested = meatCategoriesIn("how hot for pollo?").first()
        assertEquals("Heat it to 74°C (165°F).", temperaturePattern.replace("Heat it to 60 °C.", TemperatureConverter("Heat it to 60 °C.", emptyList(), requested)))
    }

    @Test
    fun readMoreLabelIsDropped() {
        assertEquals("Cook it well.", stripReadMore("Cook it well.\n\nRead more: the library\n"))
        // A label followed by a citation is kept, and only the trailing citation marker is
        // removed.
        assertEquals("Cook it well.\nRead more: [[Chicken as food]]", stripReadMore("Cook it well.\nRead more: [[Chicken as food]] [1]"))
        // Inside an unclosed code fence the label is left as it is.
        val fenced = "```\nRead more: x"
        assertEquals(fenced, stripReadMore(fenced))
    }
}
