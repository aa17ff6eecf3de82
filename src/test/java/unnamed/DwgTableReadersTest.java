package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

/**
 * The DWG readers of table records and styles, on real drawings: each flag lands where the DXF
 * form of the drawing has it.
 */
class DwgTableReadersTest {

    private static Document load(String name) throws Exception {
        try (InputStream in = DwgTableReadersTest.class.getResourceAsStream("/test-documents/" + name)) {
            return DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
    }

    /** The value of a DXF group of an object, as text. */
    private static String group(DbObjectBase object, int code) {
        for (GroupValue value : object.getDxfGroups()) {
            if (value.getGroupCode() == code) {
                return value.valueString();
            }
        }
        return null;
    }

    @Test
    void textStyleFlagsKeepTheirMeaning() throws Exception {
        final Document document = load("testDWG2000.dwg");
        boolean shapeStyleSeen = false;
        for (TextStyle style : document.getTables().getStyleTable().getEntries()) {
            // the style of the complex line types' shapes is a shape file, and no style is vertical
            if ("genltshp.shx".equalsIgnoreCase(style.getFontName())) {
                assertTrue(style.isShape(), style.getName());
                shapeStyleSeen = true;
            }
            assertFalse(style.isVertical(), style.getName());
        }
        assertTrue(shapeStyleSeen);
    }

    @Test
    void aTrueTypeStyleNamesTheTypefaceOfItsExtendedData() throws Exception {
        // arial.ttf with the ACAD data "Arial", 34: the font the DXF form of the drawing gives
        final TextStyle standard = load("testDWG2007.dwg").findTextStyle("Standard");
        assertEquals("Arial|b0|i0|c0", standard.getFontName());
    }

    @Test
    void anEmptyFlagSetIsWrittenAsZero() throws Exception {
        // DEFPOINTS of the R2007 drawing is neither frozen, off, locked nor plotted
        assertEquals("0", group(load("architectural_-_annotation_scaling_and_multileaders.dwg").findLayerEntry("DEFPOINTS"), 70));
    }

    @Test
    void theLayoutsPaperMarginsKeepTheirSides() throws Exception {
        // the ISO A4 sheet without a plot device: 7.5 mm left and right (40, 42), 20 mm bottom and
        // top (41, 43)
        final DbObjectBase layout = load("testDWG-AC1032.dwg").getLayout("Layout1");
        assertEquals("7.5", group(layout, 42));
        assertEquals("20.0", group(layout, 43));
    }

    @Test
    void multileaderStyleBitsKeepTheirMeaning() throws Exception {
        final Document document = load("testDWG2004.dwg");
        // 296 is annotative, 295 the property-changed flag
        final MLeaderStyle annotative = document.getObjects().getDictionary("ACAD_MLEADERSTYLE")
                .getEntryObjectAs("Annotativa", MLeaderStyle.class);
        assertEquals("true", group(annotative, 296));
        assertEquals("false", group(annotative, 295));
    }
}
