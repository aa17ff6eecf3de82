package de.torrino.ac.io.dwg;

import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.base.PositionableBitStream;
import de.torrino.ac.io.dwg.base.PositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;

import java.io.IOException;

/**
 * Bit stream reader for DWG file version 2000.
 */
class DwgBitStreamReader2000 extends DwgBitStreamReaderR13 {

    /**
     * Creates a new stream from the reader.
     *
     * @param inputStream the input stream
     * @param skip the number of bytes before the stream start
     * @throws IOException on I/O error during reading from {@code inputStream}
     */
    public DwgBitStreamReader2000(@NotNull PositionableInputStream inputStream, int skip) throws IOException {
        super(inputStream, skip);
    }

    /**
     * Wraps an already positioned bit stream for getPartialReader.
     */
    protected DwgBitStreamReader2000(@NotNull PositionableBitStream bitStream) {
        super(bitStream);
    }

    /**
     * Returns false for 2000 and every subclass that does not override it.
     */
    @Override
    public boolean isR13R14() {
        return false;
    }

    @Override
    public @NotNull IVector3D readBitExtrusion() throws IOException {
        // A set bit stands for the default extrusion along the z axis, otherwise three doubles follow.
        if (readBool()) {
            return IVector3D.Z_AXIS;
        }
        return readBitVector3D();
    }

    @Override
    public double readBitThickness() throws IOException {
        // A set bit stands for a thickness of 0.0, otherwise a bit double follows.
        return readBool() ? 0.0 : readBitDouble();
    }

    @Override
    public @NotNull DwgBitStreamReader getPartialReader(@NotNull DwgFilePosition startPosition, long bitLength) throws IOException {
        // Creates this class so partial readers decode extrusion and thickness in the 2000 form;
        // subclasses override it to keep their own.
        return new DwgBitStreamReader2000(bitStream.partial(startPosition.getBitPosition(), bitLength));
    }
}
