/*
 * Holds one table column's cell style id and width. These are filled from DXF group codes while
 * this object is the active reader on the stacked reader, and written back between
 * TABLECOLUMN_BEGIN and TABLECOLUMN_END markers. Group 90 sets the style id and group 40 the
 * width. A group 309 string equal to the end marker pops this reader off the stack, which ends its
 * part of the read. Until set, the style id is 0 and the width is 0.0.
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
 * {@code TABLECOLUMN} object.
 */
public class TableColumn implements StackedDxfIOInterface, Cloneable {
	/**
	 * A shallow Object.clone is enough here because the only instance fields are an int and a
	 * double, so the copy shares no state with the source.
	 */
	@Override
	public TableColumn clone() {
		try {
			return (TableColumn) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot be reached, since the class implements Cloneable and Object.clone
			// therefore never throws.
			throw new AcInternalException("Can't happen!");
		}
	}

	/**
	 * {@code TABLECOLUMN}
	 */
	public static final String DATA_ID = "TABLECOLUMN";

	public static final String DATA_BEGIN = "TABLECOLUMN_BEGIN";
	public static final String DATA_END = "TABLECOLUMN_END";

	@Override
	public void childPopped(@NotNull DxfReadState state, @NotNull StackedDxfIOInterface sdioi) {
		// no children
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState state) {
		// There is no deferred work after reading, so reading always counts as finished.
		return true;
	}

	/**
     * The cell style id. */
	private int cellStyleId = 0;

	/**
     * The column width. */
	private double columnWidth;

	@Override
	public boolean setGroup(short groupCode, double columnWidth, @NotNull DxfReadState state) {
		switch(groupCode) {
			// Only group 40 is accepted as a real value; any other code returns false.
			case 40:	// real value; column width
				this.columnWidth = columnWidth;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, short aShort, @NotNull DxfReadState state) {
		// this is not expected!
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, int cellStyleId, @NotNull DxfReadState state) {
		switch(groupCode) {
			// Group 90 is the only accepted 32-bit int and holds the style id.
			case 90:	// 32bit int; the cellstyle id
				this.cellStyleId = cellStyleId;
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
		switch(groupCode) {
			case 309:
				// The reader pops itself only on the exact end marker. A different 309 string, or
				// any other string code, returns false and leaves this reader active.
				if(value.equals(DATA_END)) {
					StackedIOHelper.popActiveReader(state);
					return true;
				}
				break;
			default:
				return false;
		}
		return false;
	}

	@Override
	public boolean setGroup(short groupCode, @NotNull byte[] bytes, @NotNull DxfReadState state) {
		return false;
	}

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
    }

	@Override
	public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
	    // The values are written in the order begin marker, 90, 40, then end marker; the read side
	    // handles groups 90, 40 and the closing 309.
	    writer.write(1, DATA_BEGIN);
		writer.writeInt32(90, cellStyleId);
		writer.writeFloat(40, columnWidth);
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
     * @return the columnWidth
     */
    public double getColumnWidth() {
        return columnWidth;
    }

    /**
     * @param columnWidth the columnWidth to set
     */
    public void setColumnWidth(double columnWidth) {
        this.columnWidth = columnWidth;
    }
}
