/*
 * Reads proxy entities by storing their raw payload instead of interpreting it. readProxyDwgData
 * is shared with the proxy object reader. It fills a ProxyDwgData with the class id, the format
 * versions, a DXF flag, all object data bits up to the end of the data section, the optional
 * string stream bits and every trailing handle. readEntityData then copies these values onto the
 * entity. readAndSetBitArray packs any bit count into a left-aligned byte array.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcProxyEntity;
import de.torrino.ac.io.dwg.DwgHandle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Procedure2;
import de.torrino.util.debug.Debug;

import java.io.IOException;

/**
 * Reader for a proxy entity.
 *
 * @see AcProxyEntity
 */
@SuppressWarnings("WeakerAccess")
/* package */ class DwgProxyEntityReader extends DwgEntityReader<AcProxyEntity>
{
    /** The DWG object type.  */
    /* package */ static final int DWG_OBJECT_TYPE = 0x1f2;


    @Override
    public @NotNull AcProxyEntity create(final @NotNull DwgReader reader)
    {
        return new AcProxyEntity(reader.getDrawing());
    }

    @Override
    public void readEntityData(final @NotNull DwgReader reader,
                               final @NotNull ObjectReadInfo info,
                               final @NotNull AcProxyEntity entity) throws IOException
    {
        // The entity's own handle value is handed on, since every trailing handle is read with it.
        readProxyDwgData(reader, info, entity.getDwgData(), entity.getHandle().getValue());
        // The entity writes its own copy of the values, so they are handed on to it.
        final AcHandledObject<?>.ProxyDwgData data = entity.getDwgData();
        entity.setApplicationClassId(data.getApplicationClassId());
        entity.setBasicDataVersion(data.getDwgFormatVersion());
        entity.setMaintenanceDataVersion(data.getMaintenanceDataVersion());
        entity.setDxfFormat(data.isOriginalDxf());
        entity.setEntityData(data.getObjectDataBitSize(), data.getObjectData());
        // String data is copied only when the string stream had bits; a size of zero leaves
        // setStringData uncalled.
        if (data.getStringDataBitSize() > 0)
        {
            entity.setStringData(data.getStringDataBitSize(), data.getStringData());
        }
    }

    /* package */ static void readProxyDwgData(final @NotNull DwgReader reader,
                                               final @NotNull ObjectReadInfo info,
                                               final @NotNull AcHandledObject<?>.ProxyDwgData data,
                                               final long handleValue) throws IOException
    {
        // The class id arrives as a 32-bit value, but the cast keeps only its low 16 bits.
        data.setApplicationClassId((short)reader.readBitLong());
        // R2018 and newer files store the two versions as separate fields.
        if (reader.isR2018AndNewer())
        {
            data.setDwgFormatVersion(reader.readBitShort());
            data.setMaintenanceDataVersion(reader.readBitLong());
        }
        else
        {
            // Before R2018 both versions share one 32-bit value. Example: 0x00030015 gives format
            // version 0x15 and maintenance version 3.
            final int dwgVersion = reader.readBitLong();
            data.setDwgFormatVersion(dwgVersion & 0xffff);
            data.setMaintenanceDataVersion((dwgVersion >>> 16) & 0xffff);
        }
        data.setOriginalDxf(reader.readBool());
        // Everything from the current position to the end of the data is object data. The bit
        // count is the difference of the two bit positions: an end of 1000 and a current position
        // of 840 give 160 bits, or 20 bytes. A negative difference is rejected inside the helper.
        readAndSetBitArray(reader, info.getEndDataPosition().getBitPosition() - reader.getPosition().getBitPosition(), data::setObjectData);
        if (reader.isR2007AndNewer())
        {
            // Only R2007 and newer files have a separate string stream, whose bit size comes from
            // the read info.
            final long streamSize = info.getStringStreamSize();
            if (streamSize > 0)
            {
                readAndSetBitArray(reader, streamSize, data::setStringData);
            }
        }
        // No handle count is stored. The loop ends only when readHandle throws an IOException,
        // which is taken as the end of the handles, and every handle read before that point is
        // kept.
        try
        {
            // read handles until the data is exhausted
            while (true)
            {
                final DwgHandle objectHandle = reader.readHandle(handleValue);
                // Each handle is stored with its ownership code as well as its value.
                data.addObjectId(objectHandle.getOwnership(), objectHandle.getValue());
            }
        }
        catch (IOException e)
        {
            // not a problem
        }
    }

    /**
     * Reads bitCount bits into a new byte array and passes the count and the array to consumer. A
     * negative count, or one that needs more than Integer.MAX_VALUE bytes, only logs a warning,
     * and consumer is not called. A count of zero yields an empty array.
     */
    private static void readAndSetBitArray(final @NotNull DwgReader reader,
                                           final long bitCount,
                                           final @NotNull Procedure2<Long, byte[]> consumer) throws IOException
    {
        if (bitCount < 0)
        {
            Debug.warn("Invalid bit count for binary data: %0", bitCount);
            return;
        }
        // Rounds up to whole bytes: 13 bits need 2 bytes.
        final long byteCount = (bitCount + 7) / 8;
        if (byteCount > Integer.MAX_VALUE)
        {
            Debug.warn("Too many bytes for binary data: %0", byteCount);
            return;
        }
        final byte[] array = new byte[(int)byteCount];
        // rest is the number of bits in the last, partial byte. For 13 bits, rest is 5: one full
        // byte is read, then 5 bits, which are shifted left by 3 so they fill the high end of the
        // last byte and leave the low 3 bits zero.
        final int rest = (int)(bitCount % 8);
        if (rest == 0)
        {
            reader.readBytes(array);
        }
        else
        {
            reader.readBytes(array, 0, array.length - 1);
            final int bits = reader.readBits(rest);
            array[array.length - 1] = (byte)(bits << (8 - rest));
        }
        consumer.apply(bitCount, array);
    }

    @Override
    public @NotNull String getDxfObjectType()
    {
        return "ACAD_PROXY_ENTITY";
    }

    @Override
    public @Nullable Integer getDwgObjectType()
    {
        return DWG_OBJECT_TYPE;
    }

    @Override
    public @NotNull String getAcClass()
    {
        return "AcDbProxyEntity";
    }

    @Override
    public @NotNull Class<AcProxyEntity> getDecaffClass()
    {
        return AcProxyEntity.class;
    }
}
