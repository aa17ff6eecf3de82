/*
 * Reads an XRECORD object: a size-bounded run of DXF-style groups, then a duplicate record cloning
 * setting in R2000 and newer files. readGroup decodes one group from a raw group code, with the
 * value type derived from that code. readObjectData repeats readGroup until the stream position
 * reaches the end of the data block. A handle that the reader does not know yet is returned as a
 * proxy group, which gets its handle through a resolver registered with the reader.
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

class DwgXRecordReader extends DwgObjectReader<AcXRecord> {
    /**
     * DWG object type number returned by getDwgObjectType.
     */
    public static final int DWG_OBJECT_TYPE = 79;

    @Override
    @NotNull
    protected AcXRecord create(@NotNull DwgReader reader) {
        return new AcXRecord(reader.getDrawing());
    }

    /**
     * Returns null only after logging an unsupported group type. The caller treats null as the end
     * of usable data.
     */
    @Nullable
    private static DxfGroup readGroup(@NotNull DwgReader reader) throws IOException {
        // Group code for data as stored in DXF
        short key = reader.readRawShort();
        // Code 5 is a handle, otherwise the DXF group type follows from the code
        DxfGroup.GroupType type = key == 5 ? DxfGroup.HANDLE : DxfGroup.type(key);
        if (type == DxfGroup.STRING) {
            return new DxfStringGroup(key, reader.readRawString());
        }
        if (type == DxfGroup.FLOAT) {
            return new DxfFloatGroup(key, reader.readRawDouble());
        }
        if (type == DxfGroup.BOOLEAN) {
            // Any nonzero byte counts as true.
            return new DxfBooleanGroup(key, reader.readRawChar() != '\0');
        }
        if (type == DxfGroup.XVAL) {
            return new DxfPoint3DGroup(key, reader.readRawPoint3D());
        }
        if (type == DxfGroup.INT16) {
            return new DxfInt16Group(key, reader.readRawShort());
        }
        if (type == DxfGroup.INT32) {
            return new DxfInt32Group(key, reader.readRawLong());
        }
        if (type == DxfGroup.INT64) {
            return new DxfInt64Group(key, reader.readRawLongLong());
        }
        if (type == DxfGroup.INT8) {
            return new DxfInt8Group(key, (short) reader.readRawChar());
        }
        if (type == DxfGroup.HANDLE) {
            // Handles are stored as raw 8-byte values, not as DWG handle references.
            long handle = reader.readRawLongLong();
            AcHandle h = reader.getHandle(handle);
            if (h != null) {
                return new DxfHandleGroup(key, h);
            }
            // The handle is not known yet, so a proxy group is returned, and phg::setHandle is
            // registered with the reader for this handle number.
            ProxyDxfHandleGroup phg = new ProxyDxfHandleGroup(key);
            reader.addHandleResolver(handle, phg::setHandle);
            return phg;
        }
        if (type == DxfGroup.BYTEARR) {
            // The byte array has a single raw char as its length prefix, followed by that many
            // bytes.
            byte[] data = new byte[reader.readRawChar()];
            reader.readBytes(data);
            return new DxfByteArrayGroup(key, data);
        }
        Debug.error("XRECORD with unsupported group code: %0 (type: %1)", key, type);
        return null;
    }

    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo info, @NotNull AcXRecord object) throws IOException {
        // The value is a byte count, so the end lies 8 bits per byte beyond the current position.
        // For example, 12 gives an end 96 bits further on.
        int maxBit = reader.readBitLong();
        DwgFilePosition posAfter = reader.getPosition().withBitOffset(8L * maxBit);
        while (reader.getPosition().compareTo(posAfter) < 0) {
            DxfGroup group = readGroup(reader);
            if (group == null) {
                // After an unsupported group the size of its value is unknown, so later groups
                // cannot be located. Jumping to the end skips them and also ends the loop.
                reader.setPosition(posAfter);
            } else {
                object.addGroup(group);
            }
        }

        if (reader.isR2000AndNewer()) {
            // Only R2000 and newer store this bit short. NotApplicable is passed as the fallback.
            object.setDuplicateRecordCloningType(DuplicateRecordCloning.fromInternal(reader.readBitShort(), DuplicateRecordCloning.NotApplicable));
        }
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "XRECORD";
    }

    @Override
    @Nullable
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbXrecord";
    }

    @Override
    @NotNull
    public Class<AcXRecord> getDecaffClass() {
        return AcXRecord.class;
    }
}
