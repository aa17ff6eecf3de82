/*
 * Reads files that use the 2007 layout. The constructor first skips fixed header fields. It then
 * decodes the Reed-Solomon-interleaved metadata block at byte 0x80, and from its file header
 * builds two maps in a fixed order: first page id to file location, then section name to page
 * list. The section map's own page is found through the first map, which is why the order is
 * fixed. Each read method turns one named section into a byte array by zero-filling gap pages and
 * decoding, decompressing and copying the others. It then pushes a bit stream over that array onto
 * the shared reader, lets the shared reader parse it, and pops the stream in a finally block.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.SummaryInfo;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reader for DWG 2007 files.
 */
class DwgReader2007 implements DedicatedVersionReader {

    /**
     * Basic page offset in bytes
     */
    static final int BASIC_PAGE_OFFSET = 0x480;
    /**
     * Number of data bytes per interleaved block in system pages (the pages map and section map);
     * each block occupies 255 bytes in the file, and only the first 239 of a block's stride column
     * are copied.
     */
    static final int SYSTEM_REED_SOLOMON_BLOCK_LENGTH = 239;
    /**
     * Number of data bytes per block for data pages of sections whose encoding is 4.
     */
    static final int DATA_REED_SOLOMON_BLOCK_LENGTH = 251;

    @NotNull private final DwgReader dwgReader;
    /**
     * Keys are absolute page ids. This map is filled before sectionMap because readSectionPageMap
     * looks up the section map's page here.
     */
    private Map<Long, PageLocation> pagesMap;
    /**
     * Section name to DataSection; every read method looks up its section here through
     * getSectionReader.
     */
    private Map<String, DataSection> sectionMap;

    DwgReader2007(@NotNull DwgReader dwgReader) throws IOException {
        this.dwgReader = dwgReader;
        // The raw reads below consume fixed header fields in file order, so the shared reader must
        // stand exactly after the version string; most of the values read are discarded.
        assert dwgReader.getPosition().equals(DwgReader.AFTER_VERSION);
        // file info
        dwgReader.readRawLong(); // image seeker
        dwgReader.readRawChar(); // BYTE      [2]Last section page Id
        dwgReader.readRawChar(); // BYTE      [2]
        dwgReader.setCodePage(dwgReader.readDwgCodePage());  // BITSHORT   [2]DWG Code page
        dwgReader.skipBytes(3);

        // Six more raw long values are read and thrown away; MetaData seeks to an absolute
        // position, so only the order of these reads matters, not where they leave the stream.
        dwgReader.readRawLong();
        dwgReader.readRawLong();
        dwgReader.readRawLong();
        dwgReader.readRawLong();
        dwgReader.readRawLong();
        dwgReader.readRawLong();

        // MetaData must be read first because its FileHeader holds the offsets, sizes and
        // correction factors for both maps.
        dwgReader.startSection("MetaData");
        final MetaData metaData = new MetaData(dwgReader);
        dwgReader.endSection();

        dwgReader.startSection("PagesMap");
        pagesMap = readPagesMap(metaData.fileHeader);
        dwgReader.endSection();
        // This step must follow the pages map, because the section map's location comes from
        // pagesMap via sectionsMapId.
        dwgReader.startSection("SectionMap");
        sectionMap = readSectionPageMap(metaData.fileHeader);
        dwgReader.endSection();
    }

    @Override
    public void readObjects(@NotNull Collection<HandleLocation> locations) throws IOException {
        // Objects cannot be read without their section, so a missing section is an internal error
        // rather than an empty result.
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:AcDbObjects");
        if (sectionReader == null) {
            throw new AcInternalException("No OBJECTS section!");
        }

        // Pushing the section stream makes the shared reader's generic parsing read the decoded
        // section bytes instead of the file; the finally block pops it even on failure.
        dwgReader.pushStream(sectionReader);
        try {
            dwgReader.readObjects(locations);
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    @NotNull
    public Collection<HandleLocation> readObjectMap() throws IOException {
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:Handles");
        if (sectionReader == null) {
            throw new AcInternalException("No HANDLES section!");
        }

        dwgReader.pushStream(sectionReader);
        try {
            return dwgReader.readObjectMap();
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    public void readClasses() throws IOException {
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:Classes");
        if (sectionReader == null) {
            throw new AcInternalException("No CLASSES section!");
        }

        dwgReader.pushStream(sectionReader);
        try {
            dwgReader.readClasses();
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    public SummaryInfo readSummaryInfo() throws IOException {
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:SummaryInfo");
        if (sectionReader == null) {
            // Unlike the other sections, summary info is optional: a missing section only logs a
            // warning and the method returns null.
            Debug.warn("No SUMMARY INFO section!");
            return null;
        }

        dwgReader.pushStream(sectionReader);
        try {
            return dwgReader.readSummaryInfo();
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    public void readHeader() throws IOException {
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:Header");
        if (sectionReader == null) {
            throw new AcInternalException("No HEADER section!");
        }

        dwgReader.pushStream(sectionReader);
        try {
            // The header section must begin with the header start sentinel. Any other value means
            // the stream is misaligned, so parsing stops before the header is read.
            if (!dwgReader.readSentinel().equals(DwgUtility.HEADER_START)) {
                throw new IOException("Synchronization lost before header!");
            }

            dwgReader.readHeader();
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    @Nullable
    public BufferedImage readPreviewImage() throws IOException {
        final DwgBitStreamReader sectionReader = getSectionReader("AcDb:Preview");
        if (sectionReader == null) {
            throw new AcInternalException("No PREVIEW section!");
        }

        dwgReader.pushStream(sectionReader);
        try {
            return dwgReader.readPreview();
        } finally {
            dwgReader.popStream();
        }
    }

    @Override
    public void readDataStorage() throws IOException {
        // do nothing until now
    }

    /**
     * Returns null when the name is not in sectionMap. Otherwise it assembles the whole
     * uncompressed section in memory, with pages laid back to back in list order and offset
     * marking where the next page goes. Example: pages of uncompressed size 0x7400 and 0x100 fill
     * bytes 0..0x73FF and 0x7400..0x74FF of a 0x7500-byte buffer.
     */
    private DwgBitStreamReader getSectionReader(@NotNull String name) throws IOException {
        final DataSection dataSection = sectionMap.get(name);
        if (dataSection == null) {
            return null;
        }
        // uncompressedSize is the page total summed in DataSection; it has to fit an int to serve
        // as an array length.
        if (dataSection.uncompressedSize > Integer.MAX_VALUE) {
            throw new AcInternalException("Too large data!");
        }
        if (dataSection.uncompressedSize < 0) {
            throw new AcInternalException("Invalid data size!");
        }
        final byte[] buffer = new byte[(int) dataSection.uncompressedSize];
        int offset = 0;
        final Decompressor2007 decompressor = new Decompressor2007();
        for (Page page : dataSection.pages) {
            // A page that would run past the end of the buffer is rejected here, which protects
            // the fill and arraycopy below from corrupt size fields.
            if (page.uncompressedSize < 0 || page.uncompressedSize > buffer.length - offset) {
                throw new AcInternalException("Invalid size of page " + page.id + "!");
            }
            // Pages with compressed size 0, including the synthetic gap pages DataSection inserts,
            // have no file data and are never looked up in pagesMap.
            if (page.isZeroPage()) {
                // zero page
                Arrays.fill(buffer, offset, offset + (int) page.uncompressedSize, (byte) 0);
            } else {
                // The id is looked up by absolute value to match how readPagesMap keys its map.
                final PageLocation location = pagesMap.get(Math.abs(page.id));
                if (location == null) {
                    throw new AcInternalException("Location of page " + page.id + " is not defined!");
                }
                if (location.size < 0 || location.size > Integer.MAX_VALUE) {
                    throw new AcInternalException("Invalid size of page location " + location.id + "!");
                }
                // The upper bound keeps compressedSize plus the 7 bytes of padding below within
                // int range.
                if (page.compressedSize < 0 || page.compressedSize > Integer.MAX_VALUE - 7) {
                    throw new AcInternalException("Invalid compressed size of page " + page.id + "!");
                }
                // Offsets in the pages map count from BASIC_PAGE_OFFSET, so it is added to get the
                // absolute file position.
                dwgReader.setPosition(DwgFilePosition.fromBytes(location.offset + BASIC_PAGE_OFFSET));
                byte[] data = new byte[(int) location.size];
                dwgReader.readBytes(data);
                // Rounds compressedSize up to a multiple of 8; for example, 13 becomes 16 and 16
                // stays 16.
                final long paddedSize = ((page.compressedSize + 7) & (~7L));
                // requiredSize is the block count. Example: paddedSize 600 gives (600 + 250) / 251
                // = 3 blocks, so 753 bytes are de-interleaved with a stride of 3.
                if (dataSection.encoding == 4L) {
                    // encoded
                    final int requiredSize = (int) ((paddedSize + DATA_REED_SOLOMON_BLOCK_LENGTH - 1) / DATA_REED_SOLOMON_BLOCK_LENGTH);
                    byte[] decoded = new byte[requiredSize * DATA_REED_SOLOMON_BLOCK_LENGTH];
                    nonCorrectingReedSolomonDecode(data, decoded, requiredSize, DATA_REED_SOLOMON_BLOCK_LENGTH);
                    data = decoded;
                    dwgReader.dumpBytes("RS-decoded", data);
                }
                // Pages whose two sizes match are stored uncompressed. Otherwise the first
                // compressedSize bytes expand to exactly uncompressedSize bytes; for encoded pages
                // these are bytes of the decoded data.
                if (page.compressedSize != page.uncompressedSize) {
                    // compressed
                    final byte[] uncompressed = new byte[(int) page.uncompressedSize];
                    decompressor.decompress(data, 0, (int) page.compressedSize, uncompressed);
                    data = uncompressed;
                    dwgReader.dumpBytes("Uncompressed", data);
                }

                System.arraycopy(data, 0, buffer, offset, (int) page.uncompressedSize);
            }
            offset += page.uncompressedSize;
        }
        // The returned reader starts at position 0 of the assembled section buffer.
        return new DwgBitStreamReader2007(new ByteArrayPositionableInputStream(buffer), 0);
    }

    /**
     * De-interleaves without correcting errors. correctionFactor is the block count n and also the
     * stride: block i takes its bytes from input positions i, i+n, i+2n and so on, until
     * blockLength bytes (or whatever remains of the output) are copied. Blocks are written to the
     * output one after another. Example with n=3 and blockLength 239: output byte 0 comes from
     * input 0, byte 1 from input 3, and byte 239 from input 1.
     */
    private static void nonCorrectingReedSolomonDecode(@NotNull byte[] bytes, @NotNull byte[] buffer, int correctionFactor, int blockLength) {
        int bytePosition = 0;
        int startPosition = 0;
        int remainingSize = buffer.length;
        for (int i = 0; i < correctionFactor; i++) {
            int position = startPosition;
            if (startPosition < bytes.length) {
                final int size = Math.min(remainingSize, blockLength);
                remainingSize -= size;
                final int endPosition = bytePosition + size;
                while (bytePosition < endPosition) {
                    buffer[bytePosition++] = bytes[position];
                    position += correctionFactor;
                }
            }
            startPosition++;
        }
    }

    /**
     * Reads one system page: Reed-Solomon interleaved and compressed, starting at offset past
     * BASIC_PAGE_OFFSET, returning originalSize decompressed bytes. Example: compressedSize 300,
     * factor 3, blockSize 239 gives paddedTotal 304 * 3 = 912, blockCount (912 + 238) / 239 = 4,
     * and 255 * 4 = 1020 bytes read from the file.
     */
    private byte[] getSystemPageData(long offset, long compressedSize, long originalSize, long correctionFactor, int blockSize) throws IOException {
        final Decompressor2007 decompressor = new Decompressor2007();
        if (compressedSize < 0 || originalSize < 0 || originalSize > Integer.MAX_VALUE ||
            correctionFactor < 0 || correctionFactor > Integer.MAX_VALUE) {
            throw new AcInternalException("Invalid system page size!");
        }
        final long paddedTotal = ((compressedSize + 7) & 0xfffffff8L) * correctionFactor;
        // Both limits keep the int casts below exact. The second also rejects a positive
        // compressedSize combined with a zero correction factor, since paddedTotal is then 0.
        if (paddedTotal > Integer.MAX_VALUE || compressedSize > paddedTotal) {
            throw new AcInternalException("Invalid system page size!");
        }
        final int size = (int) paddedTotal;
        final int blockCount = (size + blockSize - 1) / blockSize;
        // Each block takes 255 file bytes, so the length read from the file must also fit an int.
        if (255L * blockCount > Integer.MAX_VALUE) {
            throw new AcInternalException("Invalid system page size!");
        }
        final byte[] encodedData = new byte[255 * blockCount];
        dwgReader.setPosition(DwgFilePosition.fromBytes(BASIC_PAGE_OFFSET + offset));
        dwgReader.readBytes(encodedData, 0, encodedData.length);

        final byte[] buffer = new byte[size];
        // The buffer holds all blockCount * blockSize decoded bytes only when size fills them.
        // Only the first compressedSize bytes are passed to the decompressor.
        nonCorrectingReedSolomonDecode(encodedData, buffer, blockCount, blockSize);
        final byte[] uncompressed = new byte[(int) originalSize];
        decompressor.decompress(buffer, 0, (int) compressedSize, uncompressed);
        return uncompressed;
    }

    /**
     * The decoded map is a run of 16-byte records, each a little-endian size followed by an id.
     * Pages lie back to back, so each location's offset is the running sum of the sizes before it;
     * for example, sizes 0x400 and 0x7400 give offsets 0 and 0x400. If two records share an
     * absolute id, the later one replaces the earlier in the map.
     */
    private Map<Long, PageLocation> readPagesMap(@NotNull FileHeader fileHeader) throws IOException {
        final byte[] bytes = getSystemPageData(fileHeader.pagesMapOffset,
            fileHeader.pagesMapSizeCompressed,
            fileHeader.pagesMapSizeUncompressed,
            fileHeader.pagesMapCorrectionFactor, SYSTEM_REED_SOLOMON_BLOCK_LENGTH);

        final LongBuffer longBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
        // Integer division drops any trailing partial record.
        final int mapSize = bytes.length / PageLocation.SIZE;
        @SuppressWarnings("MagicNumber")
        final Map<Long, PageLocation> map = new HashMap<>(mapSize);
        long offset = 0L;
        for (int i = 0; i < mapSize; i++) {
            final long size = longBuffer.get();
            final long id = longBuffer.get();
            final PageLocation pageLocation = new PageLocation(id, size, offset);
            map.put(Math.abs(id), pageLocation);
            offset += size;
        }

        if (dwgReader.isLogging()) {
            dwgReader.log("// Pages Map");
            for (PageLocation pageLocation : map.values()) {
                dwgReader.log("// " + pageLocation);
            }
        }

        return map;
    }

    private Map<String, DataSection> readSectionPageMap(@NotNull FileHeader fileHeader) throws IOException {
        // Only the offset is taken from this location; the compressed and uncompressed sizes and
        // the correction factor come from the file header.
        final PageLocation sectionMapLocation = pagesMap.get(fileHeader.sectionsMapId);
        if (sectionMapLocation == null) {
            throw new AcInternalException("No location for id " + fileHeader.sectionsMapId);
        }

        final byte[] bytes = getSystemPageData(sectionMapLocation.offset,
            fileHeader.sectionsMapSizeCompressed,
            fileHeader.sectionsMapSizeUncompressed,
                fileHeader.sectionsMapCorrectionFactor,
            SYSTEM_REED_SOLOMON_BLOCK_LENGTH);

        // TODO: What is this 0x40?!?
        @SuppressWarnings("MagicNumber")
        final Map<String, DataSection> map = new HashMap<>();
        final DwgBitStreamReader reader = new DwgBitStreamReader2007(new ByteArrayPositionableInputStream(bytes), 0);
        // Sections are parsed one after another until fewer than 0x40 bytes remain. A section with
        // an empty name is logged and not stored, but DataSection has already consumed its bytes,
        // so the loop still advances.
        while (reader.getPosition().getBytePosition() < (bytes.length - 0x40)) {
            DataSection dataSection = new DataSection(reader);
            if (dataSection.name.isEmpty()) {
                Debug.error("Empty section name!");
                continue;
            }
            map.put(dataSection.name, dataSection);
        }

        if (dwgReader.isLogging()) {
            dwgReader.log("// Section Page Map");
            for (DataSection section : map.values()) {
                dwgReader.log("// " + section);
            }
        }

        return map;
    }

    /**
     * Fixed metadata block at absolute byte 0x80. Its 1024 file bytes are de-interleaved as 3
     * blocks of 239, giving 717 bytes, and the fields below are read raw from those. The
     * compressed payload at offset 0x20 expands to 0x110 bytes, exactly the 34 little-endian longs
     * that FileHeader reads.
     */
    private static class MetaData {
        final long crc;
        final long unknownKey;
        final long compressedDataCRC;
        final int compressedDataLength;
        final int length;
        final FileHeader fileHeader;

        MetaData(@NotNull DwgReader dwgReader) throws IOException {
            dwgReader.setPosition(DwgFilePosition.fromBytes(0x80));

            // 1024 Reed-Solomon encoded bytes: 3 interleaved blocks with 239 data bytes each
            final byte[] buffer = new byte[1024];
            final byte[] reedSolomonDecoded = new byte[717];
            dwgReader.readBytes(buffer);
            nonCorrectingReedSolomonDecode(buffer, reedSolomonDecoded, 3, 239);
            final DwgBitStreamReader2007 reader = new DwgBitStreamReader2007(new ByteArrayPositionableInputStream(reedSolomonDecoded), 0);
            crc = reader.readRawLongLong();
            unknownKey = reader.readRawLongLong();
            compressedDataCRC = reader.readRawLongLong();
            compressedDataLength = reader.readRawLong();
            length = reader.readRawLong();
            final byte[] uncompressed = new byte[0x110];
            final Decompressor2007 decompressor2007 = new Decompressor2007();
            decompressor2007.decompress(reedSolomonDecoded, 0x20, compressedDataLength, uncompressed);
            fileHeader = new FileHeader(uncompressed);
        }
    }

    /**
     * One page of a section. The reading constructor takes seven raw long-long values from the
     * section map. The second constructor builds a synthetic gap page whose two sizes equal the
     * gap length, with compressedSize 0 so that isZeroPage is true.
     */
    private static class Page {
        final long dataOffset;
        final long size;
        final long id;
        final long uncompressedSize;
        final long compressedSize;
        final long checkSum;
        final long crc;

        Page(@NotNull DwgBitStreamReader reader) throws IOException {
            this.dataOffset = reader.readRawLongLong(); // Data section start offset
            this.size = reader.readRawLongLong();
            this.id = reader.readRawLongLong(); // Page Id
            this.uncompressedSize = reader.readRawLongLong(); // Uncompressed size
            this.compressedSize = reader.readRawLongLong(); // Compressed size, 0 for zero pages
            this.checkSum = reader.readRawLongLong(); // checksum
            this.crc = reader.readRawLongLong();
        }

        Page(long id, long dataOffset, long size) {
            this.dataOffset = dataOffset;
            this.uncompressedSize = size;
            this.size = size;
            this.id = id;
            this.compressedSize = 0;
            this.checkSum = 0;
            this.crc = 0;
        }

        /**
         * getSectionReader fills a zero page's range with zeros instead of reading the file.
         */
        public boolean isZeroPage() {
            return compressedSize == 0L;
        }

        @Override
        public String toString() {
            return "Page{" +
                "dataOffset=" + dataOffset +
                ", size=" + size +
                ", id=" + id +
                ", uncompressedSize=" + uncompressedSize +
                ", compressedSize=" + compressedSize +
                ", checkSum=" + checkSum +
                ", crc=" + crc +
                '}';
        }
    }

    private static class DataSection {
        final long dataSize;
        final long maxSize;
        final long encryption;
        final long hashCode;
        final long unknown;
        final long encoding;
        final String name; // UTF-16LE
        final List<Page> pages;
        final long uncompressedSize; // sum of all page sizes, including gaps filled by zero pages

        /**
         * Reads the fixed-order header of one section, then its UTF-16LE name, then pageCount page
         * records, inserting zero pages wherever the data offsets leave gaps.
         */
        DataSection(@NotNull DwgBitStreamReader reader) throws IOException {
            this.dataSize = reader.readRawLongLong();
            this.maxSize = reader.readRawLongLong();
            this.encryption = reader.readRawLongLong();
            this.hashCode = reader.readRawLongLong();
            // nameLength counts bytes, including the two-byte terminating 0 that is dropped when
            // the string is built.
            final int nameLength = (int) (reader.readRawLongLong());
            this.unknown = reader.readRawLongLong();
            this.encoding = reader.readRawLongLong();
            final int pageCount = (int) (reader.readRawLongLong());
            if (nameLength > 0) {
                final byte[] nameBytes = new byte[nameLength];
                reader.readBytes(nameBytes, 0, nameBytes.length);
                // skip the terminating 0 character
                this.name = new String(nameBytes, 0, nameBytes.length - 2, "UTF-16LE");
            } else {
                this.name = "";
            }
            // Gap pages get ids -1, -2 and so on, in order. Because their compressedSize is 0,
            // these ids are never looked up in pagesMap.
            long zeroBlockId = -1;
            long uncompressedSize = 0;
            this.pages = new ArrayList<>(pageCount);
            for (int i = 0; i < pageCount; i++) {
                Page page = new Page(reader);
                // Example: a page at offset 0 of size 0x7400 followed by one at offset 0xE800
                // yields a zero page of size 0x7400 at 0x7400 between them, and the running total
                // jumps to 0xE800 before the second page's size is added.
                if (page.dataOffset > uncompressedSize) {
                    // fill the gap with a zero page
                    this.pages.add(new Page(zeroBlockId--, uncompressedSize, page.dataOffset - uncompressedSize));
                    uncompressedSize = page.dataOffset;
                }
                this.pages.add(page);
                uncompressedSize += page.uncompressedSize;
            }

            this.uncompressedSize = uncompressedSize;
        }

        @Override
        public String toString() {
            return "DataSection{" +
                "name='" + name + '\'' +
                ", dataSize=" + dataSize +
                ", maxSize=" + maxSize +
                ", encryption=" + encryption +
                ", hashCode=" + hashCode +
                ", unknown=" + unknown +
                ", encoding=" + encoding +
                ", # pages=" + pages.size() +
                ", uncompressedSize=" + uncompressedSize +
                '}';
        }
    }

    private static class FileHeader {
        final long headerSize;
        final long fileSize;
        final long pagesMapCrcCompressed;
        final long pagesMapCorrectionFactor;
        final long pagesMapCrcSeed;
        final long pagesMap2Offset;
        final long pagesMap2Id;
        final long pagesMapOffset;
        final long pagesMapId;
        final long header2Offset;
        final long pagesMapSizeCompressed;
        final long pagesMapSizeUncompressed;
        final long pagesAmount;
        final long pagesMaxId;
        final long unknown1;
        final long unknown2;
        final long pagesMapCrcUncompressed;
        final long unknown3;
        final long unknown4;
        final long unknown5;
        final long sectionsAmount;
        final long sectionsMapCrcUncompressed;
        final long sectionsMapSizeCompressed;
        final long sectionsMap2Id;
        final long sectionsMapId;
        final long sectionsMapSizeUncompressed;
        final long sectionsMapCrcCompressed;
        final long sectionsMapCorrectionFactor;
        final long sectionsMapCrcSeed;
        final long streamVersion;
        final long crcSeed;
        final long crcSeedEncoded;
        final long randomSeed;
        final long headerCrc64;

        /**
         * Reads consecutive little-endian 64-bit values in this fixed order; a buffer shorter than
         * 34 longs makes LongBuffer.get throw BufferUnderflowException.
         */
        FileHeader(byte[] decompressed) throws IOException {
            LongBuffer buffer = ByteBuffer.wrap(decompressed).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();
            this.headerSize = buffer.get();
            this.fileSize = buffer.get();
            this.pagesMapCrcCompressed = buffer.get();
            this.pagesMapCorrectionFactor = buffer.get();
            this.pagesMapCrcSeed = buffer.get();
            this.pagesMap2Offset = buffer.get();
            this.pagesMap2Id = buffer.get();
            this.pagesMapOffset = buffer.get();
            this.pagesMapId = buffer.get();
            this.header2Offset = buffer.get();
            this.pagesMapSizeCompressed = buffer.get();
            this.pagesMapSizeUncompressed = buffer.get();
            this.pagesAmount = buffer.get();
            this.pagesMaxId = buffer.get();
            this.unknown1 = buffer.get();
            this.unknown2 = buffer.get();
            this.pagesMapCrcUncompressed = buffer.get();
            this.unknown3 = buffer.get();
            this.unknown4 = buffer.get();
            this.unknown5 = buffer.get();
            this.sectionsAmount = buffer.get();
            this.sectionsMapCrcUncompressed = buffer.get();
            this.sectionsMapSizeCompressed = buffer.get();
            this.sectionsMap2Id = buffer.get();
            this.sectionsMapId = buffer.get();
            this.sectionsMapSizeUncompressed = buffer.get();
            this.sectionsMapCrcCompressed = buffer.get();
            this.sectionsMapCorrectionFactor = buffer.get();
            this.sectionsMapCrcSeed = buffer.get();
            this.streamVersion = buffer.get();
            this.crcSeed = buffer.get();
            this.crcSeedEncoded = buffer.get();
            this.randomSeed = buffer.get();
            this.headerCrc64 = buffer.get();
        }
    }

    private static class PageLocation {
        /**
         * Byte length of one pages map record, made up of two 64-bit values: size, then id.
         */
        public static final int SIZE = 16;

        final long id;
        final long size;
        final long offset;

        /**
         * offset is relative to BASIC_PAGE_OFFSET; readPagesMap computes it as the running total
         * of earlier page sizes.
         */
        public PageLocation(long id, long size, long offset) {
            this.id = id;
            this.size = size;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "PageLocation{" +
                "id=" + id +
                ", size=" + size +
                ", offset=" + offset +
                '}';
        }
    }

}
