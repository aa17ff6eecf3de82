/*
 * Sets a block record's layout from a resolved handle, as registered by BlockRecordReader. When
 * the handle refers to something other than a Layout, the reader's warnOnce gets the handle and
 * the expected type name, and the layout is not changed.
 */
package unnamed;

class BlockRecordLayoutCallback implements ObjectResolver
{
    final de.torrino.ac.io.dwg.DwgFormatReader reader;
    final de.torrino.ac.database.BlockTableRecord record;
	final BlockRecordReader owner;

	BlockRecordLayoutCallback(
			BlockRecordReader owner,
			de.torrino.ac.io.dwg.DwgFormatReader reader,
			de.torrino.ac.database.BlockTableRecord record)
	{
		this.owner = owner;
		this.reader = reader;
		this.record = record;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
        final de.torrino.ac.database.Layout layout = handle.getObject(de.torrino.ac.database.Layout.class);
        if (layout == null)
        {
            reader.warnOnce(handle, "LAYOUT");
            return;
        }
        record.setLayout(layout);
	}
}
