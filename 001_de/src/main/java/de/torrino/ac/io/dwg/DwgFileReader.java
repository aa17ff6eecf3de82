/*
 * Opens a file by decrypting its fixed-size file header block with a generated XOR mask, then
 * reading the page map and the section map, which together give each section's pages and their
 * file offsets. Each DwgDocument call then assembles one named section through SectionDataLoader.
 * It pushes a bit reader over those bytes onto the shared DwgFormatReader, lets that reader parse
 * it, and pops the reader again in a finally block. The constructor must finish first, because
 * pageOffsets and sections feed every later call.
 */
package de.torrino.ac.io.dwg;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import unnamed.ByteUtils;

class DwgFileReader implements DwgDocument
{
  /**
   * Holds 0x6C bytes, the length of the encrypted file header block read in the constructor.
   */
  private final static byte[] XOR_MASK = new byte[0x6C];
  private final static int READ_CHUNK_SIZE = 0x10000;
  protected final DwgFormatReader reader;
  /**
   * Maps page ids from the page map to absolute file offsets. SectionDataLoader consults it for
   * every page.
   */
  Map<Integer, Long>         pageOffsets;
  /**
   * Holds section descriptors keyed by name. If a name occurs twice, the last descriptor read
   * wins.
   */
  protected Map<String, SectionDescriptor> sections;

  static
  {
    // mask for the encrypted file header, created by a linear congruential generator
    long seed = 1;
    // Only bits 16..23 of each seed are kept. They depend only on the seed's low 32 bits, so the
    // long arithmetic yields the same bytes as 32-bit wrap-around would.
    for (int i = 0; i < XOR_MASK.length; i++)
    {
      seed = seed * 0x343FD + 0x269EC3;
      XOR_MASK[i] = (byte) ((seed >>> 16) & 0xFF);
    }
  }

  DwgFileReader(DwgFormatReader reader) throws IOException
  {
    this.reader = reader;
    assert reader.getStreamPosition().equals(DwgFormatReader.startPosition);

    // The plain fields before the encrypted block are consumed in order, and only the code page is
    // kept.
    reader.readChar();
    reader.readUnsignedInt();
    reader.readChar();
    reader.readChar();

    reader.setCodePage(reader.readCodePage());

    reader.skipBytes(3);

    reader.readUnsignedInt();
    reader.readUnsignedInt();
    reader.readUnsignedInt();
    reader.readUnsignedInt();
    reader.readUnsignedInt();

    reader.skipBytes(84);

    byte[] origin = new byte[XOR_MASK.length];
    reader.readFully(origin);
    for (int i = 0; i < origin.length; i++)
    {
      // Decrypts the block in place, byte by byte, with the mask of the same length.
      origin[i] ^= XOR_MASK[i];
    }
    DwgBitReaderExtended or = open(new ByteArraySource(origin));
    byte[] idBytes = new byte[12];
    or.readFully(idBytes);
    // Only the first 11 of the 12 bytes form the id string. An unexpected id is only logged, and
    // parsing continues.
    String idString = new String(idBytes, 0, idBytes.length - 1, "ascii");
    if (!"AcFssFcAJMB".equals(idString))
    {
      Debug.d("Unknown File Header ID string: %0", idString);
    }
    // fields not needed here
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLongLong();
    or.readRawLongLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();

    // The stored offset is relative to 0x100, which is added here to get an absolute file offset.
    long pageMapOffset = 0x100 + or.readRawLongLong();
    int pageMapId = or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    or.readRawLong();
    // The fields add up to 12 + 8×4 + 2×8 + 6×4 + 8 + 4×4 = 108 = 0x6C bytes, so the whole
    // decrypted block must have been consumed.
    assert or.readHandleRef().getByteOffset() == origin.length;

    // The page map must be read first, because the section map's own location is looked up in it
    // by pageMapId.
    reader.seekTo(BitPosition.ofByte(pageMapOffset));
    pageOffsets = readPageMap();
    reader.seekTo(BitPosition.ofByte(pageOffsets.get(pageMapId)));
    sections = readSectionMap();
  }

  @Override
  public void read() throws IOException
  {
    SectionDescriptor header = sections.get("AcDb:Header");
    readHeaderSection(header);
  }

  @Override
  public void write() throws IOException
  {
    SectionDescriptor summary = sections.get("AcDb:SummaryInfo");
    readSummaryInfoSection(summary);
  }

  @Override
  public void close() throws IOException
  {
    SectionDescriptor classes = sections.get("AcDb:Classes");
    readClassesSection(classes);
  }

  @Override
  public Collection<HandleLocation> getObjects() throws IOException
  {
    SectionDescriptor handles = sections.get("AcDb:Handles");
    return readHandlesSection(handles);
  }

  @Override
  public void setObjects(Collection<HandleLocation> filterEntries) throws IOException
  {
    SectionDescriptor objects = sections.get("AcDb:AcDbObjects");
    readObjectsSection(objects, filterEntries);
  }

  @Override
  public BufferedImage getThumbnail() throws IOException
  {
    SectionDescriptor preview = sections.get("AcDb:Preview");
    return readPreview(preview);
  }


  @Override
  public void flush() throws IOException
  {
  }

  protected DwgBitReader openBytes(byte[] data) throws IOException
  {
    return open(new ByteArraySource(data));
  }

  protected DwgBitReaderExtended open(ByteSource data) throws IOException
  {
    // Every section reader starts at bit 0 of its buffer and takes its charset from the main
    // reader.
    DwgBitReaderExtended r = new DwgBitReaderExtended(data, 0);
    r.setFontMetadata(reader.readCharset());
    return r;
  }

  private BufferedImage readPreview(SectionDescriptor preview) throws IOException
  {
    if (preview == null)
    {
      throw new CadRuntimeException("No PREVIEW section!");
    }
    SectionDataLoader pdl = new SectionDataLoader(this, preview, reader);
    DwgBitReader r = openBytes(pdl.data);
    // Pushing makes the parse run on the section bytes. Popping in finally restores the previous
    // stream even when parsing throws.
    reader.pushStream(r);
    try
    {
      return reader.readPreview();
    }
    finally
    {
      reader.popStream();
    }
  }

  private void readObjectsSection(SectionDescriptor objects, Collection<HandleLocation> filterEntries) throws IOException
  {
    if (objects == null)
    {
      throw new CadRuntimeException("No OBJECTS section!");
    }
    SectionDataLoader odl = new SectionDataLoader(this, objects, reader);
    DwgBitReader r = openBytes(odl.data);
    reader.pushStream(r);
    try
    {
      reader.readObjects(filterEntries);
    }
    finally
    {
      reader.popStream();
    }
  }

  private Collection<HandleLocation> readHandlesSection(SectionDescriptor handles) throws IOException
  {
    if (handles == null)
    {
      throw new CadRuntimeException("No HANDLES section!");
    }
    SectionDataLoader hdl = new SectionDataLoader(this, handles, reader);
    DwgBitReader r = openBytes(hdl.data);
    reader.pushStream(r);
    try
    {
      return reader.readHandleMap();
    }
    finally
    {
      reader.popStream();
    }
  }

  private void readSummaryInfoSection(SectionDescriptor summary) throws IOException
  {
    // Unlike the other sections, a missing summary info section is only logged.
    if (summary == null)
    {
      Debug.c("No SUMMARY INFO section!");
      return;
    }
    SectionDataLoader sdl = new SectionDataLoader(this, summary, reader);
    DwgBitReader r = openBytes(sdl.data);
    reader.pushStream(r);
    try
    {
      reader.readSummaryInfo();
    }
    finally
    {
      reader.popStream();
    }
  }

  private void readClassesSection(SectionDescriptor classes) throws IOException
  {
    if (classes == null)
    {
      throw new CadRuntimeException("No CLASSES section!");
    }
    SectionDataLoader cdl = new SectionDataLoader(this, classes, reader);
    DwgBitReader r = openBytes(cdl.data);
    reader.pushStream(r);
    try
    {
      reader.readClasses();
    }
    finally
    {
      reader.popStream();
    }
  }

  private void readHeaderSection(SectionDescriptor header) throws IOException
  {
    if (header == null)
    {
      throw new CadRuntimeException("No HEADER section!");
    }
    SectionDataLoader hdl = new SectionDataLoader(this, header, reader);
    DwgBitReader r = openBytes(hdl.data);
    reader.pushStream(r);
    try
    {
      // The header section must open with the header sentinel. A mismatch is rejected before any
      // header field is parsed.
      if (!reader.readSentinel().equals(BitFormat.sentinelHeader))
      {
        throw new IOException("Synchronization lost before header!");
      }
      reader.readHeader();
    }
    finally
    {
      reader.popStream();
    }
  }

  private Map<String, SectionDescriptor> readSectionMap() throws IOException
  {
    DwgBitReader r = openBytes(readSectionBytes(0x4163003B));
    // The map starts with the section count followed by four unused words, and the descriptors
    // follow back to back.
    int sectionCount = r.readRawLong();
    r.readRawLong();
    r.readRawLong();
    r.readRawLong();
    r.readRawLong();
    Map<String, SectionDescriptor> map = new HashMap<String, SectionDescriptor>(sectionCount);
    for (int i = 0; i < sectionCount; i++)
    {
      SectionDescriptor sd = new SectionDescriptor(r);
      map.put(sd.name, sd);
    }
    if (reader.isDebugging())
    {
      reader.debugLine("// Section Map");
      for (SectionDescriptor sd : map.values())
      {
        reader.debugLine("// " + sd);
      }
    }
    return map;
  }

  private byte[] readSectionBytes(int sectionId) throws IOException
  {
    // Each map block starts with five 32-bit words: id, decompressed size, compressed size,
    // compression type and one unused word. The id is checked only when assertions are enabled.
    int checkId = reader.readUnsignedInt();
    assert checkId == sectionId;
    final int decompressedSize = reader.readUnsignedInt();
    final int compressedSize = reader.readUnsignedInt();
    final int compressionType = reader.readUnsignedInt();

    reader.readUnsignedInt();
    if (decompressedSize < 0)
    {
      throw new IOException("Invalid decompressed section size " + decompressedSize);
    }
    return decodeSection(reader, compressionType, compressedSize, decompressedSize);
  }

  private Map<Integer, Long> readPageMap() throws IOException
  {
    byte[] pageMap = readSectionBytes(0x41630E3B);
    // Pages lie back to back starting at 0x100, and each entry's size advances the running offset.
    // For example, entries (1, 0x7400) then (2, 0x200) put page 1 at 0x100 and page 2 at 0x7500.
    long pos = 0x100;
    DwgBitReader r = openBytes(pageMap);
    Map<Integer, Long> map = new HashMap<Integer, Long>(pageMap.length / 8);
    while (r.readHandleRef().getByteOffset() < pageMap.length)
    {
      int index = r.readRawLong();
      int size = r.readRawLong();
      // A negative index records no offset and repositions the map reader with seekTo(0x80), but
      // its size still counts toward later page offsets.
      if (index >= 0)
      {
        map.put(index, pos);
      }
      else
      {
        r.seekTo(0x80);
      }
      pos += ByteUtils.toUnsignedLong(size);
    }
    if (reader.isDebugging())
    {
      reader.debugLine("// Section Page Map");
      for (Map.Entry<Integer, Long> entry : map.entrySet())
      {
        reader.debugLine(String.format("// page %d, pos %d", entry.getKey(), entry.getValue()));
      }
    }
    return map;
  }

  private static byte[] decodeSection(DwgFormatReader r, int compressionType, int compressedSize, int decompressedSize) throws IOException
  {
    // The buffer is sized to the expected decompressed length up front.
    RepeatingByteBuffer s = new RepeatingByteBuffer(decompressedSize);
    copySection(r, s, compressedSize, compressionType);
    return s.toByteArray();
  }

  static void copySection(DwgFormatReader r, RepeatingByteBuffer s, int compressedSize, int compressionType) throws IOException
  {
    if (compressedSize < 0)
    {
      throw new IOException("Invalid compressed section size " + compressedSize);
    }
    // All compressed bytes are read into memory before the chosen writer appends their decoded
    // form to s.
    byte[] in = readBytes(r, compressedSize);
    DataWriter compressor = compressorFor(compressionType);
    compressor.write(s, in);
  }

  private static byte[] readBytes(DwgFormatReader r, int size) throws IOException
  {
    // Reads in chunks of at most 0x10000 bytes. A size of 0x18000 takes one full chunk and then
    // one of 0x8000, and size 0 returns an empty array without reading.
    final int chunkSize = Math.min(size, READ_CHUNK_SIZE);
    final ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    final byte[] chunk = new byte[chunkSize];
    int remaining = size;
    while (remaining > 0)
    {
      final int len = Math.min(remaining, chunk.length);
      // The shared chunk array is reused except for a shorter last piece, which gets its own array
      // so readFully asks for exactly len bytes.
      final byte[] part = len == chunk.length ? chunk : new byte[len];
      r.readFully(part);
      out.write(part, 0, len);
      remaining -= len;
    }
    return out.toByteArray();
  }

  private static DataWriter compressorFor(final int compressionType)
  {
    // Type 1 uses UncompressedWriter and type 2 uses Lz77Decompressor. Any other value aborts.
    switch (compressionType)
    {
      case 1:
        return UncompressedWriter.INSTANCE;
      case 2:
        return Lz77Decompressor.INSTANCE;
      default:
        throw new CadRuntimeException("Unknown compression algorithm " + compressionType);
    }
  }
}
