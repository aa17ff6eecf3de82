/*
 * Reads a table's cell geometry grid. The row, column and cell counts are read and the grid size
 * is checked against the remaining bits. Then, for each cell, it reads flags, content size, a
 * handle resolved later, and a list of content geometries.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcTableGeometry;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for {@link AcTableGeometry} objects.
 *
 * <dl>
 * <dt>DWG</dt>
 * <dd><b>Object type:</b> &ndash; </dd>
 * <dd><b>Class:</b> AcDbTableGeometry</dd>
 * </dl>
 */
class DwgTableGeometryReader extends DwgObjectReader<AcTableGeometry> {
  @Override
  @NotNull
  protected AcTableGeometry create(@NotNull DwgReader reader) {
    return new AcTableGeometry(reader.getDrawing());
  }

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "TABLEGEOMETRY";
  }

  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbTableGeometry";
  }

  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return null;
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcTableGeometry object) throws IOException {
    long parentHandleValue = object.getHandle().getValue();
    int rows = reader.readBitLong();
    int cols = reader.readBitLong();
    int cells = reader.readBitLong();
    // A mismatch is only logged, and the grid is built from rows times cols alone.
    if (cells != rows * cols) {
      Debug.error("Incorrect counts: %0 != %1 * %2", cells, rows, cols);
    }
    // each cell needs at least 2 bits of data
    final long available = info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition();
    // The long cast keeps the product exact even for 70000 by 70000. For example, 55 cells need at
    // least 110 bits and are rejected if only 100 remain. Negative counts also throw.
    if (rows < 0 || cols < 0 || (long) rows * cols * 2 > available) {
      throw new IOException("Invalid table geometry size: " + rows + " * " + cols);
    }

    // The grid is resized before iterating, so linearized() yields exactly rows times cols cells.
    object.resize(rows, cols);
    for (AcTableGeometry.CellGeometry cell : object.getCellGeometries().linearized()) {
      cell.setFlagsValue(reader.readBitLong());
      cell.setCellContentWidth(reader.readBitDouble());
      cell.setCellContentHeight(reader.readBitDouble());
      // The handle target may not be loaded yet, so the setter runs once the resolver fires.
      reader.readHandleAndAddResolver(parentHandleValue, cell::setUnknownHandle);

      // A count of zero or below adds no content geometries.
      int nrGeoms = reader.readBitLong();
      for (int i = 0; i < nrGeoms; ++i) {
        // Java evaluates arguments from left to right, so the reads occur in stream order: two
        // vectors, four doubles and one long.
        cell.getContentGeometries().add(new AcTableGeometry.ContentGeometry(
                reader.readBitVector3D(),
                reader.readBitVector3D(),
                reader.readBitDouble(),
                reader.readBitDouble(),
                reader.readBitDouble(),
                reader.readBitDouble(),
                reader.readBitLong()
        ));
      }
    }
  }

  @Override
  @NotNull
  public Class<AcTableGeometry> getDecaffClass() {
    return AcTableGeometry.class;
  }
}
