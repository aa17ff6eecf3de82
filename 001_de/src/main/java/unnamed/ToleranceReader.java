/*
 * Reads a TOLERANCE entity. An optional block of values is skipped, then the insertion point, X
 * axis direction, upward direction and text are read. Last, a callback is registered to attach the
 * dimension style.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.ToleranceEntity;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Codec for TOLERANCE
 */
class ToleranceReader extends AbstractObjectCodec<ToleranceEntity>
{
    @Override
    public String getDxfName()
    {
        return "TOLERANCE";
    }

    @Override
    protected ToleranceEntity create(final DwgFormatReader r)
    {
        return new ToleranceEntity(r.getDocument());
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTolerance";
    }

    @Override
    protected void readFields(final DwgFormatReader r, final ChunkRecord rec, final ToleranceEntity tol)
            throws IOException
    {
        // When this bit is set, a short and two doubles follow and are read only to move past
        // them.
        if (r.readBit()) {
            r.readRawShort();
            r.readDouble();
            r.readDouble();
        }
        tol.setInsertPoint(r.readPoint3d());
        tol.setXAxisDirection(r.readCoordinate());
        tol.setUpwardDir(r.readCoordinate());
        tol.setText(r.readStringValue());

        r.resolveReference(tol.getHandle().getValue(),
                new ToleranceStyleCallback(this, r, tol));
    }
}
