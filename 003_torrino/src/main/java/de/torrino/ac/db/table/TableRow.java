/*
 * Holds one table row's cell style id and height. These are filled from DXF group codes while this
 * object is the active reader, and written back between TABLEROW_BEGIN and TABLEROW_END markers.
 * Group 90 sets the style id and group 40 the height. The end marker on group 309 pops this reader
 * off the reader stack. Short, long and byte-array groups are all rejected.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Table row object.
 */
public class TableRow
implements StackedDxfIOInterface, Cloneable {
	/**
	 * The copy is shallow, which is enough because the only instance fields are primitives.
	 */
	@Override
	public TableRow clone() {
		try {
			return (TableRow) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached, since TableRow implements Cloneable.
			throw new AcInternalException("Can't happen!");
		}
	}

	/**
	 * {@code TABLEROW}
	 */
	public static final String DATA_ID = "TABLEROW";

	public static final String DATA_BEGIN = "TABLEROW_BEGIN";
	public static final String DATA_END = "TABLEROW_END";

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi) {
		// does not expect children
	}

	/**
	 * Both fields stay 0 until groups 90 and 40 arrive, so a row read without them keeps style id
	 * 0 and height 0.0.
	 */
	private int cellStyleId;
	private double rowHeight;

	@Override
	public boolean setGroup(short groupCode, double rowHeight, @NotNull DxfReadState state) {
		switch(groupCode) {
			// Group 40 carries the row height; any other real-valued code returns false.
			case 40:	/* real value; row height */
				this.rowHeight = rowHeight;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
		// not expected
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, int cellStyleId, @NotNull DxfReadState state) {
		switch(groupCode) {
			// Group 90 carries the cell style id; any other int code returns false.
			case 90:	/* 32bit int; cell style id */
				this.cellStyleId = cellStyleId;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
		// not expected
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		switch(groupCode) {
			case 309:
				// Putting the constant first in the comparison means only the exact end marker
				// pops this reader. Any other 309 string, or any other code, returns false.
				if(DATA_END.equals(value)) {
					StackedIOHelper.popActiveReader(state);
					return true;
				}
				break;
			default:
				// not handled
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state) {
		// no byte-codes
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		// Nothing is resolved after reading, so reading always reports success.
		return true;
	}

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
    }

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
	    // The values are written as begin marker, style id, height, then end marker, matching the
	    // groups accepted by setGroup.
	    writer.write(1, DATA_BEGIN);
		writer.writeInt32(90, cellStyleId);
		writer.writeFloat(40, rowHeight);
	    writer.write(309, DATA_END);
	}

    /**
     * @return the cellStyleId
     */
    public int getCellStyleId() {
        return cellStyleId;
    }

    /**
     * @param cellStyleId the cellStyleId to set
     */
    public void setCellStyleId(int cellStyleId) {
        this.cellStyleId = cellStyleId;
    }

    /**
     * @return the rowHeight
     */
    public double getRowHeight() {
        return rowHeight;
    }

    /**
     * @param rowHeight the rowHeight to set
     */
    public void setRowHeight(double rowHeight) {
        this.rowHeight = rowHeight;
    }
}
