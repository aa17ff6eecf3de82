/*
 * Collects the IDs of all FAT sectors: first from the header's difat array, then by following
 * DIFAT sectors from difatStart until fatSectorCount IDs are gathered.
 */
package unnamed;

class SectorChain {

	final int[] table;

	SectorChain(CompoundFile compoundFile) {
		table = new int[compoundFile.header.fatSectorCount];
		if (table.length <= compoundFile.header.difat.length) {
			System.arraycopy(compoundFile.header.difat, 0, table, 0, table.length);
		}
		else {
			System.arraycopy(compoundFile.header.difat, 0, table, 0, compoundFile.header.difat.length);

			int si = compoundFile.header.difatStart;
			int i = compoundFile.header.difat.length;
			while (i < table.length) {
				int offset = compoundFile.sectorOffset(si);
				compoundFile.data.position(offset);
				// the last entry of a sector links to the next DIFAT sector
				int count = compoundFile.sectorSize() / 4 - 1;
				// If the remaining IDs fit in this sector, read just those and stop without
				// reading the next link.
				if (count >= table.length - i) {
					while (i < table.length)
						table[i++] = compoundFile.data.getInt();
				}
				else {
					int end = i + count;
					while (i < end) {
						table[i++] = compoundFile.data.getInt();
					}
					si = compoundFile.data.getInt();
				}
			}
		}
	}
}
