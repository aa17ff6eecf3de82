/*
 * Reads the fixed file header block at byte 0x80. The 1024 scrambled bytes are deinterleaved into
 * 717, five raw numeric fields are read from the start, and the bytes from offset 32 onward are
 * decompressed into a FileHeader.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;

class DwgHeaderBlock {
    final long headerOffset;
    final long pageOffset;
    final long pageSize;
    final int sectionCount;
    final int maxPages;
    final FileHeader header;

    DwgHeaderBlock(DwgFormatReader r) throws IOException {
        // Seeks absolutely, so the block is found regardless of the reader's current position.
        r.seekTo(BitPosition.ofByte(0x80));
        final byte[] scrambledHeader = new byte[1024];
        final byte[] header = new byte[717];
        r.readFully(scrambledHeader);
        // Deinterleaves with the fixed parameters the format uses for this block; the result fills
        // the 717-byte buffer.
        R2007DocumentReader.deinterleave(scrambledHeader, header, 0x03, 0xef);
        final DwgBitReader b = new DwgBitReaderUnicode(new ByteArraySource(header), 0);
        this.headerOffset = b.readRawLongLong();
        this.pageOffset = b.readRawLongLong();
        this.pageSize = b.readRawLongLong();
        this.sectionCount = b.readRawLong();
        this.maxPages = b.readRawLong();
        // decompress the data following the first 32 bytes of the deinterleaved header
        final byte[] compressedHeader = new byte['\u0110'];
        R2007Decompressor p = new R2007Decompressor();
        // Decompression starts at byte 32, after the five fields above, and passes sectionCount as
        // the length argument.
        p.decompress(header, 32, sectionCount, compressedHeader);
        this.header = new FileHeader(compressedHeader);
    }
}
