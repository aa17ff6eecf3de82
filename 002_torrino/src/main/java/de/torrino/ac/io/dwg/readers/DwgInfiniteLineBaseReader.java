package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcInfiniteLineBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * dwg entity reader for infinite lines (RAY and XLINE)
 *
 * @param <T> the concrete infinite line type
 */
abstract class DwgInfiniteLineBaseReader<T extends AcInfiniteLineBase<T>> extends DwgEntityReader<T>
{

  /**
   * Both the position and the direction are read as full 3D values.
   */
  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T theLine) throws IOException
  {
    // 10       3BD     Start point (3D point)
    theLine.setPosition(reader.readBitPoint3D());
    // 11               Direction
    theLine.setDirection(reader.readBitVector3D());
  }

}
