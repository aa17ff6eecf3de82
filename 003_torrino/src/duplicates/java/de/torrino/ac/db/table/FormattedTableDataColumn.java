/*
 * Holds one column-type table cell style and carries it through DXF as a bracketed block that a
 * stacked reader enters and leaves. Writing emits a group 1 begin marker, then the style's own
 * groups, then a group 309 end marker. Reading works in reverse: a group 1 "TABLEFORMAT_BEGIN"
 * makes the style the active reader, and the 309 end marker pops this object. Numeric groups are
 * refused, and binary groups reach the style only while the read state's "TABLEFORMAT" temporary
 * data is Boolean.TRUE.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * Formatted table data column
 */
public class FormattedTableDataColumn implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataColumn>
{
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_ID = "FORMATTEDTABLEDATACOLUMN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_END = DATA_ID + "_END";

	//---------------------------------------------------------------------
	// Members

	@NotNull
	private final TableCellStyle tableCellStyle;

	//---------------------------------------------------------------------
	// Construction

	public FormattedTableDataColumn()
	{
		// The Column type matters on read, because the group 300 check in setGroup compares
		// against this type's marker.
		this.tableCellStyle = new TableCellStyle(CellStyleType.Column);
	}

	protected FormattedTableDataColumn(@NotNull final FormattedTableDataColumn source, @NotNull CloneContext context)
	{
		// The copy gets its style from the style's getDeepClone through the same context, instead
		// of sharing the source's reference.
		tableCellStyle = source.tableCellStyle.getDeepClone(context);
	}

	@NotNull
	public FormattedTableDataColumn getDeepClone(@NotNull CloneContext context)
	{
		return new FormattedTableDataColumn(this, context);
	}

	//---------------------------------------------------------------------
	// StackedDxfIOInterface

	@Override
	public boolean finishRead(@SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		// The result is whatever the style reports, because the column has nothing of its own to
		// verify.
		return tableCellStyle.finishRead(dxfReadState);
	}

	@Override
	public boolean setGroup(short i, double v, @SuppressWarnings("unused") @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, short v, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, int i1, @SuppressWarnings("unused") @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, long l, @SuppressWarnings("unused") @NotNull DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, @NotNull String s, @NotNull DxfReadState dxfReadState)
	{
		switch (i)
		{
			case 300:
				// Group 300 is accepted only if its text equals the marker of the style's type
				// (the Column type's marker here); any other text returns false.
				return s.equals(tableCellStyle.getType().getMarker());
			case 309:
				if (DATA_END.equals(s))
				{
					// The end marker hands reading back by popping the active reader, then reports
					// the group as handled.
					StackedIOHelper.popActiveReader(dxfReadState);
					return true;
				}
				// Any other 309 text leaves the switch and ends in false.
				break;
			case 1:
				if ("TABLEFORMAT_BEGIN".equals(s)) {
					// From here on, the style is the active reader for the groups that follow its
					// begin marker.
					StackedIOHelper.pushActiveReader(dxfReadState, tableCellStyle);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean setGroup(short i, @NotNull byte[] bytes, @NotNull DxfReadState dxfReadState)
	{
		// If the temporary flag is absent or not Boolean.TRUE, binary groups are refused with
		// false instead of being forwarded.
		if (dxfReadState.getTemporaryData("TABLEFORMAT") == Boolean.TRUE) {
			return tableCellStyle.setGroup(i, bytes, dxfReadState);
		}
		return false;
	}

	@Override
	public void childPopped(@SuppressWarnings("unused") @NotNull DxfReadState parent, @SuppressWarnings("unused") @NotNull StackedDxfIOInterface child)
	{
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator writePreparator)
	{
		tableCellStyle.prepareWrite(writePreparator);
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException
	{
		// The order here matches what setGroup expects: the begin marker, then the style's groups,
		// then the 309 end marker that pops the reader.
		extendedDxfWriter.write(1, DATA_BEGIN);
		tableCellStyle.write(extendedDxfWriter);
		extendedDxfWriter.write(309, DATA_END);
	}

	//---------------------------------------------------------------------
	// Other

	@NotNull
	public TableCellStyle getTableCellStyle()
	{
		return tableCellStyle;
	}

}
