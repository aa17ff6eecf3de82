/*
 * Orders block entry nodes by the source line number of their database objects, so earlier lines
 * sort first.
 */
package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

import java.util.Comparator;

final class BlockOrderComparator implements Comparator {
    public int compareBlocks(BlockEntryNode n1, BlockEntryNode n2) {
        final DbObject dbo1 = n1.getObjects();
        final DbObject dbo2 = n2.getObjects();
        assert dbo1 != null && dbo2 != null;
        return dbo1.getLineNumber() - dbo2.getLineNumber();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBlocks((BlockEntryNode) o1, (BlockEntryNode) o2);
    }
}
