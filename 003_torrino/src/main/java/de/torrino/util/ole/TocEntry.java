/*
 * Reads one table-of-contents entry from a ByteBuffer in a fixed order: a ClipboardFormat, a
 * target-device size, the aspect, lIndex and tymed ints, 12 skipped bytes, advf, 4 more skipped
 * bytes, then a TargetDevice when the size is non-zero. Getters expose the parsed fields
 * unchanged.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TocEntry
{
    @NotNull
    private final ClipboardFormat clipboardFormat;
    private final int aspect;
    private final int lIndex;
    private final int tymed;
    private final int advf;
    @Nullable
    private final TargetDevice targetDevice;

    public TocEntry(@NotNull final ByteBuffer in) throws IOException
    {
        clipboardFormat = new ClipboardFormat(in, false);

        final int cbTargetDeviceSize = in.getInt();
        aspect  = in.getInt();
        lIndex  = in.getInt();
        tymed   = in.getInt();
        in.position(in.position() + 12);
        advf    = in.getInt();
        in.position(in.position() + 4);

        // Only whether the size is zero is used here; its value neither limits nor advances the
        // read.
        targetDevice = cbTargetDeviceSize == 0 ? null : new TargetDevice(in);
    }

    @NotNull
    public ClipboardFormat getClipboardFormat()
    {
        return clipboardFormat;
    }

    public int getAspect()
    {
        return aspect;
    }

    public int getlIndex()
    {
        return lIndex;
    }

    public int getTymed()
    {
        return tymed;
    }

    public int getAdvf()
    {
        return advf;
    }

    @Nullable
    public TargetDevice getTargetDevice()
    {
        return targetDevice;
    }
}
