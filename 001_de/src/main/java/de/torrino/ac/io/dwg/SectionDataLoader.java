/*
 * Builds one section's bytes page by page: it seeks to each page's file offset, decodes the
 * encrypted page header, and decompresses the page into a single buffer exposed as data.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;

import java.io.IOException;

class SectionDataLoader
{
  final SectionDescriptor section;
  final byte[]            data;
  final DwgFileReader     owner;

  public SectionDataLoader(DwgFileReader owner, SectionDescriptor section, DwgFormatReader reader) throws IOException
  {
    this.owner = owner;
    this.section = section;
    // Computed in long so that page size times page count cannot wrap. For example, 3 pages of
    // 0x7400 bytes expect 0x15C00.
    long size = (long) section.pageSize * section.pages.size();
    if (size < 0)
    {
      throw new CadRuntimeException("Invalid section size " + size);
    }
    if (size > Integer.MAX_VALUE)
    {
      throw new CadRuntimeException("Section size exceeds maximum byte array size.");
    }
    RepeatingByteBuffer s = new RepeatingByteBuffer((int) size);
    for (PageEntry entry : section.pages)
    {
      // Pages whose id has no entry in the page map get zeros instead of file data.
      Long offset = owner.pageOffsets.get(entry.id);
      if (offset == null)
      {
        // missing page: fill with zeros
        int length = entry.size;
        while (length-->0)
        {
          s.write(0);
        }
        continue;
      }
      reader.seekTo(BitPosition.ofByte(offset));
      EncryptedSectionHeader esh = new EncryptedSectionHeader(reader);
      DwgFileReader.copySection(reader, s, esh.compressedSize, section.compression);
    }
    // All pages together must add exactly pageSize times page count bytes. Otherwise loading fails
    // here.
    if (s.getCount() != size)
    {
      throw new CadRuntimeException("Synchronization failure");
    }
    data = s.toByteArray();
  }
}
