package unnamed;

import java.io.IOException;

import de.torrino.ac.database.Tolerance;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec for TOLERANCE
 */
class ToleranceReader extends AbstractObjectCodec<Tolerance>
{
    @Override
    public String getObjectTypeName()
    {
        return "TOLERANCE";
    }

    @Override
    protected Tolerance createObject(final DwgReader r)
    {
        return new Tolerance(r.getDocument());
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTolerance";
    }

    @Override
    protected void readObject(final DwgReader r, final ChunkRecord rec, final Tolerance tol)
            throws IOException
    {
        // The optional block is read only to advance the stream; its values are discarded.
        if (r.readBit()) {
            r.readFlagValue();
            r.readDouble();
            r.readDouble();
        }
        tol.setHeight(r.readPoint3());
        tol.setDimensionStyleScale(r.readVector());
        tol.setDirection(r.readVector());
        tol.setText(r.readString());

        // The dimension style is attached later through the callback, once its handle resolves.
        r.readHandle(tol.getHandle().getValue(),
                new ToleranceStyleCallback(this, r, tol));
    }
}
