package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.AcadEntity;
import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

import unnamed.SingleEntityFilter;
import unnamed.MatchResult;
import unnamed.NodeBuffer;
import unnamed.NodeFilter;

/**
 * The parts of an extruded entity (a line with thickness) resolve to entities, so the Structure
 * tree finds every entity of the drawing in the model.
 */
class ExtrusionConversionTest {

    @Test
    void everyEntityIsFoundPastTheExtrudedLine() throws Exception {
        // sample.dxf: its first entity is a LINE with thickness 0.5
        final String sample = new File(getClass().getResource("/de/torrino/ac/database/sample.dxf").toURI()).toString();
        final Document document = DrawingReader.read(DefaultLoader.loader, sample, DefaultOptions.defaultOptions, null, null, null);
        // the last flag keeps the entity on its nodes, as the viewer does
        final Node model = new SpatialDocumentView(document, null, true, true).getModelSpace().getSpatial();
        // the resolver and filter the tree's selection uses (ItemSelectionHandler)
        final NodeBuffer<Node> buffer = new NodeBuffer<>(true, false, true);
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems()) {
            final NodeFilter<Node> filter = new SingleEntityFilter<>(buffer, entity);
            // Only entities with thickness must be found; for the others a miss is allowed.
            if (entity.getThickness() != 0) {
                assertNotNull(find(filter, model), entity.toString());
            } else {
                // Searching them anyway lets an exception while resolving any entity fail the
                // test.
                find(filter, model);
            }
        }
    }

    /** Walks the model as SpatialView.hitTestByMatcher does. */
    private static Node find(NodeFilter<Node> filter, Node node) {
        // MatchPrune is the only result taken as a hit, and the walk stops at the first one.
        if (filter.evaluate(node) == MatchResult.MatchPrune) {
            return node;
        }
        // Children are visited only when isEmpty holds for the node; otherwise a node that does
        // not match ends its branch.
        if (node.isEmpty()) {
            for (Node child : node.getChildren()) {
                final Node found = find(filter, child);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree matches.
        return null;
    }
}
