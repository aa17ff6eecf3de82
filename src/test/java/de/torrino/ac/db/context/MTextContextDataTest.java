/*
 * Tests reading MText column information from two sources. One is extended entity data on an
 * MText, where begin and end markers enclose each column block. The other is an MText context data
 * object loaded from a DXF file, where groups 73 and 74 hold the auto height flag and the flow
 * reversed flag.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.AcVersion;
import de.torrino.ac.BasicAcDrawingLoader;
import de.torrino.ac.DefaultAcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcMTextContextData;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfInt16Group;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MTextContextDataTest {
    @Test
    void eedColumnBlocksFollowingEachOtherAreAllRead() {
        final AcMText mText = new AcMText(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
        final SimpleExtendedDataEntry begin = new SimpleExtendedDataEntry(MTextContextData.ColumnInfo.GROUP_COLUMN_INFO_BEGIN);
        final SimpleExtendedDataEntry end = new SimpleExtendedDataEntry(MTextContextData.ColumnInfo.GROUP_COLUMN_INFO_END);
        // Two 1070 groups carry 75 and 1. They sit between the begin and end markers as the
        // content of one column block.
        final SimpleExtendedDataEntry typeCode = new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, (short) 75));
        final SimpleExtendedDataEntry type = new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, (short) 1));
        // The same four entries are passed twice in a row, so the reader must carry on after an
        // end marker and find a second begin marker. Stopping at the first end would give 1
        // instead of 2.
        mText.setRootExtendedDataEntry(new RootExtendedDataEntry("ACAD", begin, typeCode, type, end, begin, typeCode, type, end));
        assertEquals(2, MTextContextData.ColumnInfo.fromEED(mText).size());
    }

    @Test
    void columnAutoHeightIsGroup73AndFlowReversedGroup74(@TempDir Path dir) throws Exception {
        final Path file = Files.writeString(dir.resolve("columns.dxf"), String.join("\n",
            "0", "SECTION", "2", "HEADER", "9", "$ACADVER", "1", "AC1032", "0", "ENDSEC",
            "0", "SECTION", "2", "OBJECTS", "0", "ACDB_MTEXTOBJECTCONTEXTDATA_CLASS", "5", "2A",
            "100", "AcDbObjectContextData", "70", "4", "290", "1", "100", "AcDbAnnotScaleObjectContextData",
            "70", "1", "10", "1.0", "20", "0.0", "30", "0.0", "11", "0.0", "21", "0.0", "31", "0.0",
            "40", "10.0", "41", "0.0", "42", "0.0", "43", "0.0", "71", "2", "72", "0", "44", "10.0", "45", "1.0", "73", "1", "74", "0",
            "0", "ENDSEC", "0", "EOF", ""));
        final Drawing read = BasicAcDrawingLoader.PACKED_DXF_DWG.load(file.toString(), DefaultAcSettings.DEFAULT_SETTINGS, null, null);
        // The object is picked by class from all handled objects, not by handle.
        final AcMTextContextData data = (AcMTextContextData) read.getHandledObjects().stream()
            .filter(AcMTextContextData.class::isInstance).findFirst().orElseThrow();
        final MTextContextData.ColumnInfo columns = data.getContextData().getEntityData().getColumnInfo();
        // The text sets 73 to 1 and 74 to 0, so auto height must be true and flow reversed false.
        // Reading the two groups the other way round would fail both checks.
        assertTrue(columns.isAutoHeight());
        assertFalse(columns.isFlowReversed());
    }
}
