/*
 * Reads DBCOLOR objects from DWG and picks the layout by release: from R2004 on, a color with
 * transparency plus color and book names; before that, only a color index.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcDbColor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.util.Primitives;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for db colors.
 *
 */
class DwgDbColorReader extends DwgObjectReader<AcDbColor> {
  /**
   * The AC class name.
   */
  static final String AC_CLASS = "AcDbColor";

  @Override
  protected @NotNull AcDbColor create(@NotNull final DwgReader reader) {
    return reader.createDbColor();
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcDbColor obj) throws IOException {
    reader.log("// Position: " + reader.getPosition());
    if (reader.isR2004AndNewer()) {
      final int rgb_flag = reader.readBitLong();
      final int color_value = reader.readBitLong();
      reader.readBits(8);   // ignored
      String color_name = reader.readVariableText();
      String book_name = reader.readVariableText();
      // The color value is decoded with the default color as fallback, and rgb_flag is applied as
      // transparency; the 8 bits read before the names are skipped.
      obj.setColor(AcColor.fromShortcut(color_value, AcColor.DEFAULT_COLOR).withTransparency(rgb_flag));
      obj.setName(color_name);
      obj.setColorBookName(book_name);
    } else {
      final int color = Primitives.unsigned(reader.readBitShort());
      // An index that AcColor.fromIndex rejects is only logged, and the object keeps its color and
      // associated index unchanged because the second setter is skipped as well.
      try {
        obj.setColor(AcColor.fromIndex((short) color));
        obj.setAssociatedColorIndex(color);
      } catch (IllegalArgumentException e) {
        Debug.warn(e);
      }
    }
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "DBCOLOR";
  }

  @Override
  public @NotNull String getAcClass() {
    return AC_CLASS;
  }
}
