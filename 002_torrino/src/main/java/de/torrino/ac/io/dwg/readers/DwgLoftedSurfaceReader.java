/*
 * Reads a lofted surface from DWG. The base class reads the common surface data first. Then 16 bit
 * doubles are read and turned into the loft entity transformation. The reader has no fixed DWG
 * type number, so it is matched by its DXF name "LOFTEDSURFACE" and class name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcLoftedSurface;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.trafo.Transformation3D;

import java.io.IOException;

class DwgLoftedSurfaceReader extends DwgSurfaceBaseReader<AcLoftedSurface> {
    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcLoftedSurface surface)
            throws IOException {
        super.readEntityData(reader, info, surface);
        // Java evaluates the arguments from left to right, so the 16 values reach
        // Transformation3D.create in the order they appear in the stream. Splitting them into
        // separate reads would need to keep that order.
        surface.setLoftEntityTransformation(Transformation3D.create(
                reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
                reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
                reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
                reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(),
                reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble(), reader.readBitDouble()));
    }

    @NotNull
    @Override
    public AcLoftedSurface create(@NotNull final DwgReader reader) {
        return new AcLoftedSurface(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "LOFTEDSURFACE";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        // No fixed type number is given, so lookup has to go through the DXF name or the class
        // name.
        return null;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbLoftedSurface";
    }

    @NotNull
    @Override
    public Class<AcLoftedSurface> getDecaffClass() {
        return AcLoftedSurface.class;
    }
}
