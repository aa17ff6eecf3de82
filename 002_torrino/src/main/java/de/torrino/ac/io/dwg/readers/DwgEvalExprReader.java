/*
 * Provides shared reading for evaluation-expression objects, while subclasses supply the concrete
 * object type. readObjectData reads the common header fields and one typed value. The static
 * helpers decode a typed value chosen by a leading type code, and a connection made of an id and a
 * name.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;

/**
 * A class for evaluation expression reading.
 *
 * @see AcEvalExpr
 */
abstract class DwgEvalExprReader<T extends AcEvalExpr<T>> extends DwgObjectReader<T> {
  /** The Dwg value denoting NO_VALUE (-9999) */
  public static final short NO_VALUE = -9999;

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull T object) throws IOException {
    // The fields are read in stream order, and the typed value sits between the minor version and
    // the node ID.
    object.setUnknownInt(reader.readBitLong());
    object.setEvalExprVersionMajor(reader.readBitLong());
    object.setEvalExprVersionMinor(reader.readBitLong());
    object.setNamedValue(new AcEvalExpr.NamedTypedValue("", readTypedValue(reader)));
    object.setNodeID(reader.readBitLong());
  }

  @Override
  public @NotNull String getAcClass() {
    return "AcDbEvalExpr";
  }

  /**
   * Reads a typed value from the given reader.
   *
   * @param reader the reader to read from
   * @return a typed value
   *
   * @throws IOException if an I/O error occurs during reading
   */
  protected static @NotNull AcEvalExpr.EvalVariant readTypedValue(@NotNull DwgReader reader) throws IOException {
    final short valueType = reader.readBitShort();
    // The sentinel yields the shared NULL variant and no payload is read, so the stream stays
    // right after the type code.
    if (valueType == NO_VALUE) {
      return AcEvalExpr.EvalVariant.NULL;
    }
    AcEvalExpr.StandardValueTypes std = AcEvalExpr.StandardValueTypes.fromInternal(valueType);
    // A code unknown to fromInternal ends the read with an IOException instead of guessing the
    // payload size.
    if (std == null) {
      throw new IOException("Unsupported value type in dynamic block evaluation: " + valueType + "!");
    }
    switch (std) {
      case Point3D: return AcEvalExpr.TypedValue.fromPoint3D(reader.readBitPoint3D());
      case Float: return AcEvalExpr.TypedValue.fromDouble(reader.readBitDouble());
      case Int16: return AcEvalExpr.TypedValue.fromInt16(reader.readBitShort());
      case Int32: return AcEvalExpr.TypedValue.fromInt32(reader.readBitLong());
      // UInt32 uses the same bit-long read as Int32; the difference lies only in the factory it is
      // passed to.
      case UInt32: return AcEvalExpr.TypedValue.fromUInt32(reader.readBitLong());
      case Text: return AcEvalExpr.TypedValue.fromString(reader.readVariableText());
    }
    // Reached for any known type constant that the switch does not list.
    throw new IOException("Unsupported standard value type in dynamic block evaluation: " + std + "!");
  }

  @Override
  public @Nullable Integer getDwgObjectType() {
    return null;
  }

  public static @NotNull AcEvalExpr.ParameterNodeConnection readConnection(@NotNull DwgReader reader) throws IOException {
    final int cnId = reader.readBitLong();
    final String cnName = reader.readVariableText();
    return new AcEvalExpr.ParameterNodeConnection(cnId, cnName);
  }
}
