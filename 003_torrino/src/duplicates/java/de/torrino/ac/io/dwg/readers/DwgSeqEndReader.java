/*
 * Creates the SEQEND entity that ends a vertex sequence. It has no type-specific data, and the 2D
 * and 3D polyline readers attach it to their polyline through a handle resolver.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgSeqEndReader extends DwgEntityReader<AcSeqEnd> {

    /**
     * DWG object type of this class
     */
    public static final int DWG_OBJECT_TYPE = 0x06;

    @Override
    @NotNull
    protected AcSeqEnd create(@NotNull final DwgReader reader) {
        return new AcSeqEnd(reader.getDrawing());
    }

    /**
     * The record holds no fields beyond the common entity data, so nothing is read from the
     * stream.
     */
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcSeqEnd entity) throws IOException {
        // Nothing to do here
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "SEQEND";
    }

    @Override
    @NotNull
    public String getAcClass() {
        // The class name reported is the plain entity class.
        return "AcDbEntity";
    }

}
