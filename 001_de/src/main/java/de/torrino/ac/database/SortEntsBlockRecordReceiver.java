/*
 * Passes a block table record delivered during copying to SortEntsTable.setBlockRecord.
 */
package de.torrino.ac.database;

class SortEntsBlockRecordReceiver
    implements ObjectReceiver<BlockTableRecord>
{
    final SortEntsTable table;

    SortEntsBlockRecordReceiver(final SortEntsTable table)
    {
        this.table = table;
    }

    @Override
    public void receive(final BlockTableRecord value)
    {
        table.setBlockRecord(value);
    }

}
