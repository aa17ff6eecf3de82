package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

import java.nio.ByteBuffer;

/**
 * Helper for the object info stream.
 *
 **/
public class OleObjectInfoStream
{
    public final static String NAME = "\u0003ObjInfo";
    public final static String PATH = "/" + NAME;

    /**
     * First set of persistence flags.
     */
    @NotNull
    private final EnumBitMask<OdtPersist1Flags> odtPersist1;

    /**
     * Format of the content.
     */
    @NotNull
    private final ContentFormat contentFormat;

    /**
     * Second set of persistence flags, empty if not present.
     */
    @NotNull
    private final EnumBitMask<OdtPersist2Flags> odtPersist2;

    OleObjectInfoStream(@NotNull ByteBuffer buffer)
    {
        this.odtPersist1 = OdtPersist1Flags.fromInternal(buffer.getShort());
        this.contentFormat = ContentFormat.fromInternal(buffer.getShort(), ContentFormat.Undefined);
        EnumBitMask<OdtPersist2Flags> p2Flags;
        if (buffer.position() + 2 <= buffer.limit() - buffer.arrayOffset())
        {
            p2Flags = OdtPersist2Flags.fromInternal(buffer.getShort());
        }
        else
        {
            p2Flags = OdtPersist2Flags.NONE;
        }
        this.odtPersist2 = p2Flags;
    }

    /**
     * Returns the persist flags 1
     *
     * @return The ODT persist 1 flag
     */
    @NotNull
    public EnumBitMask<OdtPersist1Flags> getOdtPersist1()
    {
        return odtPersist1;
    }

    /**
     * Gets the type of data contained.
     *
     * @return The data type
     */
    @NotNull
    public ContentFormat getContentFormat()
    {
        return contentFormat;
    }

    /**
     * Returns the persist flags 2
     *
     * @return The ODT persist 2 flag
     */
    @NotNull
    public EnumBitMask<OdtPersist2Flags> getOdtPersist2()
    {
        return odtPersist2;
    }
}
