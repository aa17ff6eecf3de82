/*
 * Sets the table's owner from a resolved handle, taken as a BlockTableRecord, once reading reaches
 * it.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class SortHandleResolver
    implements ObjectResolver
{
    final SortEntsTable table;

    SortHandleResolver(final SortEntsTable table)
    {
        this.table = table;
    }

    @Override
    public void resolve(final Handle obj)
    {
        table.setBlockRecord(obj.getObject(BlockTableRecord.class));
    }

}
