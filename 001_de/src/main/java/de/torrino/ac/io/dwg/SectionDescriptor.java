/*
 * Parses one section map entry: sizes, compression, id, encryption flag, a NUL-terminated name and
 * the listed pages. It then completes the page list so that it covers the whole section in
 * pageSize steps. DwgFileReader keys these entries by name, and SectionDataLoader walks the pages
 * in list order.
 */
package de.torrino.ac.io.dwg;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

class SectionDescriptor
{
  final long                   size;
  final int                    pageSize;
  final int                    compression;
  final int                    id;
  final String                 name;
  final int                    encrypted;
  final List<PageEntry>        pages = new LinkedList<PageEntry>();

  SectionDescriptor(DwgBitReader r) throws IOException
  {
    size = r.readRawLongLong();
    int pageCount = r.readRawLong();
    pageSize = r.readRawLong();
    r.readRawLong();
    compression = r.readRawLong();
    id = r.readRawLong();
    encrypted = r.readRawLong();

    byte[] nameBytes = new byte[64];
    r.readBytes(nameBytes, 0, nameBytes.length);
    int nameLength;
    // The name ends at the first zero byte, or uses all 64 bytes if none occurs.
    for (nameLength = 0; nameLength < nameBytes.length && nameBytes[nameLength] != 0; nameLength++)
    {
    }
    name = new String(nameBytes, 0, nameLength, "ascii");

    // pages not listed are filled in as empty pages
    long nextPageStart = 0;
    for (int p = 0; p < pageCount; p++)
    {
      PageEntry newPage = new PageEntry(r);
      // Example with pageSize 0x100 and size 0x400: listed pages at 0x100 and 0x200 yield a
      // synthetic page at 0, the two listed pages, and then a synthetic tail page at 0x300.
      while (nextPageStart < newPage.offset)
      {
        pages.add(new PageEntry(nextPageStart, pageSize));
        nextPageStart += pageSize;
      }
      pages.add(newPage);
      nextPageStart += pageSize;
    }
    while (nextPageStart < size)
    {
      pages.add(new PageEntry(nextPageStart, pageSize));
      nextPageStart += pageSize;
    }
  }

  @Override
  public String toString()
  {
    return String.format("%s: id=%d, size=%d, maxDecSz=%d, compr=%d, encrypt=%d, # pages=%d", name, id, size, pageSize, compression, encrypted, pages.size());
  }
}
