/*
 * Reads R2000 drawing data, where a default-valued field starts with one flag bit: a set flag
 * means the default (the unit z vector, or zero) and nothing more is read, a clear flag means the
 * full value follows in the stream.
 */
package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import unnamed.Vec3;

class DwgBitReaderR2000 extends DwgBitReaderBase
{

    public DwgBitReaderR2000(ByteSource source, int bitOff) throws IOException {
        super(source, bitOff);
    }

    @Override
    public boolean hasRawCoordinates() {
        return false;
    }

    protected DwgBitReaderR2000(BitStream source)
    {
        super(source);
    }

    @Override
    public Vec3 readVector3DDefault()
    {
        return this.readBitFlag() ? Vec3.UNIT_Z : this.readVector3D();
    }

    @Override
    public double readDoubleDefault()
    {
        return !this.readBitFlag() ? this.readBitDouble() : 0;
    }

    @Override
    public DwgBitReader openAt(BitPosition position, long length) throws EOFException
    {
        // The new reader works on a slice that starts at the position's raw bit offset and spans
        // the given length, and it is of this same R2000 kind.
        return new DwgBitReaderR2000(stream.slice(position.getRawBits(), length));
    }
      
}
