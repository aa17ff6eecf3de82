package unnamed;

import de.torrino.ac.database.DuplicatePolicy;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.XRecord;
import de.torrino.ac.io.dwg.BitPosition;
import de.torrino.ac.io.dwg.DwgFormatReader;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reads {@link XRecord} instances from a DWG file.
 *
 */
class XRecordReader extends AbstractEntryCodec<XRecord> {

  /**
   * Reads a single group value from the current position of the given reader.
   *
   * <p>The value is returned as a {@link GroupValue}-implementation.
   * @param reader the reader to use
   * @return the Xrecord group value read from the current position
   * (may be {@code null} when the group code has an unsupported type)
   * @throws IOException if i/o has an error
   */
  private static GroupValue readXRecordEntry(DwgFormatReader reader) throws IOException {
    // Each entry starts with a raw group code that selects how its value is encoded.
    short code = reader.readRawShort();
    // Code 5 is always read as a handle, whatever typeOf reports for it.
    GroupType type = code == 5 ? GroupValue.HANDLE_TYPE : GroupValue.typeOf(code);
    if (type == GroupValue.STRING_TYPE) {
      return new StringGroupValue(code, reader.readText());
    } else if (type == GroupValue.FLOAT_TYPE) {
      return new FloatElement(code, reader.readRawDouble());
    } else if (type == GroupValue.BOOLEAN_TYPE) {
      return new BooleanElement(code, (reader.readChar() != 0));
    } else if (type == GroupValue.XVAL_TYPE) {
      return new Point3dValue(code, reader.readRawPoint3d());
    } else if (type == GroupValue.INT16_TYPE) {
      return new Int16Value(code, reader.readRawShort());
    } else if (type == GroupValue.INT32_TYPE) {
      return new Int32Value(code, reader.readUnsignedInt());
    } else if (type == GroupValue.INT64_TYPE) {
      return new Int64Value(code, reader.readBitLongValue());
    } else if (type == GroupValue.INT8_TYPE) {
      // The char is widened to short to hold the 8-bit value.
      return new Int8Value(code, (short) reader.readChar());
    } else if (type == GroupValue.HANDLE_TYPE) {
      // If the handle's object is already known it is referenced directly. Otherwise a placeholder
      // is returned and filled once the handle resolves.
      long handle = reader.readBitLongValue();
      Handle h = reader.getHandle(handle);
      if (h != null) {
        return new ObjectValue(code, h);
      }
      ExtendedDataEntry rGV = new ExtendedDataEntry(code);
      reader.resolveOrDefer(handle, new XRecordObjectCallback(rGV));
      return rGV;
    } else if (type == GroupValue.BYTEARR_TYPE) {
      // The length is a single char, so at most one char's range of bytes follows.
      byte[] bytes = new byte[reader.readChar()];
      reader.readFully(bytes);
      return new ByteArrayElement(code, bytes);
    } else {
      // An unsupported type leaves its value unread, and the caller then skips the rest of the
      // data.
      Debug.warn("XRECORD with unsupported group code: %0 (type: %1)", code, type);
    }
    return null;
  }

  @Override
  protected void readFields(DwgFormatReader reader, XRecord tableRecord) throws IOException {
    // The count is the number of data bytes, converted to an end position in bits, so 10 bytes end
    // 80 bits ahead.
    int cnt = reader.readSignedInt();
    BitPosition pos = reader.getStreamPosition().plusBits(8 * cnt);
    while (reader.getStreamPosition().compareBits(pos) < 0) {
      GroupValue entry = readXRecordEntry(reader);
      // Because the value could not be parsed, the remaining entries are unreadable. Seeking to
      // the end exits the loop.
      if (entry == null) {
        reader.seekTo(pos);
      } else {
        tableRecord.addEntry(entry);
      }
    }
    // The duplicate cloning policy is present only when this flag holds, with NotApplicable as the
    // fallback.
    if (reader.isR2000OrLater()) {
      tableRecord.setDuplicateCloning(DuplicatePolicy.fromIndex(reader.readShort(), DuplicatePolicy.NotApplicable));
    }
  }

  @Override
  protected XRecord create(DwgFormatReader reader) {
    return new XRecord(reader.getDocument());
  }

  @Override
  public String getDxfName() {
    return "XRECORD";
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbXrecord";
  }
}
