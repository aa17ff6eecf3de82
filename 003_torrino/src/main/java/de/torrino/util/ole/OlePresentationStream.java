package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.function.Predicate1;
import de.torrino.util.EnumBitMask;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * An OLE presentation data stream.
 *
 **/
@SuppressWarnings("unused")
public class OlePresentationStream
{
    public final static String NAME_PREFIX = "\u0002OlePres";
    public final static String PATH_PREFIX = "/" + NAME_PREFIX;
    public final static String NAME_FORMAT = NAME_PREFIX + "%03d";
    public final static String PATH_FORMAT = PATH_PREFIX + "%03d";

    @NotNull
    private final String name;
    @NotNull
    private final ClipboardFormat clipboardFormat;
    @Nullable
    private final TargetDevice targetDevice;
    @NotNull
    private final EnumBitMask<AspectFlags> aspect;
    private final int lIndex;
    @NotNull
    private final EnumBitMask<AspectFlags> adviseFlags;
    private final int width;
    private final int height;
    @NotNull
    private final byte[] data;
    @NotNull
    private List<TocEntry> tocEntries;

    static final Pattern NAME_PATTERN = Pattern.compile('^' + NAME_PREFIX + "[0-9][0-9][0-9]$");
    static final Pattern PATH_PATTERN = Pattern.compile('^' + PATH_PREFIX + "[0-9][0-9][0-9]$");
    static final Predicate1<String> PATH_FILTER = new Predicate1<String>()
    {
        @Override
        public boolean test(String name)
        {
            return PATH_PATTERN.matcher(name).matches();
        }
    };

    OlePresentationStream(@NotNull OleCompoundFile compoundFile, @NotNull String name) throws IOException
    {
        this.name = name;

        final byte[] rawData = compoundFile.getStreamData('/' + name);
        if (rawData == null)
        {
            throw new IOException("No OLE  stream named " + name + " in compound file!");
        }

        ByteBuffer source = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);

        this.clipboardFormat = new ClipboardFormat(source, false);

        final int ptdSizePos = source.position();
        final int ptdSize = source.getInt();
        if (ptdSize < 4)
        {
            throw new IOException("Illegal target device size!");
        }
        if (ptdSize > 4)
        {
            this.targetDevice = new TargetDevice(source);
            source.position(ptdSizePos + ptdSize);
        }
        else
        {
            this.targetDevice = null;
        }

        this.aspect = AspectFlags.fromInternal(source.getInt());
        this.lIndex = source.getInt();
        this.adviseFlags = AspectFlags.fromInternal(source.getInt());
        // reserved 1:
        source.getInt();
        this.width = source.getInt();
        this.height = source.getInt();

        final int dataSize = source.getInt();
        if (dataSize < 0 || dataSize > source.remaining())
        {
            throw new IOException("Illegal data size!");
        }
        this.data = new byte[dataSize];
        source.get(this.data);

        if (source.position() >= source.limit() - 18)
        {
            this.tocEntries = Collections.emptyList();
            return;
        }
        source.position(source.position() + 18);

        // signature introducing the TOC entries
        if (source.getInt() != 1229865294)
        {
            this.tocEntries = Collections.emptyList();
            return;
        }

        final int tocCount = source.getInt();
        if (tocCount == 0)
        {
            this.tocEntries = Collections.emptyList();
            return;
        }
        if (tocCount < 0 || tocCount > source.remaining())
        {
            throw new IOException("Illegal TOC entry count!");
        }

        this.tocEntries = new ArrayList<>(tocCount);
        for (int idx = 0; idx < tocCount; idx++)
        {
            this.tocEntries.add(new TocEntry(source));
        }
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    @NotNull
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the clipboard format.
     *
     * @return the clipboard format
     */
    @NotNull
    public ClipboardFormat getClipboardFormat()
    {
        return this.clipboardFormat;
    }

    /**
     * Returns the target device.
     *
     * @return the target device
     */
    @Nullable
    public TargetDevice getTargetDevice()
    {
        return this.targetDevice;
    }

    /**
     * Returns the aspect.
     *
     * @return the aspect
     */
    @NotNull
    public EnumBitMask<AspectFlags> getAspect()
    {
        return this.aspect;
    }

    /**
     * Returns the aspect ratio.
     *
     * @return the aspect ratio
     */
    public double getAspectRatio()
    {
        return this.height / (double) this.width;
    }

    /**
     * Returns the lIndex.
     *
     * @return the lIndex
     */
    public int getLIndex()
    {
        return this.lIndex;
    }

    /**
     * Returns the advise flags.
     *
     * @return the advise flags
     */
    @NotNull
    public EnumBitMask<AspectFlags> getAdviseFlags()
    {
        return this.adviseFlags;
    }

    /**
     * Returns the width.
     *
     * @return the width
     */
    public int getWidth()
    {
        return this.width;
    }

    /**
     * Returns the height.
     *
     * @return the height
     */
    public int getHeight()
    {
        return this.height;
    }

    /**
     * Returns the format data.
     *
     * @return the format data
     */
    @NotNull
    public ByteBuffer getData()
    {
        return ByteBuffer.wrap(this.data).order(ByteOrder.LITTLE_ENDIAN).asReadOnlyBuffer();
    }

    /**
     * Returns the TOC entries.
     *
     * @return the TOC entries
     */
    @NotNull
    public List<TocEntry> getTocEntries()
    {
        return Collections.unmodifiableList(this.tocEntries);
    }

    /**
     * Returns a String representation of this Object.
     *
     * @return A String showing the content of this Object
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("OlePresentationStream{\n");
        sb.append(String.format("%16s: %s\n", "Name", OleUtil.escape(this.name)));
        sb.append(String.format("%16s: %s\n", "Format", this.clipboardFormat));
        sb.append(String.format("%16s: %s\n", "Target Device", this.targetDevice));
        sb.append(String.format("%16s: %s\n", "Aspect", this.aspect));
        sb.append(String.format("%16s: %s\n", "LIndex", this.lIndex));
        sb.append(String.format("%16s: %s\n", "Advise Flags", this.adviseFlags));
        sb.append(String.format("%16s: %s\n", "Extents", String.format("%sx%s", this.width, this.height)));
        sb.append(String.format("%16s: %s\n", "Data Length", this.data.length));
        sb.append(String.format("%16s: %s\n", "# TOC Entries", this.tocEntries.size()));
        int idx = 0;
        for (TocEntry e : this.tocEntries)
        {
            sb.append(String.format("%16s: %s\n", "  Entry " + (idx++), e));
        }
        sb.append("}");
        return sb.toString();
    }
}
