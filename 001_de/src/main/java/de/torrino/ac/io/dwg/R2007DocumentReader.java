/*
 * Reads a DWG file stored as compressed pages. The constructor reads the fixed header fields, then
 * the page map and the section map. Each interface method later rebuilds one named section in
 * memory and hands it to DwgFormatReader. Page map entries give each page's file offset, and
 * section descriptors list in order which pages form a section. readSection joins those pages,
 * undoing striping and compression as needed; the result is pushed as the reader's current stream
 * around one DwgFormatReader call and popped in finally. Offsets from the maps are counted from
 * byte 1152 of the file.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class R2007DocumentReader implements DwgDocument {
    private final DwgFormatReader file;
    private Map<Long, R2007PageEntry> pages;
    private Map<String, DataSection> sections;

    R2007DocumentReader(final DwgFormatReader reader) throws IOException {
        this.file = reader;

        // Parsing depends on starting at the stream's start position, and the assert checks this
        // only when assertions are enabled.
        assert reader.getStreamPosition().equals(DwgFormatReader.startPosition);

        // header values which are read but not evaluated
        reader.readUnsignedInt();
        reader.readChar();
        reader.readChar();

        // The code page is applied to the reader at once, before the section parsing below.
        reader.setCodePage(reader.readCodePage());

        reader.skipBytes(3);
        reader.readUnsignedInt();
        reader.readUnsignedInt();
        reader.readUnsignedInt();
        reader.readUnsignedInt();
        reader.readUnsignedInt();
        reader.readUnsignedInt();

        // MetaData, PagesMap and SectionMap must be read in this order, because readSectionMap
        // looks up its page in the pages field that readPagesMap fills.
        reader.expectSection("MetaData");

        final DwgHeaderBlock headerBlock = new DwgHeaderBlock(reader);

        reader.endSection();
        reader.expectSection("PagesMap");

        pages = readPagesMap(headerBlock.header);

        reader.endSection();
        reader.expectSection("SectionMap");

        sections = readSectionMap(headerBlock.header);

        reader.endSection();
    }

    @Override
    public void setObjects(final Collection<HandleLocation> locations) throws IOException {
        // Every section accessor follows this pattern: decode the section, push it as the current
        // stream, read, and pop in finally so a failed read does not leave the reader on the
        // section buffer.
        final DwgBitReader r = readSection("AcDb:AcDbObjects");
        if (r == null) {
            throw new CadRuntimeException("No OBJECTS section!");
        } else {
            file.pushStream(r);
            try {
                file.readObjects(locations);
            } finally {
                file.popStream();
            }
        }
    }

    @Override
    public Collection<HandleLocation> getObjects() throws IOException {
        final DwgBitReader r = readSection("AcDb:Handles");
        if (r == null) {
            throw new CadRuntimeException("No HANDLES section!");
        } else {
            file.pushStream(r);
            try {
                return file.readHandleMap();
            } finally {
                file.popStream();
            }
        }
    }

    /**
     * Reads the CLASSES section.
     *
     * @throws IOException on exceptions during reading
     */
    @Override
    public void close() throws IOException {
        final DwgBitReader r = readSection("AcDb:Classes");
        if (r == null) {
            throw new CadRuntimeException("No CLASSES section!");
        } else {
            file.pushStream(r);
            try {
                file.readClasses();
            } finally {
                file.popStream();
            }
        }
    }

    /**
     * Reads the SUMMARY INFO section, if there is one.
     *
     * @throws IOException on exceptions during reading
     */
    @Override
    public void write() throws IOException {
        final DwgBitReader r = readSection("AcDb:SummaryInfo");
        if (r == null) {
            // Unlike the other sections, a missing SummaryInfo is only logged and reading goes on.
            Debug.warn("No SUMMARY INFO section!");
        } else {
            file.pushStream(r);
            try {
                file.readSummaryInfo();
            } finally {
                file.popStream();
            }
        }
    }

    @Override
    public void read() throws IOException {
        final DwgBitReader r = readSection("AcDb:Header");
        if (r == null) {
            throw new CadRuntimeException("No HEADER section!");
        } else {
            file.pushStream(r);
            try {
                // The section must start with the header sentinel; any other bytes mean the data
                // is out of step, so reading stops.
                if (!file.readSentinel().equals(BitFormat.sentinelHeader)) {
                    throw new IOException("Synchronization lost before header!");
                }

                file.readHeader();
            } finally {
                file.popStream();
            }
        }
    }

    @Override
    public BufferedImage getThumbnail() throws IOException {
        final DwgBitReader r = readSection("AcDb:Preview");
        if (r == null) {
            throw new CadRuntimeException("No PREVIEW section!");
        } else {
            file.pushStream(r);
            try {
                return file.readPreview();
            } finally {
                file.popStream();
            }
        }
    }

    @Override
    public void flush() {
    }

    /**
     * Returns null for a name absent from the map. Sizes outside 0..Integer.MAX_VALUE are rejected
     * because the whole section is built in one byte array.
     */
    private DwgBitReader readSection(final String section) throws IOException {
        final DataSection dataSection = sections.get(section);
        if (dataSection == null) {
            return null;
        } else if (dataSection.uncompressedSize > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Too large data!");
        } else if (dataSection.uncompressedSize < 0) {
            throw new CadRuntimeException("Invalid data size!");
        } else {
            final byte[] finalData = new byte[(int)dataSection.uncompressedSize];
            int destinationOffset = 0;
            final R2007Decompressor decompressor = new R2007Decompressor();
            // Pages are placed back to back in list order, so destinationOffset after each page
            // equals the sum of the uncompressed sizes before it.
            for (PageInfo pi : dataSection.pages) {
                // Rejects any page that would run past the section buffer, such as a 100-byte page
                // when only 60 bytes remain.
                if (pi.uncompressedSize < 0 || pi.uncompressedSize > finalData.length - destinationOffset) {
                    throw new CadRuntimeException("Page "+pi.id+" does not fit into section "+section+"!");
                }
                if (pi.isUncompressed()) {
                    // Such pages read nothing from the file; their range is set to zeros.
                    Arrays.fill(finalData, destinationOffset, destinationOffset+(int)pi.uncompressedSize, (byte)0);
                } else {
                    // Page map keys are absolute ids, so the id is looked up by its absolute
                    // value.
                    final R2007PageEntry entry = pages.get(Math.abs(pi.id));
                    if (entry == null) {
                        throw new CadRuntimeException("Location of page "+pi.id+" is not defined!");
                    } else {
                        if (entry.size < 0 || entry.size > Integer.MAX_VALUE) {
                            throw new CadRuntimeException("Invalid size of page "+pi.id+"!");
                        }
                        if (pi.compressedSize < 0 || pi.compressedSize > entry.size) {
                            throw new CadRuntimeException("Invalid compressed size of page "+pi.id+"!");
                        }
                        // Seeks to the page's start, which is stored relative to byte 1152, and
                        // reads the full size from the page map even when the compressed size is
                        // smaller.
                        file.seekTo(BitPosition.ofByte(entry.offset + 1152L));

                        // Read the data
                        byte[] pageData = new byte[(int)entry.size];
                        file.readFully(pageData);

                        // Compressed size padded to the next multiple of 8
                        final long maxIndex = (pi.compressedSize + 7) & ~7L;

                        // Apply deinterleaving, if necessary
                        if (dataSection.encoding == 4) {
                            // Number of stripes
                            final long stripeCount = (maxIndex + 251 - 1) / 251;
                            // With encoding 4 the padded size is split into stripes of 251 bytes.
                            // For example, compressedSize 13 pads to 16, giving one stripe and a
                            // 251-byte buffer. The check keeps stripes * 251 within an int.
                            if (stripeCount * 251 > Integer.MAX_VALUE) {
                                throw new CadRuntimeException("Too large data in page "+pi.id+"!");
                            }
                            final int stripes = (int)stripeCount;
                            // Size of deinterleaved data
                            byte[] data = new byte[stripes * 251];
                            // make the data contiguous, by copying the stripes
                            deinterleave(pageData, data, stripes, 251);
                            // Now, pageData is deinterleaved data
                            pageData = data;

                            file.debugBytes("RS-decoded", data);
                        }

                        // ... and decompress the deinterleaved data.
                        if (pi.compressedSize != pi.uncompressedSize) {
                            // Decompress pageData into uncompressedData
                            final byte[] uncompressedData = new byte[(int)pi.uncompressedSize];
                            // Decompression runs only when the two sizes differ; equal sizes mean
                            // the page bytes are copied as they are.
                            decompressor.decompress(pageData, 0, (int) pi.compressedSize, uncompressedData);

                            file.debugBytes("Uncompressed", uncompressedData);

                            pageData = uncompressedData;
                        }

                        // Protects the copy below when no decompression took place and the page
                        // holds fewer bytes than the descriptor claims.
                        if (pageData.length < pi.uncompressedSize) {
                            throw new CadRuntimeException("Page "+pi.id+" is too short!");
                        }
                        System.arraycopy(pageData, 0, finalData, destinationOffset, (int)pi.uncompressedSize);
                    }
                }

                destinationOffset += pi.uncompressedSize;
            }

            return new DwgBitReaderUnicode(new ByteArraySource(finalData), 0);
        }
    }

    /**
     * controlled is the room left in target, so the final stripe is cut short, and source indices
     * past the end yield 0. For example, with 2 stripes of 239 bytes and a 312-byte target, stripe
     * 0 takes 239 even-indexed bytes and stripe 1 takes 73 odd-indexed ones.
     */
    static void deinterleave(final byte[] source, final byte[] target, final int numStripes, final int stripeSize) {
        // Stripe n starts at source[n] and takes every numStripes-th byte,
        // the stripes are written one after another into target.
        int targetPosition = 0;
        int sourcePosition = 0;
        int controlled = target.length;
        for (int n = 0; n < numStripes; n++, sourcePosition++) {
            int m = sourcePosition;
            // Once a stripe's start lies past the source, that stripe and every later one are
            // skipped, and their target bytes are left unchanged.
            if (m < source.length) {
                final int concludeAt = Math.min(controlled, stripeSize) + targetPosition;
                controlled -= concludeAt - targetPosition;
                while (targetPosition < concludeAt) {
                    target[targetPosition++] = m < source.length ? source[m] : 0;
                    m += numStripes;
                }
            }
        }
    }

    /**
     * Reads one map page straight from the file. The compressed size, padded to 8 and multiplied
     * by encodingFactor, gives the length of the striped data. That many bytes are rebuilt from
     * stripes of decodingInterval bytes, read at 255 bytes per stripe, then decompressed to
     * uncompressedSize bytes. For example, compressedSize 100 pads to 104; with factor 3 that
     * makes 312 bytes, or 2 stripes of 239, so 510 bytes are read.
     */
    private byte[] readEncodedPage(
            final long offset,
            final long compressedSize,
            final long uncompressedSize,
            final long encodingFactor,
            final int decodingInterval
    ) throws IOException {
        final R2007Decompressor decompressor = new R2007Decompressor();
        if (compressedSize < 0 || uncompressedSize < 0 || uncompressedSize > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Invalid encoded page size!");
        }
        // Pad to the next multiple of 8
        final long paddedSize = (compressedSize + 7) & 0xFFFFFFF8L;
        // The factor is bounded so that paddedSize * encodingFactor cannot exceed
        // Integer.MAX_VALUE before the int cast below.
        if (encodingFactor < 0 || (paddedSize != 0 && encodingFactor > Integer.MAX_VALUE / paddedSize)) {
            throw new CadRuntimeException("Invalid encoded page size!");
        }
        long effectiveLength = paddedSize * encodingFactor;
        final int bytesIn = (int)effectiveLength;
        // The decompressor reads compressedSize bytes of data, so this refuses a factor of 0 that
        // would leave the buffer empty while compressedSize is positive.
        if (compressedSize > bytesIn) {
            throw new CadRuntimeException("Invalid encoded page size!");
        }
        // Number of stripes: ceil(/interleave)
        final long stripeCount = (bytesIn + (long)decodingInterval - 1) / decodingInterval;
        if (stripeCount * 255 > Integer.MAX_VALUE) {
            throw new CadRuntimeException("Too large encoded page!");
        }
        final int stripes = (int)stripeCount;
        // Interleave with 255 bytes per stripe
        final byte[] interleaved = new byte[stripes * 255];
        // Seek to the beginning of the page (skip header 1152)
        file.seekTo(BitPosition.ofByte(1152L + offset));
        // Read the interleaved data
        file.readBytesRange(interleaved, 0, interleaved.length);
        byte[] data = new byte[bytesIn];
        deinterleave(interleaved, data, stripes, decodingInterval);
        // Now, data is deinterleaved data
        byte[] result = new byte[(int)uncompressedSize];
        decompressor.decompress(data, 0, (int)compressedSize, result);
        return result;
    }

    /**
     * Builds the page map from pairs of little-endian longs, size then id. Each page's offset is
     * the sum of the sizes listed before it; for example, sizes 0x400 and 0x800 give offsets 0 and
     * 0x400. Keys are absolute ids, and a repeated id replaces the earlier entry, though its size
     * still shifts later offsets.
     */
    private Map<Long, R2007PageEntry> readPagesMap(final FileHeader headerBlock) throws IOException {
        byte[] smData = readEncodedPage(
                headerBlock.pageMapOffset,
                headerBlock.pageMapSize,
                headerBlock.pageMapUncompressedSize,
                headerBlock.pageMapFactor,
                239
        );

        final LongBuffer longs = ByteBuffer.wrap(smData).order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();

        // each entry is a pair of longs: page size and page id
        final int nElements = smData.length / (2 * Long.BYTES);
        final Map<Long, R2007PageEntry> entries = new HashMap<>(nElements);
        long fileOffset = 0;
        for (int k = 0; k < nElements; k++) {
            final long pageSize = longs.get();
            final long pageId = longs.get();

            final R2007PageEntry entry2 = new R2007PageEntry(pageId, pageSize, fileOffset);
            entries.put(Math.abs(pageId), entry2);

            fileOffset += pageSize;
        }

        if (file.isDebugging()) {
            file.debugLine("// Pages Map");

            for (R2007PageEntry pe : entries.values()) {
                file.debugLine("// " + pe);
            }
        }

        return entries;
    }

    private Map<String, DataSection> readSectionMap(final FileHeader headerBlock) throws IOException {
        // The section map id is looked up as stored, without taking its absolute value.
        R2007PageEntry entry2 = this.pages.get(headerBlock.sectionMapId);
        if (entry2 == null) {
            throw new CadRuntimeException("No location for id " + headerBlock.sectionMapId);
        } else {
            final byte[] smData = readEncodedPage(
                    entry2.offset,
                    headerBlock.sectionMapSize,
                    headerBlock.sectionMapUncompressedSize,
                    headerBlock.sectionMapFactor,
                    239
            );

            final Map<String, DataSection> sectionMap = new HashMap<>();

            final DwgBitReader r = new DwgBitReaderUnicode(new ByteArraySource(smData), 0);
            // Each pass first calls readHandleRef and compares the byte offset it returns with the
            // data length less 64, so descriptors are parsed until that offset reaches the last 64
            // bytes.
            while (r.readHandleRef().getByteOffset() < smData.length - 64) {
                final DataSection section = new DataSection(r);
                // Descriptors with an empty name are logged and left out; for a repeated name the
                // later descriptor wins.
                if (section.name.isEmpty()) {
                    Debug.error("Empty section name!");
                } else {
                    sectionMap.put(section.name, section);
                }
            }

            if (file.isDebugging()) {
                file.debugLine("// Section Page Map");
                for (DataSection ds : sectionMap.values()) {
                    file.debugLine("// " + ds);
                }
            }

            return sectionMap;
        }
    }
}
