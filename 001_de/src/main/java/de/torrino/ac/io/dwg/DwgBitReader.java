package de.torrino.ac.io.dwg;

import java.io.EOFException;
import java.io.IOException;

import de.torrino.ac.database.Colour;
import de.torrino.ac.fonts.FontFormat;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.ShapeData;
import unnamed.Vec3;
import unnamed.BytePattern;

/**
 * Reads symbols and basic types from an input stream.
 *
 */
public interface DwgBitReader
{

  /**
   * Reads a handle reference.
   *
   * @return the handle reference read
   */
  BitPosition readHandleRef();

    /**
     * Moves to the position of a handle reference; EOFException when it lies past the data.
     */
    void seekToHandle(BitPosition handleAddress) throws EOFException;

  /**
   * Reads a single bit
   */
  int readBit();

  /**
   * Reads a single bit
   */
  boolean readBitFlag();

  /**
   * Reads a signed short.
   *
   * @return the short value read
   */
  short readSingleBit();

  /**
   * Returns the next {@code numBits} bits of the stream as unsigned int.
   * @param numBits the number of bits to read
   * @return an unsigned int representation
   */
  int readRawBits(int numBits);

  /**
   * Reads some chars off the Stream.
   *
   * @param dest        the destination to write the result into
   * @param destOffset  the offset within the destination array
   * @param destLength  the number of bytes to read
   * @throws IOException if the operation fails
   */
  void readBytes(byte[] dest, int destOffset, int destLength) throws IOException;

    /**
     * Byte-based counterpart of seekToHandle; EOFException when the offset lies past the end.
     */
    void seekTo(long byteOffset) throws EOFException;

    char readRawChar();

  short readBitShort();

  /**
   * Returned as a Java short, so values above 32767 appear negative; mask with 0xFFFF for
   * 0..65535.
   */
  short readRawShort();

  int readBitLong();

    /**
   * Reads a <strong>B</strong>it-coded <strong>Short</strong> value.
   *
   * @return the value read
   */
  int readRawLong();

  /**
   * Reads a long value.
   *
   * @return the value read
   */
  long readBitLongLong();

  /**
   * Reads a <strong>B</strong>it-coded <strong>Long</strong> value.
   *
   * @return the value read
   */
  long readRawLongLong();

  /**
   * Reads a double value.
   *
   * @return the value read
   */
  double readBitDouble();

  /**
   * Reads a <strong>B</strong>it-coded <strong>Double</strong> value.
   *
   * @return the value read
   */
  double readRawDouble();

  /**
   * Reads a 2D point.
   *
   * @return the coordinate read
   */
  ShapeData readBitVector2D();

  /**
   * Reads a 3D point.
   *
   * @return the coordinate read
   */
  ModelEvent readBitPoint2D();

  /**
   * Reads a 3D vector.
   *
   * @return the coordinate read
   */
  Vec3 readVector3D();

  /**
   * Reads a 2D vector.
   *
   * @return the coordinate read
   */
  Point2 readBitPoint3D();

  /**
   * Reads a 2D point with default handling.
   *
   * @return the coordinate read
   */
  ShapeData readRawVector2D();

  /**
   * Reads a 3D point with default handling.
   *
   * @return the coordinate read
   */
  ModelEvent readRawPoint2D();

  /**
   * Reads a 2D vector with default handling.
   *
   * @return the coordinate read
   */
  Point2 readRawPoint3D();

  int readBitShortCount(boolean wasCompact);

  long readBitLongValue();

  /**
   * Reads a 3D vector with default handling.
   *
   * @return the coordinate read
   */
  Vec3 readVector3DDefault();

  /**
   * DwgBitReaderR2000 reads a flag bit first and returns 0 when it is set, otherwise a raw double.
   */
  double readDoubleDefault();

  /**
   * Reads a double value relative to a previous one.
   *
   * @param last the previous value
   * @return the value read
   */
  double readDoubleWithDefault(double last);

  /**
   * Reads a section.
   *
   * @return the section read
   * @throws IOException if an i/o error occurs
   */
  BytePattern readSection() throws IOException;

  /**
   * DwgBitReaderLatest reads a 2-bit selector first; its override gives the value ranges.
   */
  short readModularShort();

  /**
   * DwgBitReaderExtended reads this with the owner-handle routine.
   */
  Colour readColor(DwgBitReader text) throws IOException;

  /**
   * A colour name is read from {@code text}, the string stream.
   */
  Colour readTrueColor(DwgBitReader text) throws IOException;

  /**
   * DwgBitReaderExtended returns Colour.byBlock when the flag short is 0.
   */
  Colour readEntityColor() throws IOException;

  void setFontMetadata(FontFormat metaData);

    FontFormat getFontMetadata();

    String readVariableText() throws IOException;

    String readStringRaw();

  /**
   * DwgBitReaderUnicode reads this exactly like readStringRaw.
   */
  String readTextValue() throws IOException;

  HandleRef readObjectAt(long byteOffset) throws IOException;

  // ---

  int readBitsUnsigned(int length);

  // ---

  DwgBitReader openAt(BitPosition position, long length) throws EOFException;

    void setDebugLabel(String label);

  void resetPosition();

  void readHandleTyped(BitPosition limit, int kind, ValueKind expected) throws EOFException;
}
