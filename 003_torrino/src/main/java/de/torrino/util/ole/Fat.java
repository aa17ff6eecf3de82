/*
 * Loads the table that maps each sector index to the next sector in its chain. Without the mini
 * flag it reads every FAT sector listed in the already-built DIFAT straight from the file buffer.
 * With the flag it reads the mini FAT as one byte run through ocf.readFromFat.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wrapper class for the standard FAT table.
 */
final class Fat
{
	public static final int FREE_SECTOR = -1;
	public static final int END_OF_CHAIN = -2;
	public static final int FAT_SECTOR = -3;
	public static final int DIF_SECTOR = -4;

	/**
	 * Indexed by sector number; each value is the following sector or one of the negative markers
	 * above.
	 */
	final int[] nextSectorTable;

	// the MSAT is needed here, so the dif should've been read already
	Fat(@NotNull final OleCompoundFile ocf, final boolean readMiniFat)
	{
		final int intsPerSector = ocf.getSectorSize() / 4;
		if (readMiniFat)
		{
			// With 512-byte sectors, 128 ints fit per sector, so a count of 2 gives 256 entries
			// read from 1024 bytes.
			final int totalMiniSectorCount = ocf.header.miniSectorCount * intsPerSector;
			final byte[] fatData = ocf.readFromFat(ocf.header.miniStartSector, 4 * totalMiniSectorCount);
			final ByteBuffer data = ByteBuffer.wrap(fatData).order(ByteOrder.LITTLE_ENDIAN);
			this.nextSectorTable = new int[totalMiniSectorCount];
			for (int i = 0; i < totalMiniSectorCount; i++)
			{
				this.nextSectorTable[i] = data.getInt();
			}
		}
		else
		{
			// simply read FAT sectors
			this.nextSectorTable = new int[ocf.dif.fatSectors.length * intsPerSector];
			// Running write position across all FAT sectors, so each sector's entries follow the
			// previous sector's.
			int offset = 0;
			for (final int sectorIndex : ocf.dif.fatSectors)
			{
				ocf.buffer.position(ocf.getSectorPosition(sectorIndex));
				for (int i = 0; i < intsPerSector; i++)
				{
					this.nextSectorTable[offset++] = ocf.buffer.getInt();
				}
			}
		}
	}
}
