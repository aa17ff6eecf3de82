package de.torrino.ac.io.dwg;

import de.torrino.ac.db.AcColor;
import de.torrino.ac.fonts.Unicode;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.Coordinates3D;
import de.torrino.trafo.IVector3D;
import de.torrino.util.ac.Sentinel;

import java.io.IOException;

/**
 * Writer to write the bits within a DWG file section.
 */
public interface DwgBitStreamWriter {
  /**
   * Adjust position of stream to the beginning of the next byte, if the
   * current position is not at the beginning of a byte.
   *
   * @return number of skipped bits; may be 0
   */
  int adjustToByteBorder();

  /**
   * Writes a bool value to the stream as a single bit.
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  default void writeBool(final boolean value) throws IOException {
    // True is written as bit 1, false as bit 0.
    this.writeBits(value ? 1 : 0, 1);
  }

  /**
   * Writes a single bit to the stream, which is set if the value is not 0.
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  default void writeBit(final int value) throws IOException {
    this.writeBits(value != 0 ? 1 : 0, 1);
  }

  /**
   * Writes a specific number of bits of a value to the stream.
   *
   * @param value the value to be written
   * @param numberOfBits number of bits
   * @throws IOException if an IO exception occurs
   */
  void writeBits(final int value, final int numberOfBits) throws IOException;

  /**
   * Writes a bit triplet to the stream.
   * <br> "3B_BIT"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  default void writeBitTriplet(final int value) throws IOException {
    this.writeBits(value, 3);
  }

  /**
   * Writes all given bytes to the stream.
   *
   * @param bytes the value to be written
   * @throws IOException if an IO exception occurs
   */
  default void writeBytes(@NotNull final byte[] bytes) throws IOException {
    this.writeBytes(bytes, 0, bytes.length);
  }

  /**
   * Gets the current position within the stream.
   *
   * @return the current position, never <code>null</code>
   */
  @NotNull
  DwgFilePosition getCurrentPosition();

  /**
   * Gets the written bits.
   *
   * @return boolean array
   */
  boolean[] getBits();

  /**
   * Writes a specific number of bytes to the stream.
   *
   * @param bytes the value to be written
   * @param offset write offset
   * @param length number of bytes to write
   * @throws IOException if an IO exception occurs
   */
  void writeBytes(@NotNull byte[] bytes, int offset, int length) throws IOException;


  /**
   * Writes a raw char value (8 bits) to the stream. No compression may be done.
   * <br> "RC"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeRawChar(int value) throws IOException;


  /**
   * Writes a bitshort value to the stream.
   * <br> "BS"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeBitShort(short value) throws IOException;

  /**
   * Writes a raw short value (16 bits) to the stream. No compression may be done.
   * <br> "RS"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeRawShort(short value) throws IOException;

  /**
   * Writes a bit long value to the stream.
   * <br> "BL"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeBitLong(int value) throws IOException;

  /**
   * Writes a raw long value (32 bits) to the stream. No compression may be done.
   * <br> "RL"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeRawLong(int value) throws IOException;

  /**
   * Writes a bitlong long value to the stream.
   * <br> "BLL"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeBitLongLong(long value) throws IOException;

  /**
   * Writes a raw long long value to the stream. No compression may be done.
   * <br> "RLL"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeRawLongLong(long value) throws IOException;

  /**
   * Writes a bit double value to the stream.
   * <br> "BD"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeBitDouble(double value) throws IOException;

  /**
   * Writes a raw double value (i.e. a standard double value) to the stream.
   * No compression may be done. Advances position of stream accordingly.
   * <br />
   * "RD"
   *
   * @param value the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeRawDouble(double value) throws IOException;

  /**
   * X is written before Y; readers must use the same order.
   */
  default void writeBitCoords2D(@NotNull final Coordinates2D value) throws IOException {
    this.writeBitDouble(value.getX());
    this.writeBitDouble(value.getY());
  }

  default void writeRawCoords2D(@NotNull final Coordinates2D value) throws IOException {
    this.writeRawDouble(value.getX());
    this.writeRawDouble(value.getY());
  }

  /**
   * Components go in X, Y, Z order.
   */
  default void writeBitCoord3D(@NotNull final Coordinates3D value) throws IOException {
    this.writeBitDouble(value.getX());
    this.writeBitDouble(value.getY());
    this.writeBitDouble(value.getZ());
  }

  default void writeRawCoord3D(@NotNull final Coordinates3D value) throws IOException {
    this.writeRawDouble(value.getX());
    this.writeRawDouble(value.getY());
    this.writeRawDouble(value.getZ());
  }

  /**
   * Writes the value in 7-bit groups; with includesSign the last byte holds 6 bits and a sign bit.
   */
  void writeModularChars(int value, boolean includesSign) throws IOException;

  /**
   * Writes the value in 15-bit groups inside raw shorts, with bit 0x8000 marking a following
   * short.
   */
  void writeModularShorts(long value) throws IOException;

  void writeBitExtrusion(@NotNull IVector3D value) throws IOException;

  void writeBitThickness(double value) throws IOException;

  /**
   * The second argument is the default value the written value is compared against.
   */
  void writeBitDoubleWithDefault(double value, double doubleValue) throws IOException;

  void writeSentinel(@NotNull final Sentinel sentinel) throws IOException;

  void writeObjectType(short value) throws IOException;

  void writeCmColor(@NotNull AcColor value) throws IOException;

  void writeTrueColor(@NotNull AcColor value) throws IOException;

  void writeEntityColor(@NotNull AcColor value) throws IOException;

  void setTextMapper(@NotNull Unicode.UnicodeMapper textMapper);

  @NotNull
  Unicode.UnicodeMapper getTextMapper();

  /**
   * Writes a "T" value (text) to the stream.
   * <br> "T"
   * @param text the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeText(@NotNull String text) throws IOException;

  /**
   * Writes a "TU" value (text in Unicode) to the stream.
   * <br> "TU"
   * @param text the value to be written
   * @throws IOException if an IO exception occurs
   */
  void writeUnicodeText(@NotNull String text) throws IOException;

  /**
   * Text whose format depends on the file version; subclasses may switch to Unicode text.
   */
  void writeVariableText(@NotNull String text) throws IOException;

  /**
   * Writes a handle value to the stream.
   * <br> "H"
   * @param newHandle the handle to be written
   * @param referencingHandle the handle relative to which <code>newHandle</code> may be written
   * @throws IOException if an IO exception occurs
   */
  void writeHandle(@NotNull DwgHandle newHandle, long referencingHandle) throws IOException;

  /**
   * Creates a reader over the written data, so output can be read back in the matching format.
   */
  @NotNull
  DwgBitStreamReader createReader() throws IOException;
}
