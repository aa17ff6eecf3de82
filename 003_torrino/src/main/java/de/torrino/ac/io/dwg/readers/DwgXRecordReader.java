/*
 * Reads an XRECORD object from DWG data into an AcXRecord. The data is a byte count, then a run of
 * DXF-style groups, and on R2000 and newer a cloning flag; each group is a raw group code followed
 * by a value whose encoding depends on that code. readObjectData calls readGroup until the read
 * position reaches the end computed from the byte count, adding each group to the record. Handle
 * values the reader cannot resolve yet are wrapped in a proxy group that is filled in once the
 * handle becomes known.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcXRecord;
import de.torrino.ac.db.DuplicateRecordCloning;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfInt8Group;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for {@link AcXRecord} objects.
 */
class DwgXRecordReader extends DwgObjectReader<AcXRecord> {
  public static final int DWG_OBJECT_TYPE = 79;
  public static final String AC_CLASS = "AcDbXrecord";

  /**
   * Creates the DWG object reader for AcXRecord.
   */
  public DwgXRecordReader() {
    super();
  }

  @Override
  @NotNull
  protected AcXRecord create(@NotNull DwgReader dwgReader) {
    // Returns an empty record bound to the reader's drawing; its groups are added in
    // readObjectData.
    return new AcXRecord(dwgReader.getDrawing());
  }

  /**
   * Reads a dxf group from the dwg file.
   *
   * @param reader the reader
   *
   * @return the read group, or {@code null} if the group code is not supported
   *
   * @throws IOException if it occurs
   */
  @Nullable
  private static DxfGroup readGroup(@NotNull DwgReader reader) throws IOException {
    final short raw_code = reader.readRawShort();
    // group code 5 is always read as a handle
    DxfGroup.GroupType type = (raw_code == 5) ? DxfGroup.HANDLE : DxfGroup.type(raw_code);

    if (type == DxfGroup.STRING) {
      String str = reader.readRawString();
      return new DxfStringGroup(raw_code, str);
    } else if (type == DxfGroup.FLOAT) {
      double data = reader.readRawDouble();
      return new DxfFloatGroup(raw_code, data);
    } else if (type == DxfGroup.BOOLEAN) {
      // Booleans take one raw char, and any nonzero value maps to true: 0 gives false, while 1 or
      // 255 give true.
      char data = reader.readRawChar();
      return new DxfBooleanGroup(raw_code, data != 0);
    } else if (type == DxfGroup.XVAL) {
      return new DxfPoint3DGroup(raw_code, reader.readRawPoint3D());
    } else if (type == DxfGroup.INT16) {
      int data = reader.readRawShort();
      return new DxfInt16Group(raw_code, (short) data);
    } else if (type == DxfGroup.INT32) {
      return new DxfInt32Group(raw_code, reader.readRawLong());
    } else if (type == DxfGroup.INT64) {
      long data = reader.readRawLongLong();
      return new DxfInt64Group(raw_code, data);
    } else if (type == DxfGroup.INT8) {
      char data = reader.readRawChar();
      return new DxfInt8Group(raw_code, (short) data);
    } else if (type == DxfGroup.HANDLE) {
      // The handle value is read as a raw 64-bit number and looked up; if the handle is already
      // known, a plain handle group is returned.
      final long hdval = reader.readRawLongLong();
      final AcHandle handle = reader.getHandle(hdval);
      if (handle != null) {
        return new DxfHandleGroup(raw_code, handle);
      }

      // Otherwise a proxy group is returned at once, and the reader is asked to call setHandle on
      // it when this value resolves, so the group's handle stays unset until then.
      final ProxyDxfHandleGroup group = new ProxyDxfHandleGroup(raw_code);
      reader.addHandleResolver(hdval, group::setHandle);
      return group;
    } else if (type == DxfGroup.BYTEARR) {
      // The array length is a single raw char read just before the bytes.
      byte[] data = new byte[reader.readRawChar()];
      reader.readBytes(data);
      return new DxfByteArrayGroup(raw_code, data);
    }

    // Returning null makes readObjectData abandon the rest of this record.
    Debug.error("XRECORD with unsupported group code: %0 (type: %1)", raw_code, type);
    return null;
  }

  @Override
  protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo objectReadInfo, @NotNull AcXRecord object) throws IOException {

    // XRECORD Object
    // BL: numdatabytes
    // Dxf groups:
    //   RS: group code
    //   ...: group value (according to the type)
    // R2000+: BS: cloning flag

    final int numdatabytes = reader.readBitLong();
    // The end is counted in bits from the position after the byte count, so a numdatabytes of 12
    // puts it 96 bits further on.
    final DwgFilePosition xrec_end = reader.getPosition().withBitOffset(8 * numdatabytes);
    // Read dxf group until we've reached end of the data.
    while (reader.getPosition().compareTo(xrec_end) < 0) {
      DxfGroup group = readGroup(reader);
      if (group == null) {
        // No branch could read the value of an unsupported group, so the position jumps to the
        // end, which also ends the loop; any groups after it are dropped.
        reader.setPosition(xrec_end);
        continue;
      }
      object.addGroup(group);
    }
    if (reader.isR2000AndNewer()) {
      // The cloning flag is read only for R2000 and newer, with NotApplicable passed to
      // fromInternal as the fallback; older files leave the record's default.
      object.setDuplicateRecordCloningType(DuplicateRecordCloning.fromInternal(reader.readBitShort(),
                                                                               DuplicateRecordCloning.NotApplicable));
    }
  }

  @Override
  @NotNull
  public String getDxfObjectType() {
    return "XRECORD";
  }

  @Override
  @NotNull
  public String getAcClass() {
    return AC_CLASS;
  }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public Class<AcXRecord> getDecaffClass() {
        return AcXRecord.class;
    }
}
