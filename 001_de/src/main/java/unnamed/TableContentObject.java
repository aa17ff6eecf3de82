/*
 * Extends formatted table data with a reference to a table-content object, written under code 340
 * after a subclass marker. The reference is filled in later, by a callback: while reading,
 * TableContentLinkCallback sets it once the handle resolves; while copying,
 * TableContentSharedCallback sets it once a shared copy is made.
 */
package unnamed;

public class TableContentObject extends FormattedTableData
{
	de.torrino.ac.database.DbObject<?> tableContent;

	public TableContentObject(de.torrino.ac.database.DbObject<?> owner)
	{
		super(owner);
	}

	public TableContentObject(de.torrino.ac.database.DbObject<?> owner, TableContentObject source,
							  de.torrino.ac.database.CopyContext context)
	{
		super(owner, source, context);

		// With no source reference there is nothing to map, so the copy keeps a null tableContent.
		if (source.tableContent == null)
			return;

		// The context is checked first for a copy that already exists. A new shared copy is
		// requested only when none is found, and its callback fills tableContent later.
		final de.torrino.ac.database.Handle copied = context.getObject(source.tableContent.getHandle());
		this.tableContent = copied != null ? copied.getObject() : null;
		if (this.tableContent == null)
			context.copyObject(source.tableContent.getHandle(), de.torrino.ac.database.CreateMode.SharedCreate,
						   new TableContentSharedCallback(this));
	}

	@Override
	public boolean onString(short code, String value, ReadContext context)
	{
		// Values are taken here only inside the AcDbTableContent section. In any other section
		// they go to FormattedTableData.
		if (!"AcDbTableContent".equals(context.getSectionName()))
			return super.onString(code, value, context);

		switch (code)
		{
			default:
				return false;

			case 340:
				final Long handleValue = de.torrino.ac.database.Handle.parse(value);
				// A handle of 0 means no reference, so nothing is awaited, but the value still
				// counts as consumed.
				if (handleValue != 0L)
					context.awaitObject(handleValue, new TableContentLinkCallback(this));
				return true;
		}
	}

	@Override
	public boolean onEnd(ReadContext context)
	{
		return super.onEnd(context);
	}

	@Override
	public void visitTable(CountingWriter writer)
	{
		// The superclass groups are written first, then the marker and the reference, matching the
		// section check in onString.
		super.visitTable(writer);
		writer.addString(100, "AcDbTableContent");
		writer.writeEntityRef(340, tableContent);
	}

	public void setTableContent(de.torrino.ac.database.DbObject<?> tableContent)
	{
		this.tableContent = tableContent;
	}
}
