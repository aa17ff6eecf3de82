/*
 * Reads a cell style map as a bit-long count followed by that many extended cell styles. Each
 * style is parsed by the routine shared with DwgTableStyleReader, using the map's own handle as
 * the base for relative handles. Styles are appended to the map's list in stream order. No fixed
 * DWG type code is given, so only the DXF and class names identify this object kind.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCellStyleMap;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ExtendedTableCellStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * Class for reading cell style map objects.
 */
class DwgCellStyleMapReader extends DwgObjectReader<AcCellStyleMap> {

    @Override
    protected @NotNull AcCellStyleMap create(@NotNull DwgReader reader) {
        return new AcCellStyleMap(reader.getDrawing());
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo,
                                  @NotNull AcCellStyleMap cellStyleMap) throws IOException {
        long handleRef = cellStyleMap.getHandle().getValue(); // base handle for relative reference
        // A count of zero or less runs the loop no times and leaves the map's list unchanged.
        int numEntries = reader.readBitLong();
        for (int i = 0; i < numEntries; i++) {
            // Each style starts with CellStyleType.Unknown and its position i in the map, and
            // readExtendedCellStyle then fills in everything read from the stream.
            ExtendedTableCellStyle style = new ExtendedTableCellStyle(CellStyleType.Unknown, i);
            DwgTableStyleReader.readExtendedCellStyle(handleRef, reader, style);
            cellStyleMap.getCellStyles().add(style);
        }
    }

    @Override
    public @NotNull String getDxfObjectType() {
        return "CELLSTYLEMAP";
    }

    @Override
    public @Nullable Integer getDwgObjectType() {
        return null; // undefined
    }

    @Override
    public @NotNull String getAcClass() {
        return "AcDbCellStyleMap";
    }

    @Override
    public @NotNull Class<AcCellStyleMap> getDecaffClass() {
        return AcCellStyleMap.class;
    }
}
