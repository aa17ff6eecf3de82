package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.io.File;

import org.junit.jupiter.api.Test;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

/**
 * The model of a drawing with an external reference holds the referenced drawing, converted as a
 * nested drawing.
 */
class XRefConversionTest {

    @Test
    void referencedDrawingIsConvertedInsteadOfTheHostAgain() throws Exception {
        // host.dxf inserts PLAN, a reference to drawing.dxf
        final String host = new File(getClass().getResource("/de/torrino/autocad/host.dxf").toURI()).toString();
        // Reading happens outside the assertion, so only building the view is checked.
        // assertDoesNotThrow also catches errors such as StackOverflowError.
        final Document document = DrawingReader.read(DefaultLoader.loader, host, DefaultOptions.defaultOptions, null, null, null);
        // converting the host as its own reference never ends (StackOverflowError)
        assertDoesNotThrow(() -> new SpatialDocumentView(document, null, false));
    }
}
