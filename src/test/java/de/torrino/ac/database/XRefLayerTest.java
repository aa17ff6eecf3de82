package de.torrino.ac.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

/**
 * Layers of a drawing with an external reference: the "0" layer stands for the "0" layers of the
 * referenced drawings.
 */
class XRefLayerTest {

    @Test
    void zeroLayerCollectsTheZeroLayersOfTheReferencedDrawings() throws Exception {
        // host.dxf references drawing.dxf as PLAN
        final String host = new File(getClass().getResource("/de/torrino/autocad/host.dxf").toURI()).toString();
        final Document document = DrawingReader.read(DefaultLoader.loader, host, DefaultOptions.defaultOptions, null, null, null);
        // PLAN is the name under which host.dxf references drawing.dxf.
        final Document plan = document.getDrawingReferenceByName("PLAN").getResult();

        final List<LayerRecord> layers = new ArrayList<>();
        // The entries are only iterable, so they are copied into a list to compare.
        document.getDefaultLayer().getEntries().forEach(layers::add);
        // Exactly one entry: the default layer of PLAN, without the host's own "0" layer.
        assertEquals(List.of(plan.getDefaultLayer()), layers);
    }
}
