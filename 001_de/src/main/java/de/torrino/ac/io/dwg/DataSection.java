/*
 * Parses one section descriptor from a bit reader: a run of raw 64-bit fields, an optional
 * UTF-16LE name, then the page records. Gaps between pages are filled with generated pages, so the
 * list covers the section from offset 0 without holes and uncompressedSize is the end of the last
 * page.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class DataSection {
    final long dataSize;
    final long maxSize;
    final long encryption;
    final long hashCode;
    final long unknown;
    final long encoding;
    final String name;

    final List<PageInfo> pages;
    final long uncompressedSize;

    DataSection(final DwgBitReader reader) throws IOException {
        dataSize = reader.readRawLongLong();
        maxSize = reader.readRawLongLong();
        encryption = reader.readRawLongLong();
        hashCode = reader.readRawLongLong();

        final int nameLen = (int)reader.readRawLongLong();
        unknown = reader.readRawLongLong();
        encoding = reader.readRawLongLong();
        final int pageCount = (int)reader.readRawLongLong();
        if (nameLen > 0) {
            byte[] bytes = new byte[nameLen];
            reader.readBytes(bytes, 0, bytes.length);
            // The last two bytes are left out of the name, so a length of 1 or 2 gives an empty
            // string.
            name = new String(bytes, 0, Math.max(0, bytes.length - 2), "UTF-16LE");
        } else {
            name = "";
        }

        long phantomPageId = -1;

        pages = new ArrayList<>();
        long realOffset = 0;
        for (int k = 0; k < pageCount; k++) {
            final PageInfo pi = new PageInfo(reader);
            // A page starting past realOffset gets a filler in front of it. For example, pages at
            // 0 (100 bytes) and 150 (50 bytes) yield a 50-byte filler at 100 with id -1, and
            // uncompressedSize becomes 200.
            if (pi.dataOffset > realOffset) {
                pages.add(new PageInfo(phantomPageId--, realOffset, pi.dataOffset - realOffset));
                realOffset = pi.dataOffset;
            }
            pages.add(pi);
            realOffset += pi.uncompressedSize;
        }
        this.uncompressedSize = realOffset;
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
