package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Table;

/**
 * Stores the arrow head handle as is, without checking the object type.
 */
class ContextApplier implements ObjectResolver
{
	final Table table;
	final MultiLeaderCodec codec;

	ContextApplier(MultiLeaderCodec codec, Table table)
	{
		this.codec = codec;
		this.table = table;
	}

	@Override
	public void resolve(Handle handle)
	{
		table.setArrowHead(handle);
	}
}
