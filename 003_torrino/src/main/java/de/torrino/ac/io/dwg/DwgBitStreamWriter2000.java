package de.torrino.ac.io.dwg;

import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.internal.ByteArrayPositionableInputStream;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.TrafoUtil;

import java.io.IOException;

/**
 * Bit stream writer for DWG file version 2000.
 */
public class DwgBitStreamWriter2000 extends DwgBitStreamWriterR13 {
  public DwgBitStreamWriter2000(@NotNull final Unicode.UnicodeMapper targetEncoding, final int maximumLength) {
    super(targetEncoding, maximumLength);
  }

  @Override
  public void writeBitExtrusion(@NotNull final IVector3D value) throws IOException {
    // A single set bit stands for the default extrusion along the z axis, saving the three
    // doubles.
    if (TrafoUtil.equals(value, IVector3D.Z_AXIS)) {
      // if the extrusion is the z axis ==> write a 1 bit.
      this.writeBool(true);
    } else {
      // write 0 bit, then the bit-coords 3D data
      this.writeBool(false);
      this.writeBitCoord3D(value);
    }
  }

  @Override
  public void writeBitThickness(final double value) throws IOException {
    // Only exactly 0.0 uses the one-bit short form.
    if (value == 0.0) {
      // if t is 0 ==> write a 1 bit.
      this.writeBool(true);
    } else {
      // write 0 bit, then the bit-double data
      this.writeBool(false);
      this.writeBitDouble(value);
    }
  }

  @Override
  public @NotNull DwgBitStreamReader createReader() throws IOException {
    final DwgBitStreamReader reader = new DwgBitStreamReader2000(new ByteArrayPositionableInputStream(this.getArray()), 0);
    // The copied array holds bytes from position 0, so the reader starts at the writer's start
    // position.
    reader.setPosition(this.startPosition);
    return reader;
  }

}
