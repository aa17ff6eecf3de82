/*
 * Reads proxy objects, the non-graphical counterpart of proxy entities. It creates an
 * AcProxyObject and fills that object's ProxyDwgData through
 * DwgProxyEntityReader.readProxyDwgData, so both readers parse the same layout. Unlike the entity
 * reader, it copies nothing out of the data afterwards, so the values stay only in the
 * ProxyDwgData.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcProxyObject;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/** Reader for a proxy object.  */
class DwgProxyObjectReader extends DwgObjectReader<AcProxyObject>
{
    /** The DWG object type.  */
    /* package */ static final int DWG_OBJECT_TYPE = 0x1f3;


    @Override
    public @NotNull String getDxfObjectType()
    {
        return "ACAD_PROXY_OBJECT";
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbProxyObject";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    protected @NotNull AcProxyObject create(final @NotNull DwgReader reader)
    {
        return new AcProxyObject(reader.getDrawing());
    }

    @Override
    protected void readObjectData(final @NotNull DwgReader reader,
                                  final @NotNull ObjectReadInfo info,
                                  final @NotNull AcProxyObject object) throws IOException
    {
        // The object's own handle value is passed to each readHandle call for the trailing
        // handles. The read info supplies the end of the data section and the string stream size.
        DwgProxyEntityReader.readProxyDwgData(reader, info, object.getDwgData(), object.getHandle().getValue());
    }

    @Override
    public @NotNull Class<AcProxyObject> getDecaffClass()
    {
        return AcProxyObject.class;
    }
}
