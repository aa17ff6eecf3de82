/*
 * Parses a target-device record from a ByteBuffer, where four unsigned-short offsets locate three
 * zero-terminated single-byte strings and an optional DeviceMode. Each offset counts from the
 * position where the record starts. The constructor reads all four offsets first, then jumps to
 * each target through readAnsiString, which moves the buffer position. An offset of zero marks
 * that part as absent and yields null. Afterwards the buffer sits wherever the last part read
 * ended, so callers continue from there.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class TargetDevice
{
    @Nullable
    private final String driverName;
    @Nullable
    private final String deviceName;
    @Nullable
    private final String portName;
    @Nullable
    private final DeviceMode extDevMode;

    public TargetDevice(@NotNull final ByteBuffer in) throws IOException
    {
        // All strings are encoded as ANSI strings, offset starts from here
        final int base = in.position();
        final int tdDriverNameOffset = OleUtil.readUnsignedShort(in);
        final int tdDeviceNameOffset = OleUtil.readUnsignedShort(in);
        final int tdPortNameOffset   = OleUtil.readUnsignedShort(in);
        final int tdExtDevModeOffset = OleUtil.readUnsignedShort(in);

        driverName = readAnsiString(in, base, tdDriverNameOffset);
        deviceName = readAnsiString(in, base, tdDeviceNameOffset);
        portName   = readAnsiString(in, base, tdPortNameOffset);

        if (tdExtDevModeOffset != 0)
        {
            // The DeviceMode constructor reads from the current position, so the buffer must be
            // moved first.
            in.position(base + tdExtDevModeOffset);
            extDevMode = new DeviceMode(in);
        }
        else
        {
            extDevMode = null;
        }
    }

    @Nullable
    public String getDriverName()
    {
        return driverName;
    }

    @Nullable
    public String getDeviceName()
    {
        return deviceName;
    }

    @Nullable
    public String getPortName()
    {
        return portName;
    }

    @Nullable
    public DeviceMode getExtDevMode()
    {
        return extDevMode;
    }

    /*
     * Read the zero-terminated string with the given fileOffset
     * Return null, if the offset is 0
     */

    @Nullable
    private static String readAnsiString(@NotNull final ByteBuffer in, final int base, final int fileOffset) throws UnsupportedEncodingException
    {
        switch (fileOffset)
        {
            case 0:

                // null will be taken if fileOffset is 0.
                return null;

            default:
                break;

        }

        in.position(base + fileOffset);
        // Scan forward to the terminator; if there is none, get throws BufferUnderflowException at
        // the buffer's limit.
        while (in.get() != 0)
        {
        }

        final int offset = in.position() - base;
        // length including the terminating zero byte
        final int cb = offset - fileOffset;

        in.position(base + fileOffset);
        final byte[] bytes = new byte[cb];
        in.get(bytes);

        // Example: fileOffset 8 with bytes 'a', 'b', 0 there leaves the position at base+11, so cb
        // is 3 and the two bytes before the zero become "ab". ISO8859-1 maps each byte to one
        // char.
        return new String(bytes, 0, cb - 1, "ISO8859-1");
    }

    @Override
    public String toString()
    {
        return String.format("TargetDevice{" +
            "driver=%s, device=%s, port=%s, extDevMode=%s",
            driverName, deviceName, portName, extDevMode
        );
    }
}
