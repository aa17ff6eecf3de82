/*
 * Reads a named symbol table record in a fixed stream order. First comes the common entity record,
 * read into a sink that holds the handle, then the entry name. The subclass builds the record from
 * both, and then come the version-dependent flags and the subclass body. Last, the record's handle
 * is registered. The handle sink is switched to the record once it exists, so later writes reach
 * the record.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.TableFlags;
import de.torrino.ac.database.SymbolTableRecord;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Abstract base class for named table records
 *
 * @param <T> record type
 */
abstract class AbstractTableRecordReader<T extends SymbolTableRecord<T>> implements DwgObjectReader
{
    protected abstract T createRecord(final DwgFormatReader r,
                                final long handle, final String name);

    protected abstract void readRecordBody(final DwgFormatReader r, final T record)
    throws IOException;
    
    @Override
    public void read(final DwgFormatReader r, final ChunkRecord rec)
    throws IOException
    {
        final SwitchableValueSink idholder = new SwitchableValueSink(r);
        DwgObjectDispatcher.readEntityRecord(r, idholder, rec);

        final String ref_name = r.readStringValue();

        final T record = createRecord(r, idholder.getLongValue(), ref_name);
        rec.setValue(record);
        
        idholder.swapInEntity(record);
        
        if (r.isR2007OrLater()) {
            // From R2007 the flags are one short, and only bit 256 of it is checked.
            final short flag = r.readShort();
            if ((flag & 256) != 0)
                record.setFlag(TableFlags.XRefDependent, true);
        } else {
            if (r.readBit())
                record.setFlag(TableFlags.Referenced, true);
            // A stored value of 1 or more sets XRefResolved, while 0 gives -1 and leaves it unset.
            if (r.readShort() - 1 >= 0)
                record.setFlag(TableFlags.XRefResolved, true);
            if (r.readBit())
                record.setFlag(TableFlags.XRefDependent, true);
        }

        readRecordBody(r, record);

        r.registerObject(record.getHandle());
    }

    @Override
    public Priority getPriority()
    {
        return Priority.Highest;
    }
}
