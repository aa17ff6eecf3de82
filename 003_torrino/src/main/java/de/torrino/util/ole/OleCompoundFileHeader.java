/*
 * Reads the header at the start of a compound file from a ByteBuffer positioned at its start,
 * using whatever byte order the caller set; OleCompoundFile passes a little-endian slice. The
 * constructor rejects input whose leading bytes differ from MAGIC, then reads every field in
 * sequence, each read advancing the buffer's position. The getters return the stored values, and
 * getFatSectors returns a copy.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Compound file header information.
 *
 **/
class OleCompoundFileHeader
{
    static final int HEADER_SIZE = 512;

    private final static byte[] MAGIC = new byte[]{
            (byte) 0xd0, (byte) 0xcf, (byte) 0x11, (byte) 0xe0,
            (byte) 0xa1, (byte) 0xb1, (byte) 0x1a, (byte) 0xe1,
    };

    final UUID classId;
    final short minorVersion;
    final short dllVersion;
    final short byteOrder;
    /**
     * Holds an exponent, not a byte count: OleCompoundFile computes the sector size as 1 <<
     * sectorShift, so a value of 9 gives 512-byte sectors.
     */
    final short sectorShift;
    final short miniSectorShift;
    final int fatSectorCount;
    final int dirStartSector;
    final int signature;
    /**
     * Stream sizes at or above this value are read through regular sectors and the FAT, and
     * smaller ones through the mini stream and mini FAT.
     */
    final int miniSectorCutoff;
    final int miniStartSector;
    final int miniSectorCount;
    final int difStartSector;
    final int difSectorCount;
    /**
     * The constructor always fills all 109 slots, so the buffer must hold them or getInt throws
     * BufferUnderflowException.
     */
    final int[] fatSectors = new int[109];

    public OleCompoundFileHeader(@NotNull ByteBuffer buffer) throws IOException
    {
        final byte[] magic = new byte[MAGIC.length];
        // Fewer than MAGIC.length remaining bytes make this get throw BufferUnderflowException
        // before the comparison runs.
        buffer.get(magic);
        if (!Arrays.equals(magic, MAGIC))
        {
            throw new IOException("Invalid magic header prefix!");
        }
        classId = OleUtil.readUUID(buffer);
        minorVersion = buffer.getShort();
        dllVersion = buffer.getShort();
        byteOrder = buffer.getShort();
        sectorShift = buffer.getShort();
        miniSectorShift = buffer.getShort();

        // reserved
        buffer.getShort();
        // reserved
        buffer.getInt();
        // reserved
        buffer.getInt();
        // Field order here must match the on-disk layout, since each getInt reads at the current
        // position and advances it by four.
        fatSectorCount = buffer.getInt();
        dirStartSector = buffer.getInt();
        signature = buffer.getInt();
        miniSectorCutoff = buffer.getInt();
        miniStartSector = buffer.getInt();
        miniSectorCount = buffer.getInt();
        difStartSector = buffer.getInt();
        difSectorCount = buffer.getInt();

        for (int i = 0; i < fatSectors.length; i++)
        {
            fatSectors[i] = buffer.getInt();
        }
    }

    public UUID getClassId()
    {
        return classId;
    }

    public short getMinorVersion()
    {
        return minorVersion;
    }

    public short getDllVersion()
    {
        return dllVersion;
    }

    public short getByteOrder()
    {
        return byteOrder;
    }

    public short getSectorShift()
    {
        return sectorShift;
    }

    public short getMiniSectorShift()
    {
        return miniSectorShift;
    }

    public int getFatSectorCount()
    {
        return fatSectorCount;
    }

    public int getDirStartSector()
    {
        return dirStartSector;
    }

    public int getSignature()
    {
        return signature;
    }

    public int getMiniSectorCutoff()
    {
        return miniSectorCutoff;
    }

    public int getMiniStartSector()
    {
        return miniStartSector;
    }

    public int getMiniSectorCount()
    {
        return miniSectorCount;
    }

    public int getDifStartSector()
    {
        return difStartSector;
    }

    public int getDifSectorCount()
    {
        return difSectorCount;
    }

    public int[] getFatSectors()
    {
        // Returning a clone keeps callers from changing the header's own array.
        return fatSectors.clone();
    }
}
