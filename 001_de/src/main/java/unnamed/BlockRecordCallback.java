/*
 * Assigns the block table record behind a resolved handle as a block cell content's block; a
 * handle to any other object type throws AcRuntimeException instead of being skipped.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.BlockTableRecord;

final class BlockRecordCallback implements ObjectResolver
{
	final BlockCellContent target;

	BlockRecordCallback(BlockCellContent target)
	{
		this.target = target;
	}

	@Override
	public void resolve(de.torrino.ac.database.Handle handle)
	{
		final BlockTableRecord block = handle.getObject(BlockTableRecord.class);
		if (block == null)
		{
		    throw new AcRuntimeException(
		        String.format(
		        "Not a BLOCK_RECORD: %s!",
		        handle.getObject()));
		}
		target.setBlock(block);
	}
}
