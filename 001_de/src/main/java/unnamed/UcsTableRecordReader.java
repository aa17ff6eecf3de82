/*
 * Reads UCS table records. The Ucs is found by name in the document or created, and then its
 * origin and axes are read. From R2000 the elevation follows, then two shorts, then two handle
 * callbacks for the base and orthographic base UCS.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.Ucs;
import de.torrino.ac.io.dwg.DwgFormatReader;

class UcsTableRecordReader extends AbstractTableRecordReader<Ucs>
{
    @Override
    public String getDxfName()
    {
        return "UCS";
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbUCSTableRecord";
    }

    @Override
    protected Ucs createRecord(final DwgFormatReader r,
                               final long number, final String ref_name)
    {
        Ucs ucs = r.getDocument().findUcs(ref_name);
        if (ucs == null) {
            ucs = r.getDocument().createUcs(ref_name);
        }
        return ucs;
    }

    @Override
    protected void readRecordBody(final DwgFormatReader r, final Ucs ucs)
    throws IOException
    {
        ucs.setOrigin(r.readPoint3d());
        ucs.setXAxis(r.readCoordinate());
        ucs.setYAxis(r.readCoordinate());

        if (r.isR2000OrLater()) {
            ucs.setElevation(r.readDouble());
            // These two shorts are read and discarded to keep the stream aligned.
            r.readShort();
            r.readShort();
            final long base_ucs_handle = ucs.getHandle().getValue();
            // Both callbacks are registered with the same handle value.
            r.resolveReference(base_ucs_handle, new UcsBaseCallback(this));
            r.resolveReference(base_ucs_handle, new UcsOrthoCallback(this));
        }
    }
}
