/*
 * Writes DWG 2004 bit data, changing how colors are encoded relative to the 2000 writer.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcIndexedColors;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Bit stream writer for DWG file version 2004.
 */
public class DwgBitStreamWriter2004 extends DwgBitStreamWriter2000 {
  public DwgBitStreamWriter2004(@NotNull final Unicode.UnicodeMapper targetEncoding, final int maximumLength) {
    super(targetEncoding, maximumLength);
  }

  @Override
  public void writeCmColor(@NotNull final AcColor value) throws IOException {
    // Plain colors use the same encoding as true colors in this version.
    this.writeTrueColor(value);
  }

  @Override
  public void writeEntityColor(@NotNull final AcColor value) throws IOException {
    if (value.getType() == AcColor.ColorType.ByBlock) {
      // ByBlock is written as a single bit short 0 with nothing after it.
      this.writeBitShort((short) 0);
    } else {
      // The low 9 bits hold the best color index; 0x8000 adds an ARGB bit long and 0x2000 a
      // transparency bit long, so an index-1 color with no name and transparency 0x01000000 writes
      // only the bit short 1.
      int flags = value.getBestMatchingColorIndex() & 511;
      if (value.getColorName() != null) {
        flags |= 0x4000;
      }
      if (!value.isACI()) {
        flags |= 0x8000;
      }
      if (value.getTransparency() != 0x01000000) {
        flags |= 0x2000;
      }
      writeBitShort((short) flags);
      if ((flags & 0x8000) != 0) {
        writeBitLong(value.getArgb(AcIndexedColors.CLASSIC_COLORS));
      }
      if ((flags & 0x2000) != 0) {
        writeBitLong(value.getTransparency());
      }
    }
  }

  @Override
  public @NotNull DwgBitStreamReader createReader() throws IOException {
    final DwgBitStreamReader reader = new DwgBitStreamReader2004(new ByteArrayPositionableInputStream(this.getArray()), 0);
    reader.setPosition(this.startPosition);
    return reader;
  }

}
