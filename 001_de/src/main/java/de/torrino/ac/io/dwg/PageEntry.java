/*
 * Describes one section page: its id, size and offset. It is either read as two 32-bit words plus
 * one 64-bit word, or synthetic with id 0.
 */
package de.torrino.ac.io.dwg;

class PageEntry
{
  final int               id;
  final int               size;
  final long              offset;

  PageEntry(DwgBitReader r)
  {
    id = r.readRawLong();
    size = r.readRawLong();
    offset = r.readRawLongLong();
  }

  PageEntry(long offset, int size)
  {
    this.id = 0;
    this.size = size;
    this.offset = offset;
  }
}
