/*
 * Reads a proxy entity record. It decodes the application class id, the two data version numbers
 * and the DXF-format flag, then copies the rest of the entity's bit data unchanged into a byte
 * array. For R2007 and newer it also copies the separate string stream. The raw bit copying is
 * shared by both blocks through one helper that packs a bit count into whole bytes.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcProxyEntity;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.generics.function.Procedure2;
import de.torrino.util.debug.Debug;

import java.io.IOException;

class DwgProxyEntityReader extends DwgEntityReader<AcProxyEntity> {

    /**
     * DWG object type of this class
     */
    static final int DWG_OBJECT_TYPE = 0x01f2;
    /**
     * ACDB class of this class
     */
    static final String AC_CLASS = "AcDbProxyEntity";

    @Override
    @NotNull
    protected AcProxyEntity create(@NotNull final DwgReader reader) {
        return new AcProxyEntity(reader.getDrawing());
    }

    @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "AutoUnboxing"})
    @Override
    protected void readInternalData(@NotNull final DwgReader reader,
                                    @NotNull final ObjectInfo objectInfo,
                                    @NotNull final AcProxyEntity entity) throws IOException {
        // The id is read as a bit long and kept only in its low 16 bits.
        entity.setApplicationClassId((short) reader.readBitLong());
        if (reader.isR2018AndNewer()) {
            entity.setBasicDataVersion(reader.readBitShort());
            entity.setMaintenanceDataVersion(reader.readBitLong());
        } else {
            // Before R2018 both versions are packed into one long: the low 16 bits hold the basic
            // version and the high 16 bits the maintenance version. For example, 0x00050002 gives
            // basic 2 and maintenance 5.
            final int versions = reader.readBitLong();
            entity.setBasicDataVersion(versions & 0xffff);
            entity.setMaintenanceDataVersion((versions >>> 16) & 0xffff);
        }

        entity.setDxfFormat(reader.readBool());

        // The bit count is everything left between the current position and the object's data end,
        // so this must be the last read from the main data.
        readAndSetBitArray(reader, objectInfo.getEndDataPosition().getBitPosition()-reader.getPosition().getBitPosition(), entity::setEntityData);

        if (reader.isR2007AndNewer()) {
            // We have a string area with text!

            final long nBits = objectInfo.getStringStreamSize();
            // A zero or negative size means there is no string data, and the string setter is not
            // called.
            if (nBits > 0) {
                readAndSetBitArray(reader, nBits, entity::setStringData);
            }
        }
    }

    /**
     * Reads entityDataBits bits into a byte array rounded up to whole bytes and passes the bit
     * count and bytes to the setter. For example, 13 bits gives 2 bytes: one full byte, then 5
     * bits stored in the high bits of the last byte.
     */
    private static void readAndSetBitArray(@NotNull final DwgReader reader,
                                           final long entityDataBits,
                                           final @NotNull Procedure2<Long, byte[]> bitLengthSetter) throws IOException {
        final long byteSize = (entityDataBits + 7L) / 8L;
        // If the byte count cannot fit in a Java array, a warning is logged and the setter is
        // never called, so the entity keeps no data for this block.
        if (byteSize > Integer.MAX_VALUE) {
            Debug.warn("Too many bytes for binary data: %0", byteSize);
            return;
        }
        final byte[] data = new byte[(int) byteSize];
        final int bitPosition = (int) entityDataBits % 8;
        if (bitPosition == 0) {
            reader.readBytes(data);
        } else {
            reader.readBytes(data, 0, data.length - 1);
            final int lastBits = reader.readBits(bitPosition);
            // The remaining bits are shifted left so they fill the top of the last byte. With 5
            // bits the shift is 3, and the low bits are zero.
            data[data.length - 1] = (byte) (lastBits << (8 - bitPosition));
        }

        bitLengthSetter.apply(entityDataBits, data);
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "ACAD_PROXY_ENTITY";
    }

    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
