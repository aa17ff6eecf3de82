package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * A compound file header containing basic metadata about the file as well
 * as the locations of key pieces of data.  In decoding the header, metadata
 * is extracted but no parsing of table contents is performed.
 */
class CompoundFileHeader {
    /**
     * The fixed OLE magic header all OLE files start with.
     */
    private static final byte[] signature = new byte[]{
            ((byte) 0xd0), ((byte) 0xcf), ((byte) 0x11), ((byte) 0xe0),
            ((byte) 0xa1), ((byte) 0xb1), ((byte) 0x1a), ((byte) 0xe1)
    };

    /**
     * The class ID for the compound file.
     */
    final UUID classId;

    /**
     * The minor version of the file.
     */
    final short minorVersion;

    /**
     * The major version of the file.
     */
    final short majorVersion;

    /**
     * The byte order indicator for the file.
     */
    final short byteOrder;

    /**
     * The sector size in bytes is {@code 1 << sectorShift}.
     */
    final short sectorShift;

    /**
     * The mini sector size in bytes is {@code 1 << miniSectorShift}.
     */
    final short miniSectorShift;

    /**
     * The number of sectors used by the directory chain.
     */
    final int directorySectorCount;

    /**
     * The number of sectors used by the FAT chain.
     */
    final int fatSectorCount;

    /**
     * Indicates the starting sector of the directory chain.
     */
    final int directoryStart;

    /**
     * The smallest stream size value for normal streams.  All streams with
     * sizes below this limit are stored in the mini stream instead of
     * regular sectors.
     */
    final int miniStreamCutoff;

    /**
     * Indicates the starting sector of the mini FAT chain.
     */
    final int miniFatStart;

    /**
     * The number of sectors used by the mini FAT chain.
     */
    final int miniFatSectorCount;

    /**
     * Indicates the starting sector of the DIFAT chain.
     */
    final int difatStart;

    /**
     * The number of sectors used by the DIFAT chain.
     */
    final int difatSectorCount;

    /**
     * The first 109 entries of the DIFAT, stored in the header.
     */
    final int[] difat = new int[109];

    /**
     * Constructs a new parser for decoding the header of an OLE compound file.
     *
     * @param header the header of the compound file
     * @throws IOException if an unrecoverable error is encountered
     */
    public CompoundFileHeader(ByteBuffer header) throws IOException {
        // check magic prefix
        byte[] prefix = new byte[signature.length];
        // The signature is read from the buffer's current position, which must be the file start.
        header.get(prefix);
        // Any mismatch rejects the input before other fields are trusted.
        if (!Arrays.equals(prefix, signature)) {
            throw new IOException("Invalid magic header prefix!");
        }

        // n.b. fields are listed in the file in exactly the order here
        classId = CompoundUtils.readUuid(header);
        minorVersion = header.getShort();
        majorVersion = header.getShort();
        byteOrder = header.getShort();
        // sectorShift is used directly as a shift amount; it is not range-checked here.
        sectorShift = header.getShort();
        miniSectorShift = header.getShort();
        // The short and the int together skip the 6 reserved bytes.
        header.getShort(); // 6 bytes reserved
        header.getInt();
        // Counts and start sectors are kept as read, with no validation.
        directorySectorCount = header.getInt();
        fatSectorCount = header.getInt();
        directoryStart = header.getInt();
        header.getInt(); // transaction signature
        // Streams smaller than this come from the mini stream; equal or larger use the FAT.
        miniStreamCutoff = header.getInt();
        miniFatStart = header.getInt();
        miniFatSectorCount = header.getInt();
        difatStart = header.getInt();
        difatSectorCount = header.getInt();
        // Fills all 109 header DIFAT slots, ending the fixed header fields.
        for (int index = 0; index < difat.length; index++) {
            difat[index] = header.getInt();
        }
    }
}
