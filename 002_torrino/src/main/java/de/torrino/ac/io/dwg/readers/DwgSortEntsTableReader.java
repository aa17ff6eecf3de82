/*
 * Reads a sort entities table: first a handle to the owning block record, then a counted list of
 * entries made of two handles each. Creation is delegated to DwgReader.createSortEntsTable. The
 * owner link and each mapping entry are set by resolver callbacks.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcSortentsTable;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for {@link AcSortentsTable}.
 *
 */
class DwgSortEntsTableReader extends DwgObjectReader<AcSortentsTable> {

	@NotNull
	@Override
	protected AcSortentsTable create(@NotNull final DwgReader dwgReader) {
		return dwgReader.createSortEntsTable();
	}

	@Override
	protected void readObjectData(@NotNull final DwgReader dwgReader, @NotNull final ObjectReadInfo info, @NotNull final AcSortentsTable object) throws IOException {
		final long comparableHandle = object.getHandle().getValue();

		// read the handle and show, if the handle does not exist, or if it is not a BLOCK_RECORD
		dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
			// Only a BLOCK_RECORD target is registered as owner through setSortEntsOwner; other
			// targets are logged as errors.
			@Nullable final AcBlockRecord owner = handle.getObjectAs(AcBlockRecord.class);
			if (owner == null) {
				Debug.error("Not a BLOCK_RECORD: %0", handle.getObject());
			} else {
				dwgReader.setSortEntsOwner(object, owner);
			}
		});

		final int numEntries = dwgReader.readBitLong();
		for (int i = 0; i < numEntries; i++) {
			// Within each entry, the first handle is read directly from the data stream and the
			// second through a resolver, so the two reads must stay in this order. The resolved
			// second handle becomes the key, and the first handle's value becomes the mapped
			// value.
			final DwgHandle subHandle = dwgReader.getDataStreamReader().readHandle(comparableHandle);
			dwgReader.readHandleAndAddResolver(comparableHandle, handle -> {
				final Long old = object.getMapping().put(handle, subHandle.getValue());
				// TODO: Check old
			});
		}
	}

	@NotNull
	@Override
	public String getDxfObjectType() {
		return "SORTENTSTABLE";
	}

	@Nullable
	@Override
	public Integer getDwgObjectType() {
		return null;
	}

	@NotNull
	@Override
	public String getAcClass() {
		return "AcDbSortentsTable";
	}

	@NotNull
	@Override
	public Class<AcSortentsTable> getDecaffClass() {
		return AcSortentsTable.class;
	}
}
