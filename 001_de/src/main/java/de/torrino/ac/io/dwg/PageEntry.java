package de.torrino.ac.io.dwg;

class PageEntry
{
  final int               id;
  final int               size;
  final long              offset;

  PageEntry(DwgBitReader r)
  {
    id = r.readBitShort();
    size = r.readBitShort();
    offset = r.readBitLong();
  }

  PageEntry(long offset, int size)
  {
    this.id = 0;
    this.size = size;
    this.offset = offset;
  }
}
