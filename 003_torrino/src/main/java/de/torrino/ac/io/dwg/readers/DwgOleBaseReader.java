/*
 * Shared data reader for OLE frame entities. It reads two bit shorts, then an optional
 * length-prefixed byte block. The block is handed to the reader together with the first short, and
 * only when enough data remains for it.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * DWG abstract base class for object readers.
 */
abstract class DwgOleBaseReader<T extends AcOleBase<T>> extends DwgEntityReader<T>
{

	@Override
	public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T ole) throws IOException
	{
		short temp = reader.readBitShort();
		// The second short is read only to advance the stream; its value is discarded.
		reader.readBitShort();
		// Check if there is valid OLE data
		long remainingBits = info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition();
		// Under 10 bits left means no length and payload follow, so the entity keeps no OLE data.
		if (remainingBits < 10)
			return;
		int len = reader.readBitLong();
		// The length must be positive and fit in the whole bytes left; for example 100 remaining
		// bits allow at most 12 bytes. Otherwise the method returns without setting data.
		if (len <= 0 || len > (info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition())/8)
			return;
		byte[] bytes = new byte[len];
		reader.readBytes(bytes);
		reader.setOleData(ole, temp, bytes);
	}
}
