/*
 * Describes one data page. It is either read as seven consecutive raw long values or built
 * directly for an uncompressed page.
 */
package de.torrino.ac.io.dwg;

class PageInfo {
    final long dataOffset;
    final long size;
    final long id;
    final long uncompressedSize;
    final long compressedSize;
    final long checkSum;
    final long crc;

    /**
     * Fields are read in declaration order, so this sequence must match the stored record layout
     * exactly.
     */
    PageInfo(DwgBitReader r) {
        dataOffset = r.readRawLongLong();
        size = r.readRawLongLong();
        id = r.readRawLongLong();
        uncompressedSize = r.readRawLongLong();
        compressedSize = r.readRawLongLong();
        checkSum = r.readRawLongLong();
        crc = r.readRawLongLong();
    }

    /**
     * Both size and uncompressedSize take the given length. A compressedSize of zero is what marks
     * this page as uncompressed.
     */
    PageInfo(long id, long dataOffset, long uncompressedSize) {
        this.dataOffset = dataOffset;
        this.size = this.uncompressedSize = uncompressedSize;
        this.id = id;
        this.compressedSize = 0;
        this.checkSum = 0;
        this.crc = 0;
    }

    /**
     * A page read from the stream whose stored compressed size is zero also counts as
     * uncompressed.
     */
    public boolean isUncompressed() {
        return compressedSize == 0;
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
