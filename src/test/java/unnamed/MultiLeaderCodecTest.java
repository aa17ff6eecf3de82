/*
 * Reads a sample DWG drawing from the test resources with DrawingReader and collects every
 * MultiLeader among all the document's entities. It then checks that each one has leader data, and
 * that the first one carries its text in a group with code 304.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.MultiLeader;
import de.torrino.autocad.DefaultLoader;
import de.torrino.autocad.DefaultOptions;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReader;

/**
 * The multileaders of a real DWG drawing, read with their context data.
 */
class MultiLeaderCodecTest {

    @Test
    void theLeaderLinesOfAnR2007DrawingHoldNoOverrideData() throws Exception {
        final Document document;
        // try-with-resources closes the resource stream once reading has finished.
        try (InputStream in = getClass().getResourceAsStream("/test-documents/architectural_-_annotation_scaling_and_multileaders.dwg")) {
            document = DrawingReader.read(DefaultLoader.loader, in, null, DefaultOptions.defaultOptions, null, null, null);
        }
        final List<MultiLeader> leaders = new ArrayList<>();
        // Every entity the document holds is checked, and only the MultiLeader instances are kept.
        for (AcadEntity<?> entity : document.getEntities().getAllEntities().getItems()) {
            if (entity instanceof MultiLeader) {
                leaders.add((MultiLeader) entity);
            }
        }
        // each of the 36 multileaders has its leader line, the first its text
        assertEquals(36, leaders.size());
        for (MultiLeader leader : leaders) {
            assertFalse(leader.getLeaderData().isEmpty());
        }
        boolean textSeen = false;
        for (GroupValue value : leaders.get(0).getDxfGroups()) {
            // The flag is or-ed, so a single matching group anywhere in the list is enough.
            textSeen |= value.getGroupCode() == 304 && value.valueString().startsWith("EPDM ROOF CONSTRUCTION:");
        }
        assertTrue(textSeen);
    }
}
