package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockReferenceContextData;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.context.BlockReferenceContextData;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader for the {@link BlockReferenceContextData}.
 */
class DwgBlockReferenceContextDataReader extends DwgAnnotationScaleContextDataReader<AcBlockReferenceContextData, BlockReferenceContextData> {

    /**
     * Entity-related data for this context consists only of the block reference placement.
     */
    @Override
    protected void readEntityRelatedData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcHandledObject<?> object, @NotNull final BlockReferenceContextData result) throws IOException {
        // The read order is rotation, insertion point, then the X, Y and Z scales, and it must
        // match the stream.
        readContextData(reader, result);
    }

    /**
     * Reads the rotation and insertion point as well as the scale factors
     * into the specified object.
     *
     * @param reader The reader to read the data from
     * @param result the destination object
     */
    static void readContextData(@NotNull final DwgReader reader, @NotNull final BlockReferenceContextData result) throws IOException {
        // Rotation from BITDOUBLE
        result.setRotation(Angle.radians(reader.readBitDouble()));
        // Insertion point from 3BITDOUBLE
        result.setInsertionPoint(reader.readBitPoint3D());
        // x-Scale from BITDOUBLE
        result.setScaleX(reader.readBitDouble());
        // y-Scale from BITDOUBLE
        result.setScaleY(reader.readBitDouble());
        // z-Scale from BITDOUBLE
        result.setScaleZ(reader.readBitDouble());
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "ACDB_BLKREFOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlkRefObjectContextData";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        // There is no fixed binary type number, so this reader cannot be selected by type ID.
        return null;  /* a "virtual" object */
    }

    @Override
    @NotNull
    protected AcBlockReferenceContextData create(@NotNull final DwgReader reader) {
        return new AcBlockReferenceContextData(reader.getDrawing());
    }

    @Override
    @NotNull
    public Class<AcBlockReferenceContextData> getDecaffClass() {
        return AcBlockReferenceContextData.class;
    }
}
