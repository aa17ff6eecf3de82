/*
 * Checks that file patterns with * and ? must match a whole name and treat a dot literally. Also
 * checks that getters reading system properties return the parsed value, or the given default when
 * the text can't be parsed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class SettingsTest {

    @Test
    void filePatternsMatchWholeNames() {
        assertTrue(Settings.matches("*.ttf", "arial.ttf"));
        assertTrue(Settings.matches("a?c.shx", "abc.shx"));
        // The trailing ".bak" makes the match fail, so a pattern has to cover the entire name.
        assertFalse(Settings.matches("*.ttf", "arial.ttf.bak"));
        // a dot in the pattern is no regex wildcard
        assertFalse(Settings.matches("*.ttf", "arialxttf"));
    }

    @Test
    void invalidValuesGiveTheDefault() {
        // The properties are set just for this test and cleared in finally, so later tests see
        // none of them.
        System.setProperty("settings.test.int", "12");
        System.setProperty("settings.test.bad", "twelve");
        System.setProperty("settings.test.color", "#FF0000");
        try {
            assertEquals(12, Settings.getInt("settings.test.int", 3));
            assertEquals(3, Settings.getInt("settings.test.bad", 3));
            assertFalse(Settings.getBoolean("settings.test.bad", false));
            // "#FF0000" parses to red 255, green 0, blue 0, which equals Color.red.
            assertEquals(Color.red, Settings.getColor("settings.test.color", Color.blue));
            assertEquals(Color.blue, Settings.getColor("settings.test.bad", Color.blue));
        } finally {
            System.clearProperty("settings.test.int");
            System.clearProperty("settings.test.bad");
            System.clearProperty("settings.test.color");
        }
    }
}
