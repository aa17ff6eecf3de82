/*
 * Kinds of table element, each with a label that is empty except for CELL, ROW and COLUMN.
 * fromIndex looks a constant up by ordinal and gives Unknown to EnumUtils as the fallback.
 */
package unnamed;

public enum TableCellType
{
	Unknown(""),
	Cell("CELL"),
	Row("ROW"),
	Column("COLUMN"),
	FormattedTableData(""),
	Table("")
	;

	private final String label;

	TableCellType(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public static TableCellType fromIndex(int index)
	{
		return EnumUtils.getByOrdinalOr(values(), index, Unknown);
	}
}
