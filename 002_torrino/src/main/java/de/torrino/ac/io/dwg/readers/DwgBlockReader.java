/*
 * Reads a BLOCK begin entity in two phases. The common entity data and the block name are read
 * into a proxy at once, while building the real block waits for a connection runner. When the
 * runner executes, it looks up the owning block record and fails if that is missing or of the
 * wrong type. It then syncs the record's name, creates the block, swaps it into the proxy,
 * resolves its handle and connects it.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgBlockReader implements DwgFileObjectReader {
	public static final int DWG_OBJECT_TYPE = 4;

	@Override
	@NotNull
	public String getDxfObjectType() {
		return "BLOCK";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return DWG_OBJECT_TYPE;
	}

	@Override
	@NotNull
	public String getAcClass() {
		return "AcDbBlockBegin";
	}

	@Override
	public void read(@NotNull final DwgReader reader, @NotNull final ObjectInfo info) throws IOException {
		final EntityAccessorProxy proxy = new EntityAccessorProxy(reader.getDrawing());
		ReadHelper.readCommonEntityData(reader, proxy, info);

		final String name = reader.readVariableText();
		// The owner handle can only be followed once the referenced object exists, so this work is
		// deferred to the runner instead of running during the read.
		proxy.setConnectionRunner(reader.getDrawing(), () -> {
			final AcHandle ownerBlockRecord = proxy.getOwner(reader.getDrawing());
			if (ownerBlockRecord == null) {
				throw new AcInternalException("BLOCK without owner: " + proxy.getHandle());
			}
			final AcBlockRecord blockRecord = ownerBlockRecord.getObjectAs(AcBlockRecord.class);
			if (blockRecord == null) {
				throw new AcInternalException("Not a BLOCK_RECORD: " + ownerBlockRecord.getObject());
			}
			// When the names differ, the name read from the BLOCK entity overwrites the block
			// record's name.
			if (!name.equals(blockRecord.getName())) {
				blockRecord.setName(name);
			}

			final AcBlock block = reader.createBlock(blockRecord);
			proxy.setRealEntity(reader, block);
			reader.resolveHandle(block.getHandle());

			reader.initBlock(block);
			proxy.connect();
		});
	}

	@Override
	@NotNull
	public ObjectReadPriority getPriority() {
		return ObjectReadPriority.Lowest;
	}

	@Override
	@NotNull
	public Class<AcBlock> getDecaffClass() {
		return AcBlock.class;
	}
}
