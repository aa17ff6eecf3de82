package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.TextStyle;
import de.torrino.autocad.AppConfig;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

/**
 * The DWG readers of the symbol table records, on a real drawing.
 */
class DwgTableReadersTest {

    @Test
    void textStyleFlagsKeepTheirMeaning() throws Exception {
        final Document document;
        try (InputStream in = getClass().getResourceAsStream("/test-documents/testDWG2000.dwg")) {
            document = DrawingReader.read(AppConfig.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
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
}
