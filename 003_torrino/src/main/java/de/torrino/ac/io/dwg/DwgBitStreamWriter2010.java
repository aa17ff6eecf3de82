/*
 * Writes DWG 2010 bit data, packing object types into a 2-bit selector followed by a byte or a
 * short.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Bit stream writer for DWG file version 2010.
 */
public class DwgBitStreamWriter2010 extends DwgBitStreamWriter2007 {

  public DwgBitStreamWriter2010(@NotNull final Unicode.UnicodeMapper targetEncoding, final int maximumLength) {
    super(targetEncoding, maximumLength);
  }

  @Override
  public void writeObjectType(final short value) throws IOException {
    // Selector 0 stores types 0 to 255 in one byte; selector 1 stores 0x1f0 to 0x2ef as an offset
    // byte, so 0x1f2 becomes 2; every other value, including negatives, takes selector 2 and a raw
    // short.
    if (value >= 0 && value < 256) {
      this.writeBits(0, 2);
      this.writeRawChar(value);
    } else if (value >= 0x1f0 && value < 0x2f0) {
      this.writeBits(1, 2);
      this.writeRawChar(value - 0x1f0);
    } else {
      this.writeBits(2, 2);
      this.writeRawShort(value);
    }
  }

  @Override
  public @NotNull DwgBitStreamReader createReader() throws IOException {
    final DwgBitStreamReader reader = new DwgBitStreamReader2010(new ByteArrayPositionableInputStream(this.getArray()), 0);
    reader.setPosition(this.startPosition);
    return reader;
  }

}
