package unnamed;

import java.io.IOException;

import de.torrino.ac.database.Link;
import de.torrino.ac.io.dwg.DwgReader2;

/**
 * Codec for TOLERANCE
 */
class ToleranceReader extends AbstractObjectCodec<Link>
{
    @Override
    public String getObjectTypeName()
    {
        return "TOLERANCE";
    }

    @Override
    protected Link createObject(final DwgReader2 r)
    {
        return new Link(r.getDocument());
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTolerance";
    }

    @Override
    protected void readObject(final DwgReader2 r, final ChunkRecord rec, final Link tol)
            throws IOException
    {
        // The optional block is read only to advance the stream; its values are discarded.
        if (r.readBit()) {
            r.readFlagValue();
            r.readDouble();
            r.readDouble();
        }
        tol.setInsertPoint(r.readPoint3());
        tol.setXAxisDirection(r.readVector());
        tol.setUpwardDir(r.readVector());
        tol.setText(r.readString());

        // The dimension style is attached later through the callback, once its handle resolves.
        r.readHandle(tol.getHandle().getValue(),
                new ToleranceStyleCallback(this, r, tol));
    }
}
