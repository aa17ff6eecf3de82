package de.torrino.ac.database;

class DictionaryListener
    implements ObjectReceiver<BlockTableRecord>
{
    final SortEntsTable table;

    DictionaryListener(final SortEntsTable table)
    {
        this.table = table;
    }

    @Override
    public void receive(final BlockTableRecord value)
    {
        // Receives the copied owner reference once the copy context has produced it.
        table.setBlockRecord(value);
    }

}
