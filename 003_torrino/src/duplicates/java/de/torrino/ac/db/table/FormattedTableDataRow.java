/*
 * Holds one row-type table cell style and carries it through DXF between a group 1 begin marker
 * and a group 309 end marker. On read, a group 1 "TABLEFORMAT_BEGIN" pushes the style as the
 * active reader, group 300 accepts only the literal "TABLEFORMAT", and the matching 309 end marker
 * pops this object. Every numeric and binary group is refused. Cloning, prepareWrite and
 * finishRead all pass straight through to the style.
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
 * Formatted table data row
 */
public class FormattedTableDataRow implements StackedDxfIOInterface, DrawingCloneable<FormattedTableDataRow>
{
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_ID = "FORMATTEDTABLEDATAROW";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
	@SuppressWarnings("WeakerAccess")
	public static final String DATA_END = DATA_ID + "_END";

	//---------------------------------------------------------------------
	// Members

	private final TableCellStyle tableCellStyle;

	//---------------------------------------------------------------------
	// Construction

	public FormattedTableDataRow()
	{
		// The Row type distinguishes this style from the Column-typed style used for columns.
		this.tableCellStyle = new TableCellStyle(CellStyleType.Row);
	}

	protected FormattedTableDataRow(@NotNull final FormattedTableDataRow source, @NotNull CloneContext context)
	{
		// The style is copied through the context's deep clone, not shared with the source row.
		tableCellStyle = source.tableCellStyle.getDeepClone(context);
	}

	@NotNull
	public FormattedTableDataRow getDeepClone(@NotNull CloneContext context)
	{
		return new FormattedTableDataRow(this, context);
	}

	@Override
	public void write(@NotNull ExtendedDxfWriter extendedDxfWriter) throws AcException
	{
		// The write order is the begin marker, the style's groups, then the end marker; on read,
		// the end marker pops this reader.
		extendedDxfWriter.write(1, DATA_BEGIN);
		tableCellStyle.write(extendedDxfWriter);
		extendedDxfWriter.write(309, DATA_END);
	}

	@Override
	public void prepareWrite(@NotNull WritePreparator writePreparator)
	{
		tableCellStyle.prepareWrite(writePreparator);
	}

	@Override
	public boolean setGroup(short i, @NotNull String s, @NotNull DxfReadState dxfReadState)
	{
		switch (i) {

			case 1:
				if (s.equals("TABLEFORMAT_BEGIN"))
				{
					StackedIOHelper.pushActiveReader(dxfReadState, tableCellStyle);
					return true;
				}
				break;

			case 300:
				// Unlike the column variant, this checks the fixed text "TABLEFORMAT" and not the
				// style type's marker.
				return "TABLEFORMAT".equals(s);

			case 309:
				if (s.equals(DATA_END))
				{
					// Only the row's own end marker pops the reader; other 309 text falls through
					// to false.
					StackedIOHelper.popActiveReader(dxfReadState);
					return true;
				}
				break;
		}

		return false;

	}

	@Override
	public boolean setGroup(short i, long l, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, short i1, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, int i1, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, double v, @NotNull DxfReadState dxfReadState)
	{
		return false;
	}

	@Override
	public boolean setGroup(short i, @NotNull byte[] bytes, @NotNull DxfReadState dxfReadState)
	{
		// Binary groups are always refused here, with no "TABLEFORMAT" flag check.
		return false;
	}

	@Override
	public boolean finishRead(@NotNull DxfReadState dxfReadState)
	{
		// Success depends only on the style's own finishRead.
		return tableCellStyle.finishRead(dxfReadState);
	}

	@Override
	public void childPopped(@SuppressWarnings("unused") @NotNull DxfReadState dxfReadState, @SuppressWarnings("unused") @NotNull StackedDxfIOInterface stackedDxfIOInterface)
	{

	}

	public TableCellStyle getTableCellStyle() {
		return tableCellStyle;
	}

}
