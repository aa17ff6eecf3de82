/*
 * Feeds DXF groups one at a time into a table, as the DXF reader does, and checks which cell each
 * value lands in. It also checks that a deep clone of a cell value content keeps its data format.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.table.ValueCellContent;
import de.torrino.ac.io.dxf.DxfReadState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AcTableTest {
    @Test
    void cellValueFlagStaysWithItsCell() {
        final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010);
        final AcTable table = new AcTable(drawing);
        final DxfReadState state = new DxfReadState(drawing);
        // Group 90 before any group 171 sets the table's own flag. Group 171 then starts a cell,
        // and the next group 90 goes to that cell, so the same code yields 7 for the table and 3
        // for cell 0.
        table.setGroup((short) 90, 7, state);
        table.setGroup((short) 171, (short) 1, state);
        table.setGroup((short) 90, 3, state);
        assertEquals(7, table.getTableValueFlag());
        assertEquals(3, table.getCellData().get(0).getTableCellValueFlag());
    }

    @Test
    void blockCellAttributeKeepsItsText() {
        final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010);
        final AcTable table = new AcTable(drawing);
        final DxfReadState state = new DxfReadState(drawing);
        // The cell is started with value 2 and is followed by group 331, so the text of group 300
        // must end up as the first attribute value of cell 0.
        table.setGroup((short) 171, (short) 2, state);
        table.setGroup((short) 331, "1F", state);
        table.setGroup((short) 300, "Room 12", state);
        assertEquals("Room 12", table.getCellData().get(0).getAttributeValues().get(0).getAttributeText());
    }

    @Test
    void aCopiedCellContentKeepsItsFormat() {
        final Drawing drawing = Drawing.createDefaultDrawing(AcVersion.VERSION_ACAD_2010);
        final ValueCellContent content = new ValueCellContent();
        content.requireFormat().setDataFormatOverride("%lu2%pr3");
        // requireFormat created the format on the original, so the copy must return a format with
        // the same override string.
        final ValueCellContent copy = content.getDeepClone(drawing.getFlatCloneContext());
        assertEquals("%lu2%pr3", copy.getFormat().getDataFormatOverride());
    }
}
