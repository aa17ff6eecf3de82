/*
 * Exercises the shared TTFAccess.INSTANCE on the installed fonts. Its main scans them, and a font
 * spec of the form name|b…|i…|p… selects style and size. A name that is not installed is reported
 * as absent, is substituted and still keeps the requested bold and italic style.
 */
package de.torrino.ac.fonts;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Looks up the DejaVu fonts of Debian's fonts-dejavu-core package.
 */
class TTFAccessTest {

    @Test
    void mainScansTheInstalledFonts() {
        // Once main has run, the lowercase file name dejavusans.ttf must be known.
        TTFAccess.main(new String[0]);
        assertTrue(TTFAccess.INSTANCE.hasFont("dejavusans.ttf"));
    }

    @Test
    void styleAndPitchFromFontSpec() {
        // b1 asks for bold, i0 for no italic, and p12 gives the point size checked below.
        final TTFAccess.FontLoadResult bold = TTFAccess.INSTANCE.getFont("DejaVu Sans|b1|i0|p12");
        assertFalse(bold.substituted);
        // the bold oblique face must not take the place of the bold one
        assertEquals("DejaVu Sans Bold", bold.font.getFontName());
        assertEquals(12, bold.font.getSize());
        final TTFAccess.FontLoadResult oblique = TTFAccess.INSTANCE.getFont("DejaVu Sans|b0|i1");
        assertTrue(oblique.font.getFontName().contains("Oblique"), oblique.font.getFontName());
    }

    @Test
    void unknownFontIsSubstituted() {
        // hasFont takes the whole spec, style suffix included, and must still report false for an
        // unknown family.
        assertFalse(TTFAccess.INSTANCE.hasFont("No Such Font Anywhere|b1"));
        assertTrue(TTFAccess.INSTANCE.getFont("No Such Font Anywhere|b1").substituted);
    }

    @Test
    void unknownFontKeepsTheRequestedStyle() {
        final java.awt.Font font = TTFAccess.INSTANCE.getFont("No Such Font Anywhere|b1|i1").font;
        assertTrue(font.isBold() && font.isItalic(), font.toString());
    }
}
