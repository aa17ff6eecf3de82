/*
 * Exposes a DwgFormatReader through the ObjectDataReader interface so that object decoders can
 * read fields without depending on the reader class. Each call is forwarded to the reader's
 * matching method. The only state added is baseOffset, which is passed along when references are
 * resolved.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

import de.torrino.ac.database.Colour;
import unnamed.ObjectResolver;
import unnamed.Point2;
import unnamed.Vec3;

/**
 * Adapter from {@link DwgFormatReader} to {@link ObjectDataReader}.
 */
public class StreamReaderAdapter implements ObjectDataReader {
    private final DwgFormatReader reader;
    private final long baseOffset;

    public StreamReaderAdapter(final DwgFormatReader reader, final long baseOffset) {
        this.reader = reader;
        this.baseOffset = baseOffset;
    }

    @Override
    public boolean hasRawCoordinates() {
        // Raw coordinates come from isR13OrR14, not from isR2010OrLater.
        return reader.isR13OrR14();
    }

    @Override
    public boolean isR2010OrLater() {
        return reader.isR2010OrLater();
    }

    @Override
    public long resolveReference(final ObjectResolver resolver) throws IOException {
        // References are resolved against the baseOffset given at construction and not against the
        // reader's current position.
        return reader.resolveReference(baseOffset, resolver);
    }

    @Override
    public boolean readBit() {
        return reader.readBit();
    }

    @Override
    public short readBitShort() {
        return reader.readShort();
    }

    @Override
    public int readBitLong() {
        // A bit long is read as a signed int.
        return reader.readSignedInt();
    }

    @Override
    public double readBitDouble() {
        return reader.readDouble();
    }

    @Override
    public double readRawDouble() {
        return reader.readRawDouble();
    }

    @Override
    public Vec3 readVector3D() {
        // readVector3D maps to readCoordinate, while readPoint3D maps to readPoint3d, which
        // returns a Point2.
        return reader.readCoordinate();
    }

    @Override
    public Point2 readPoint3D() {
        return reader.readPoint3d();
    }

    @Override
    public double readDoubleWithDefault(final double defaultValue) {
        return reader.readDefaultDouble(defaultValue);
    }

    @Override
    public Colour readColor() throws IOException {
        return reader.readColorValue();
    }

    @Override
    public String readString() throws IOException {
        return reader.readStringValue();
    }
}
