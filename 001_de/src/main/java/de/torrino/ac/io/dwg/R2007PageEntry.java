package de.torrino.ac.io.dwg;

/**
 * Location of one page of an R2007 file, as listed in the pages map.
 */
class R2007PageEntry
{
  /**
   * The fields are final, so an entry does not change once built.
   */
  final long id;
  final long size;
  final long offset;

  /**
   * The values are stored as given and no range is checked.
   */
  R2007PageEntry(long id, long size, long offset)
  {
    this.id = id;
    this.size = size;
    this.offset = offset;
  }

  @Override
  public String toString()
  {
    return "R2007PageEntry{id=" + id + ", size=" + size + ", offset=" + offset + '}';
  }
}
