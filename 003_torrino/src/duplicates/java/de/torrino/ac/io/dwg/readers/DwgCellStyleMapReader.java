/*
 * Reads cell style map objects from DWG as a counted list of extended table cell styles, each
 * parsed by the table style reader's shared routine and appended to the map in stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcCellStyleMap;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ExtendedTableCellStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for cell style map objects.
 *
 */
class DwgCellStyleMapReader extends DwgObjectReader<AcCellStyleMap> {
  /**
   * The AC class name.
   */
  public static final String AC_CLASS = "AcDbCellStyleMap";

  @Override
  protected @NotNull AcCellStyleMap create(@NotNull final DwgReader reader) {
    return new AcCellStyleMap(reader.getDrawing());
  }

  @Override
  protected void readInternalData(@NotNull final DwgReader reader, @NotNull final AcCellStyleMap obj) throws IOException {
    long h = obj.getHandle().getValue();
    // The count is a bit long, so zero or a negative value adds no styles; each style starts with
    // type Unknown and its list position as index, e.g. the third style gets index 2, before its
    // data is read.
    int n = reader.readBitLong();
    for (int i = 0; i < n; i++) {
      final ExtendedTableCellStyle cellStyle = new ExtendedTableCellStyle(CellStyleType.Unknown, i);
      DwgTableStyleReader.readExtendedCellStyle(h, reader, cellStyle);
      obj.getCellStyles().add(cellStyle);
    }
  }

  @Override
  public @NotNull String getDxfObjectType() {
    return "CELLSTYLEMAP";
  }

  @Override
  public @NotNull String getAcClass() {
    return AC_CLASS;
  }
}
