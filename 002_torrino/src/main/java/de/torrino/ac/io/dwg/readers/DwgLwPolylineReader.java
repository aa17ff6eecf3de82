/*
 * Reads a LWPOLYLINE entity from DWG. It hands all the parsing to the shared LwPolyline routine in
 * ProxyStream. That routine is given the DWG reader adapted through BitStreamReaderWrapper,
 * together with the polyline's handle.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.io.dwg.BitStreamReaderWrapper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.ProxyStream;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

class DwgLwPolylineReader extends DwgEntityReader<AcLwPolyline> {
    public static final int DWG_OBJECT_TYPE = 0x4d;

    @NotNull
    @Override
    public AcLwPolyline create(@NotNull final DwgReader reader) {
        return new AcLwPolyline(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLwPolyline polyline) throws IOException {
        // The polyline's handle value goes into the wrapper so that handles read inside the shared
        // routine are taken relative to this entity.
        ProxyStream.readLwPolylineData(new BitStreamReaderWrapper(reader, polyline.getHandle().getValue()), polyline);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LWPOLYLINE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbPolyline";
    }

    @NotNull
    @Override
    public Class<AcLwPolyline> getDecaffClass() {
        return AcLwPolyline.class;
    }
}
