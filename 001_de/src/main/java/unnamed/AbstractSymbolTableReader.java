/*
 * Reads a symbol table object. The subclass supplies the table, and read stores it on the chunk
 * record. It then reads the common entity record through an adapter that writes into the table,
 * reads the entry count and registers the table's handle with the reader. Its priority is Highest
 * and its subclass marker is AcDbSymbolTable.
 */
package unnamed;

import java.io.IOException;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SymbolTable;
import de.torrino.ac.database.SymbolTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Abstract base class for symbol tables
 *
 * @param <E> component of table
 * @param <T> table type
 */
abstract class AbstractSymbolTableReader<E extends SymbolTableRecord<?>, T extends SymbolTable<E>> implements DwgObjectReader
{
    protected abstract T createTable(final Document doc);
    
    @Override
    public void read(final DwgFormatReader r, final ChunkRecord rec)
    throws IOException
    {
        final T table = createTable(r.getDocument());
        rec.setValue(table);

        DwgObjectDispatcher.readEntityRecord(r, new DwgObjectAdapter(r, table), rec);
        
        readEntries(r, table);
    }

    protected void readEntries(final DwgFormatReader r, final T table)
    throws IOException
    {
        // The count is read as a short, so a zero or negative count skips the loop and only the
        // handle registration follows.
        final short rcount = r.readShort();
        final Handle table_handle = table.getHandle();
        
        for (int i = 0; i < rcount; ++i) {
            r.getPositionAt(table_handle.getValue());
        }

        r.registerObject(table.getHandle());
    }

    @Override
    public Priority getPriority()
    {
        return Priority.Highest;
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbSymbolTable";
    }
}
