/*
 * Checks that a PlotSettings copied through the drawing's flat clone context converts a length of
 * 25.4 in PlotSettings.UNIT to the same number of units as its source.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.util.measure.PhysicalLength;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PlotSettingsTest {
    @Test
    void copyConvertsLengthsLikeItsSource() {
        final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2000);
        final PlotSettings source = new PlotSettings(drawing);
        final PlotSettings copy = new PlotSettings(source, drawing.getFlatCloneContext());
        final PhysicalLength length = PlotSettings.UNIT.length(25.4);
        assertEquals(source.lengthToUnits(length), copy.lengthToUnits(length));
    }
}
