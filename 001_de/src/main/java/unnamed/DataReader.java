package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.fonts.FontFormat;

/**
 * Source of primitive values read in sequence; every read may fail with AppException.
 */
public interface DataReader
{
  /**
   * Reads a text.
   *
   * @param format the font format
   * @return the text read
   */
  String readText(FontFormat format)
    throws AppException;

  String readString()
    throws AppException;

  byte[] readBytes()
    throws AppException;

  double readDouble()
    throws AppException;

  short readShort()
    throws AppException;

  /**
   * Reads a group code, which is kept separate from readShort.
   */
  short readCode()
    throws AppException;

  int readInt()
    throws AppException;

  long readLong()
    throws AppException;

  boolean readBoolean()
    throws AppException;
}
