package de.torrino.ac.io.dwg;

/**
 * Location of one page of an R2007 file, as listed in the pages map.
 */
class PageEntry2
{
  final long id;
  final long size;
  final long offset;

  PageEntry2(long id, long size, long offset)
  {
    this.id = id;
    this.size = size;
    this.offset = offset;
  }

  @Override
  public String toString()
  {
    return "PageEntry2{id=" + id + ", size=" + size + ", offset=" + offset + '}';
  }
}
