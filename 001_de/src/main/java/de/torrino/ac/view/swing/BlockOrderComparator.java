package de.torrino.ac.view.swing;

import de.torrino.ac.database.DbObject;

import java.util.Comparator;

final class BlockOrderComparator implements Comparator {
    public int compareBlocks(BlockItemNode n1, BlockItemNode n2) {
        final DbObject dbo1 = n1.getDbObject();
        final DbObject dbo2 = n2.getDbObject();
        // Both nodes must carry a database object; the order uses the difference of their order
        // indices.
        assert dbo1 != null && dbo2 != null;
        return dbo1.getOrderIndex() - dbo2.getOrderIndex();
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareBlocks((BlockItemNode) o1, (BlockItemNode) o2);
    }
}
