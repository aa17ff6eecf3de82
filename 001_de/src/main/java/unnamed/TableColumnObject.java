/*
 * Reads and writes one table column made of three nested parts: linked data, formatted data and
 * column data. While reading, a begin marker under group code 1 pushes the matching part onto the
 * context's reader stack, so the values that follow go to that part. When the column-data part is
 * popped, this reader pops itself as well. Writing emits the column name under code 300 and then
 * the three parts in a fixed order. Copying resolves the first two parts through the copy context
 * and duplicates the third.
 */
package unnamed;

public class TableColumnObject implements de.torrino.ac.database.ResultResolver<TableColumnObject>, NestedReader
{
	/**
	 * Set from the constructor or from a source object; written under group code 300 and not
	 * parsed back by onString.
	 */
	private String name;
	private final LinkedTableDataColumn linkedData;
	private final FormattedTableDataColumn formattedData;
	private final TableColumn columnData;

	public TableColumnObject()
	{
		this("COLUMN");
	}

	public TableColumnObject(String name)
	{
		this.name = name;
		this.linkedData = new LinkedTableDataColumn();
		this.formattedData = new FormattedTableDataColumn();
		this.columnData = new TableColumn();
	}

	/**
	 * The linked and formatted parts are resolved through the context so references map into the
	 * copy's database; the column part is copied directly.
	 */
	protected TableColumnObject(TableColumnObject source, de.torrino.ac.database.CopyContext context)
	{
		this.name = source.name;
		this.linkedData = source.linkedData.resolve(context);
		this.formattedData = source.formattedData.resolve(context);
		this.columnData = source.columnData.copy()
		;
	}

	@Override
	public TableColumnObject resolve(de.torrino.ac.database.CopyContext context)
	{
		return new TableColumnObject(this, context);
	}

	/**
	 * The single | makes all three parts receive onEnd even when an earlier one returns true; a ||
	 * here would skip the later ones.
	 */
	@Override
	public boolean onEnd(ReadContext context)
	{
		return  this.linkedData.onEnd(context)
			  | this.formattedData.onEnd(context)
			  | this.columnData.onEnd(context);
	}

	@Override
	public boolean onDouble(short code, double value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onShort(short code, short value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onInt(short code, int value, ReadContext context)
	{
		return false;
	}

	@Override
	public boolean onLong(short code, long value, ReadContext context)
	{
		return false;
	}

	/**
	 * Only group code 1 is handled, and only for the three begin markers. Any other code or string
	 * returns false, so the caller can offer it elsewhere.
	 */
	@Override
	public boolean onString(short code, String value, ReadContext context)
	{
		switch (code)
		{
			default:
				return false;

			case 1:
				switch (value)
				{
					default:
						return false;

					case "LINKEDTABLEDATACOLUMN_BEGIN":
						ReaderStacks.pushStack(context, this.linkedData);
						return true;
					case "FORMATTEDTABLEDATACOLUMN_BEGIN":
						ReaderStacks.pushStack(context, this.formattedData);
						return true;
					case "TABLECOLUMN_BEGIN":
						ReaderStacks.pushStack(context, this.columnData);
						return true;
				}
		}
	}

	@Override
	public boolean onBytes(short code, byte[] value, ReadContext context)
	{
		return false;
	}

	@Override
	public void visitEntity(ChangeListener listener)
	{
		this.linkedData.visitEntity(listener);
		this.formattedData.visitEntity(listener);
		this.columnData.visitEntity(listener);
	}

	/**
	 * The name comes first, then the parts in the same order used by visitEntity and the begin
	 * markers.
	 */
	@Override
	public void visitTable(CountingWriter writer)
	{
		writer.addString(300, this.name);

		this.linkedData.visitTable(writer);
		this.formattedData.visitTable(writer);
		this.columnData.visitTable(writer);
	}

	/**
	 * Only the column-data part's end triggers a pop of this reader. When the linked or formatted
	 * parts finish, this object stays on the stack to receive the next begin marker.
	 */
	@Override
	public void onChildPopped(ReadContext context, NestedReader child)
	{
		if (this.columnData == child)
			ReaderStacks.popStack(context);
	}

	public LinkedTableDataColumn getLinkedData()
	{
		return linkedData;
	}

	public FormattedTableDataColumn getFormattedData()
	{
		return formattedData;
	}

	public TableColumn getColumnData()
	{
		return columnData;
	}
}
