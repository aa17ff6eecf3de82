/*
 * Reads a printer device mode record from a ByteBuffer and keeps its main printing settings for
 * display in toString. The constructor reads the fixed fields in order, skipping those it doesn't
 * keep. It then jumps to the record's stated size and copies the driver extra bytes. The 32-byte
 * name fields are cut at their first zero byte. The buffer's byte order is used as it stands.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Printer device mode (DEVMODEA structure) as found in a {@link TargetDevice}.
 * After construction the buffer is positioned behind the structure and its driver extra data.
 */
public class DeviceMode
{
    /**
     * Each name field takes exactly this many bytes, however short the text inside it is.
     */
    private static final int NAME_LENGTH = 32;

    @NotNull
    private final String deviceName;
    private final int specVersion;
    private final int driverVersion;
    private final int fields;
    private final short orientation;
    private final short paperSize;
    private final short paperLength;
    private final short paperWidth;
    private final short scale;
    private final short copies;
    private final short printQuality;
    private final short yResolution;
    @NotNull
    private final String formName;
    @NotNull
    private final byte[] driverExtra;

    public DeviceMode(@NotNull final ByteBuffer in)
    {
        // The start is kept because size counts from the record's start, not from here; with base
        // 100 and size 156 the extra data begins at 256.
        final int base = in.position();
        deviceName = readName(in);
        specVersion = OleUtil.readUnsignedShort(in);
        driverVersion = OleUtil.readUnsignedShort(in);
        final int size = OleUtil.readUnsignedShort(in);
        final int driverExtraSize = OleUtil.readUnsignedShort(in);
        fields = in.getInt();
        orientation = in.getShort();
        paperSize = in.getShort();
        paperLength = in.getShort();
        paperWidth = in.getShort();
        scale = in.getShort();
        copies = in.getShort();
        // Skipped values must still be read so the fields after them land on their right offsets.
        in.getShort(); // default source
        printQuality = in.getShort();
        in.getShort(); // color
        in.getShort(); // duplex
        yResolution = in.getShort();
        in.getShort(); // true type option
        in.getShort(); // collate
        formName = readName(in);
        // the remaining members depend on the spec version, size tells where the extra data starts
        in.position(base + size);
        // The extra block runs from base + size for driverExtraSize bytes; if fewer remain, get
        // throws BufferUnderflowException.
        driverExtra = new byte[driverExtraSize];
        in.get(driverExtra);
    }

    @NotNull
    private static String readName(@NotNull final ByteBuffer in)
    {
        final byte[] bytes = new byte[NAME_LENGTH];
        in.get(bytes);
        int len = 0;
        // A name that fills all 32 bytes has no zero byte and keeps its full length.
        while (len < bytes.length && bytes[len] != 0)
        {
            ++len;
        }
        // ISO-8859-1 turns each byte into exactly one char, so no byte is lost or merged.
        return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString()
    {
        return String.format("DeviceMode{device=%s, spec=0x%04x, driver=0x%04x, fields=0x%08x, orientation=%d, " +
            "paperSize=%d, paperLength=%d, paperWidth=%d, scale=%d, copies=%d, quality=%d, yResolution=%d, form=%s, extra=%d bytes}",
            deviceName, specVersion, driverVersion, fields, orientation,
            paperSize, paperLength, paperWidth, scale, copies, printQuality, yResolution, formName, driverExtra.length);
    }
}
