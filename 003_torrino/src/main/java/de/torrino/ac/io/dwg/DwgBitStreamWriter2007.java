/*
 * Writes DWG 2007 bit data, where variable-length text is stored as Unicode text.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Bit stream writer for DWG file version 2007.
 */
public class DwgBitStreamWriter2007 extends DwgBitStreamWriter2004 {
  public DwgBitStreamWriter2007(@NotNull final Unicode.UnicodeMapper targetEncoding, final int maximumLength) {
    super(targetEncoding, maximumLength);
  }

  @Override
  public void writeVariableText(@NotNull final String value) throws IOException {
    // Text goes out in 16-bit form, so readers must use the matching Unicode read.
    this.writeUnicodeText(value);
  }

  @Override
  public @NotNull DwgBitStreamReader createReader() throws IOException {
    // The reader decodes with 2007 rules from the writer's start position.
    final DwgBitStreamReader reader = new DwgBitStreamReader2007(new ByteArrayPositionableInputStream(this.getArray()), 0);
    reader.setPosition(this.startPosition);
    return reader;
  }

}
