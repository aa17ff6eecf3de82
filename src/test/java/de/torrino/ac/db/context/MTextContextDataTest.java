package de.torrino.ac.db.context;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.eed.SimpleExtendedDataEntry;
import de.torrino.ac.db.groups.DxfInt16Group;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MTextContextDataTest {
    @Test
    void eedColumnBlocksFollowingEachOtherAreAllRead() {
        final AcMText mText = new AcMText(Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010));
        final SimpleExtendedDataEntry begin = new SimpleExtendedDataEntry(MTextContextData.ColumnInfo.GROUP_COLUMN_INFO_BEGIN);
        final SimpleExtendedDataEntry end = new SimpleExtendedDataEntry(MTextContextData.ColumnInfo.GROUP_COLUMN_INFO_END);
        // Each block holds a 1070 code 75 followed by its 1070 value 1.
        final SimpleExtendedDataEntry typeCode = new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, (short) 75));
        final SimpleExtendedDataEntry type = new SimpleExtendedDataEntry(new DxfInt16Group((short) 1070, (short) 1));
        // The second block starts right after the first one ends, with no group between them.
        mText.setRootExtendedDataEntry(new RootExtendedDataEntry("ACAD", begin, typeCode, type, end, begin, typeCode, type, end));
        // Each block gives one column info, so both must be found.
        assertEquals(2, MTextContextData.ColumnInfo.fromEED(mText).size());
    }
}
