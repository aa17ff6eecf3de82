/*
 * Adds isoline counts to the ACIS-based entity data and warns the drawing about entity types it
 * does not know. Its static helpers, used by subclasses such as the swept surface reader, read a
 * 4x4 matrix, draft info and ACIS entity references. A reference with class ID 16 takes every
 * remaining byte of the object as embedded SAB data. Any other reference carries a bit length
 * checked against the remaining bits.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcSurfaceBase;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.SabReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Indexable;
import de.torrino.geom.Angle;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.ac.Sentinel;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Arrays;

/**
 * Abstract superclass for reading objects inheriting from {@link AcSurfaceBase}.
 *
 * @param <T> the data type for this reader
 */
abstract class DwgSurfaceBaseReader<T extends AcSurfaceBase<T>> extends DwgAcisBasedEntityReader<T> {

  @Override
  public void readEntityData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T data) throws IOException {
    // The ACIS data from the superclass comes first in the stream, so it must be read before the
    // isoline counts.
    super.readEntityData(reader, info, data);
    data.setNrIsoLinesU(reader.readBitShort());
    data.setNrIsoLinesV(reader.readBitShort());

    if (data.isUnknownEntity()) {
      reader.getDrawing().warnUnknownEntity(data.getEntityType());
    }
  }

  @NotNull
  static Matrix4X4 readMatrix(@NotNull DwgReader reader) throws IOException {
    // Sixteen doubles are read in row-major order, so the first four form the top row.
    final double[] matrix = new double[4 * 4];
    for (int i = 0; i < matrix.length; ++i) {
      matrix[i] = reader.readBitDouble();
    }
    return new Matrix4X4(Transformation3D.Order.RowMajor, matrix);
  }

  static void readDraftInfo(@NotNull DwgReader reader, @NotNull AcSurfaceBase.DraftInfo info) throws IOException {
    // Both angles are stored in radians.
    info.setAngle(Angle.radians(reader.readBitDouble()));
    info.setStartDistance(reader.readBitDouble());
    info.setEndDistance(reader.readBitDouble());
    info.setTwistAngle(Angle.radians(reader.readBitDouble()));
  }

  static void readAcisEntityReference(@NotNull DwgReader reader, @NotNull AcSurfaceBase.AcisEntityReference target, @NotNull ObjectReadInfo info) throws IOException {
    target.setClassID(reader.readBitLong());
    if (target.getClassID() == 16) {
      // the rest of the object data contains embedded SAB data
      DwgFilePosition endPos = info.getEndDataPosition();
      DwgFilePosition pos = reader.getPosition();
      // Only whole bytes are taken, and a position already past the end yields an empty buffer
      // rather than a negative size.
      byte[] buffer = new byte[(int) Math.max(0, (endPos.getBitPosition() - pos.getBitPosition()) / 8)];
      reader.readBytes(buffer);
      // SAB_FILE_INTRO is searched for first. The first marker whose data parses wins; a parse
      // failure is logged and the next marker tried. If neither marker succeeds, the target data
      // stays unset.
      for (byte[] marker : Indexable.viewArray(new byte[][] {SabReader.SAB_FILE_INTRO, SabReader.NEW_SAB_FILE_INTRO})) {
        int index = new Sentinel(marker).findStart(buffer);
        if (index >= 0) {
          try {
            AcisFile file = AcisFile.createFromSAB(Arrays.copyOfRange(buffer, index, buffer.length));
            target.setData(new AcSurfaceBase.AcisFileClassData(file, true));
            break;
          } catch (AcisException e) {
            Debug.error(e);
          }
        }
      }
    } else {
      int bitLength = reader.readBitLong();
      final long available = info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition();
      if (bitLength < 0 || bitLength > available) {
        throw new IOException("Invalid ACIS entity data length: " + bitLength);
      }
      // The length is rounded up to whole bytes, so 13 bits need 2 bytes; the long cast keeps the
      // addition from overflowing int.
      final byte[] buffer = new byte[(int) (((long) bitLength + 7) / 8)];
      reader.readBytes(buffer);
      target.setData(new AcSurfaceBase.BinaryClassData(bitLength, buffer));
    }
  }

}
