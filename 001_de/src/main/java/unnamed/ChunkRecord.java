package unnamed;

import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;

import java.io.EOFException;

/**
 * Position and size information of a data chunk in a DWG stream.
 */
public class ChunkRecord {
    public final short           type;
    public final BitPosition dataStart, headerPos, endPos;
    public       BitPosition resolvedPos;
    public final long            size;
    public final int             padding;

    private boolean loaded;
    private DbObjectBase value;
    private       long          bitSize;

    ChunkRecord(short type, BitPosition dataStart, BitPosition headerPos, BitPosition endPos, long size, int padding) {
        this.type = type;
        this.dataStart = dataStart;
        this.headerPos = headerPos;
        this.endPos = endPos;
        this.size = size;
        this.padding = padding;
    }

    public BitPosition getDataEnd() {
        // Data end is the header position plus size bytes, e.g. size 4 is 32 bits on.
        return this.headerPos.plusBits(8 * this.size).alignToByte();
    }

    public void readData(DwgFormatReader stream) throws EOFException {
        // Before R2010 nothing is read here (the object header sets the streams up later), and
        // resolvedPos stays unset.
        if (!stream.isR2010OrLater()) return;
        // The read stops before the padding bits, e.g. size 3 and padding 2 read 22 bits; the
        // handle stream is then set up over the padding bits.
        BitPosition end = this.headerPos.plusBits((this.size << 3) - this.padding);
        this.resolvedPos = stream.readChunk(this.headerPos, (int) (end.getRawBits() - this.headerPos.getRawBits()));
        stream.seekHandle(end, this.padding);
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public DbObjectBase getValue() {
        return this.value;
    }

    public void setValue(DbObjectBase value) {
        this.value = value;
    }

    public BitPosition getEndPosition() {
        return this.headerPos.plusBytes(this.size);
    }

    void setBitSize(long handle) {
        this.bitSize = handle;
    }

    public long getBitSize() {
        return this.bitSize;
    }

    void setResolvedPos(BitPosition resolvedPos) {
        this.resolvedPos = resolvedPos;
    }

    public BitPosition getResolvedPos() {
        // Throws until readData or setResolvedPos has given the position.
        if (this.resolvedPos == null) throw new InternalError("Called too early!");
        return this.resolvedPos;
    }
}
