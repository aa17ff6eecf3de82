/*
 * Loads a DWG drawing from the test resources, takes its first multileader and converts it twice
 * with SpatialModelConverter. The first run uses a style set to content first and head first, the
 * second to leader first and tail first. convert collects the converter's output through an
 * anonymous Sink and returns the children of the first node. The style is changed in place, so
 * both conversions see the same leader with different settings. The assertions check that the text
 * group and the leader group swap places, and that the two child groups of the leader part swap
 * order.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.ContentLeaderOrder;
import de.torrino.ac.database.HeadTailOrder;
import de.torrino.ac.database.MultiLeader;
import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

import unnamed.Transform3D;

/**
 * The multileaders of a real DWG drawing are drawn in the order their style gives.
 */
class MultiLeaderConversionTest {

    @Test
    void theStyleDecidesWhatIsDrawnOnTop() throws Exception {
        final Document document;
        // try-with-resources closes the resource stream once the document has been read.
        try (InputStream in = getClass().getResourceAsStream("/test-documents/architectural_-_annotation_scaling_and_multileaders.dwg")) {
            document = DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
        MultiLeader leader = null;
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems()) {
            // The leader == null check keeps the first multileader found. If the drawing held
            // none, leader stays null and the calls on the next line throw NullPointerException.
            if (entity instanceof MultiLeader && leader == null) {
                leader = (MultiLeader) entity;
            }
        }
        leader.getStyle().setLeaderOrder(ContentLeaderOrder.ContentFirst);
        leader.getStyle().setDrawOrder(HeadTailOrder.HeadFirst);
        final List<Node> contentFirst = convert(document, leader);
        leader.getStyle().setLeaderOrder(ContentLeaderOrder.LeaderFirst);
        leader.getStyle().setDrawOrder(HeadTailOrder.TailFirst);
        final List<Node> leaderFirst = convert(document, leader);
        // the text and the leaders change places, and so do the arrow heads (none here) and the
        // leader line
        assertTrue(children(contentFirst.get(0)).get(0) instanceof TextElement);
        // With content first, the second node is the leader part, and its groups hold 0 and then 1
        // children.
        assertEquals(List.of(0, 1), sizes(children(contentFirst.get(1))));
        assertTrue(children(leaderFirst.get(1)).get(0) instanceof TextElement);
        // With leader first and tail first, the leader part moves to index 0 and its group sizes
        // flip to 1, 0.
        assertEquals(List.of(1, 0), sizes(children(leaderFirst.get(0))));
    }

    private static List<Node> children(Node node) {
        // Every node inspected must be a SpatialGroup; any other node type throws
        // ClassCastException.
        return ((SpatialGroup) node).getChildren();
    }

    private static List<Integer> sizes(List<Node> nodes) {
        final List<Integer> sizes = new ArrayList<>();
        for (Node node : nodes) {
            // Each entry counts only a node's direct children, not deeper levels.
            sizes.add(children(node).size());
        }
        return sizes;
    }

    private static List<Node> convert(Document document, MultiLeader leader) {
        final List<Node> nodes = new ArrayList<>();
        // The leader is converted on its own with a sink that only collects nodes, and that
        // reports non-plain output, the identity transform and the loaded document.
        new SpatialModelConverter().convertTable(leader, new Sink() {
            @Override
            public void accept(Node node) {
                nodes.add(node);
            }

            @Override
            public boolean isPlain() {
                return false;
            }

            @Override
            public Transform3D getTransform() {
                return Transform3D.IDENTITY;
            }

            @Override
            public Document getDocument() {
                return document;
            }
        });
        // Only the first collected node is used, because its children are the parts whose order
        // the test checks.
        return children(nodes.get(0));
    }
}
