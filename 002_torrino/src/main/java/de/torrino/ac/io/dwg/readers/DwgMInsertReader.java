/*
 * Reads a multiple insert from DWG into a plain AcInsert. The base class reads the normal insert
 * data, then this class adds the column and row counts and their spacing. It shares the DXF name
 * "INSERT" with ordinary inserts, and only the DWG type number and the class name AcDbMInsert set
 * it apart.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInsert;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;

import java.io.IOException;

class DwgMInsertReader extends DwgInsertBaseReader<AcInsert> {
    public static final int DWG_OBJECT_TYPE = 0x08;

    private static final String DXF_OBJECT_TYPE = "INSERT";

    @NotNull
    @Override
    public AcInsert create(@NotNull final DwgReader reader) {
        return new AcInsert(reader.getDrawing());
    }

    @Override
    public void readEntityData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcInsert insert) throws IOException {
        // The normal insert fields come first in the stream, so the array fields can only be read
        // after them.
        super.readEntityData(reader, info, insert);
        // Columns come before rows. Both counts are converted as unsigned, and both come before
        // the two spacing values.
        insert.setCols(Primitives.unsigned(reader.readBitShort()));
        insert.setRows(Primitives.unsigned(reader.readBitShort()));
        insert.setColumnDistance(reader.readBitDouble());
        insert.setRowDistance(reader.readBitDouble());
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return DXF_OBJECT_TYPE;
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbMInsert";
    }

    @NotNull
    @Override
    public Class<AcInsert> getDecaffClass() {
        return AcInsert.class;
    }
}
