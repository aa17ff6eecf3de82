/*
 * Orders block nodes so that blocks whose entry name starts with an asterisk come first, with each
 * group sorted by handle. For example, "*Model" sorts before "A" regardless of their handles.
 */
package de.torrino.autocad;

import java.util.Comparator;

final class EntryComparator implements Comparator {
	public int compareEntries(BlockNode o1, BlockNode o2) {
		final boolean o1Special = o1.block.getEntryName().startsWith("*");
		final boolean o2Special = o2.block.getEntryName().startsWith("*");
		if (o1Special) {
			if (o2Special) {
				return o1.block.getHandle().compareTo(o2.block.getHandle());
			}
			return -1;
		}
		if (o2Special) {
			return 1;
		}
		return o1.block.getHandle().compareTo(o2.block.getHandle());
	}

	@Override
	public int compare(Object o1, Object o2) {
		// These casts are unchecked, so any argument that is not a BlockNode raises
		// ClassCastException.
		BlockNode e1 = (BlockNode) o1;
		BlockNode e2 = (BlockNode) o2;
		return compareEntries(e1, e2);
	}
}
