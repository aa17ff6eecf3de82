package de.torrino.ac.io.dwg;

import java.io.IOException;

import de.torrino.ac.database.Colour;
import unnamed.ObjectResolver;
import unnamed.Point3;
import unnamed.Vector3;

/**
 * Adapter from {@link DwgReader2} to {@link DwgReader3}.
 */
public class StreamReaderAdapter implements DwgReader3 {
    private final DwgReader2 reader;
    private final long baseOffset;

    /**
     * Every read advances the wrapped reader, because the adapter holds no position of its own.
     */
    public StreamReaderAdapter(final DwgReader2 reader, final long baseOffset) {
        this.reader = reader;
        this.baseOffset = baseOffset;
    }

    @Override
    public boolean hasRawCoordinates() {
        // Raw coordinates come from isFlagG, not from flag K.
        return reader.isFlagG();
    }

    @Override
    public boolean hasFlagK() {
        return reader.hasFlagK();
    }

    @Override
    public long resolveReference(final ObjectResolver resolver) throws IOException {
        // The base offset is applied to every reference resolved through this adapter.
        return reader.resolveReference(baseOffset, resolver);
    }

    @Override
    public boolean readBit() {
        return reader.readBit();
    }

    @Override
    public short readShort() {
        return reader.readShort();
    }

    @Override
    public int readSignedInt() {
        return reader.readSignedInt();
    }

    @Override
    public double readDouble() {
        return reader.readDouble();
    }

    @Override
    public double readRawDouble() {
        return reader.readRawDouble();
    }

    @Override
    public Vector3 readCoordinate() {
        return reader.readCoordinate();
    }

    @Override
    public Point3 readPoint3d() {
        return reader.readPoint3d();
    }

    @Override
    public double readDefaultDouble(final double defaultValue) {
        return reader.readDefaultDouble(defaultValue);
    }

    @Override
    public Colour readColorValue() throws IOException {
        return reader.readColorValue();
    }

    @Override
    public String readStringValue() throws IOException {
        return reader.readStringValue();
    }
}
