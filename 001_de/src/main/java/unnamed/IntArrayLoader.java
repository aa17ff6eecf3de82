/*
 * Loads a sector link table as ints: either the mini table, read through the FAT chain from the
 * header's mini start, or the regular FAT, read sector by sector from the IDs in difat.table.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class IntArrayLoader {

	/**
	 * When {@code mini} is true, contains 32-bit Mini-FAT or
	 * 32-bit FAT otherwise
	 */
	final int[] values;

	IntArrayLoader(CompoundFile compoundFile, boolean mini) {
		// Entries per sector at 4 bytes each, e.g. 512 / 4 = 128.
		int count = compoundFile.sectorSize() / 4;
		if (mini) {
			int sectorCount = compoundFile.header.miniFatSectorCount;
			int miniFatCount = sectorCount * count;
			byte[] miniFatData = compoundFile.readFatChain(compoundFile.header.miniFatStart, miniFatCount * 4);
			ByteBuffer miniFatBuffer = ByteBuffer.wrap(miniFatData).order(ByteOrder.LITTLE_ENDIAN);
			values = new int[miniFatCount];
			for (int i = 0; i < miniFatCount; i++)
				values[i] = miniFatBuffer.getInt();
		}
		else { // Regular FAT
			values = new int[compoundFile.difat.table.length * count];
			int offset = 0;
			for (int fatSectorId : compoundFile.difat.table) {
				compoundFile.data.position(compoundFile.sectorOffset(fatSectorId));
				for (int i = 0; i < count; ++i)
					values[offset++] = compoundFile.data.getInt();
			}
		}
	}

}
