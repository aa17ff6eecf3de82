package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

/**
 * This is a small utility class that reads the "Double-Indirect FAT".
 */
class DoubleIndirectFat
{
	final int[] fatSectors;

	/**
	 * The DIFAT is read completely. The first entries are taken from the header,
	 * the rest is read by following the chain of DIF sectors.
	 *
	 * @param ocf the file to read from
	 */
	DoubleIndirectFat(@NotNull final OleCompoundFile ocf)
	{
		// Sized by the header's FAT sector count; the header itself holds only the first of these
		// sector numbers.
		this.fatSectors = new int[ocf.header.fatSectorCount];
		// When the header list covers every FAT sector, no DIF sector is read at all.
		if (this.fatSectors.length <= ocf.header.fatSectors.length)
		{
			System.arraycopy(ocf.header.fatSectors, 0, this.fatSectors, 0, this.fatSectors.length);
		}
		else
		{
			System.arraycopy(ocf.header.fatSectors, 0, this.fatSectors, 0, ocf.header.fatSectors.length);
			int nextIndex = ocf.header.difStartSector;
			int fatSectorIndex = ocf.header.fatSectors.length;
			while (fatSectorIndex < this.fatSectors.length)
			{
				// move buffer to current position
				final int position = ocf.getSectorPosition(nextIndex);
				ocf.buffer.position(position);
				// sectors in the buffer without the sector for the next DIF sector index
				final int bufferSectorCount = (ocf.getSectorSize() / 4) - 1;
				final int remainingFatSectorCountWithoutDif = this.fatSectors.length - fatSectorIndex;
				// When the rest fits in this sector, the trailing link is not read and the loop
				// ends.
				if (bufferSectorCount >= remainingFatSectorCountWithoutDif)
				{
					// read remaining FAT sector indizes and leave
					while (fatSectorIndex < this.fatSectors.length)
					{
						this.fatSectors[fatSectorIndex++] = ocf.buffer.getInt();
					}
				}
				else
				{
					// read all sectors from this buffer
					int maxIndexForRead = fatSectorIndex + bufferSectorCount;
					while (fatSectorIndex < maxIndexForRead)
					{
						this.fatSectors[fatSectorIndex++] = ocf.buffer.getInt();
					}

					// let other iteration read other buffers
					nextIndex = ocf.buffer.getInt();
				}
			}
		}
	}
}
