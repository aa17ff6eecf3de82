package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * The OLE stream.
 *
 **/
public class OleStream
{

    /**
     * The OLE version that is to be supported by the Object Linking and Embedding system.
     */
    public final static int VERSION = 0x02000001;

    public static final int FLAGS_EMBEDDED = 0x00000000;
    public static final int FLAG_LINKED = 0x00000001;
    public static final int FLAG_BUFFER = 0x00001000;

    public final static String NAME = "\u0001Ole";
    public final static String PATH = "/" + NAME;

    private final int version;
    private final int flags;
    private final int linkUpdateOption;
    @Nullable
    private final MonikerStream reservedMonikerStream;
    @Nullable
    private final MonikerStream relativeSourceMonikerStream;
    @Nullable
    private final MonikerStream absoluteSourceMonikerStream;
    @Nullable
    private UUID applicationClassId;
    @Nullable
    private String reservedDisplayName;
    @Nullable
    private FileTime localUpdateTime;
    @Nullable
    private FileTime localCheckUpdateTime;
    @Nullable
    private FileTime remoteUpdateTime;

    OleStream(@NotNull OleCompoundFile compoundFile) throws IOException
    {
        final byte[] rawData = compoundFile.getStreamData(PATH);
        if (rawData == null)
        {
            throw new IOException("No OLE stream in compound file!");
        }

        ByteBuffer buffer = ByteBuffer.wrap(rawData).order(ByteOrder.LITTLE_ENDIAN);

        this.version = buffer.getInt();
        if (this.version != VERSION)
        {
            throw new IOException("Illegal OLE stream version!");
        }

        this.flags = buffer.getInt();

        this.linkUpdateOption = buffer.getInt();

        if (buffer.getInt() != 0)
        {
            throw new IOException("Invalid OLE stream!");
        }

        // Always read reserved:
        this.reservedMonikerStream = readMonikerStream(buffer);

        if (this.flags == 0)
        {
            // Embedded
            this.relativeSourceMonikerStream = null;
            this.absoluteSourceMonikerStream = null;
            return;
        }
        else
        {
            // Linked or buffer
            this.relativeSourceMonikerStream = readMonikerStream(buffer);
            this.absoluteSourceMonikerStream = readMonikerStream(buffer);
        }

        // Buffer variant might end here ...
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        if (buffer.getInt() != 0xffffffff)
        {
            throw new IOException("Invalid class id indicator in OLE stream!");
        }

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        // Read class id
        this.applicationClassId = OleUtil.readUUID(buffer);

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        // Reserved display name
        this.reservedDisplayName = OleUtil.readLengthPrefixedUnicodeString(buffer);

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        buffer.getInt(); // Reserved

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        // Local update time
        this.localUpdateTime = new FileTime(buffer);

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        // Local check update time
        this.localCheckUpdateTime = new FileTime(buffer);

        // Might end here:
        if (buffer.position() == buffer.limit())
        {
            return;
        }

        this.remoteUpdateTime = new FileTime(buffer);
    }

    @Nullable
    private static MonikerStream readMonikerStream(@NotNull ByteBuffer buffer)
    {
        final int len = buffer.getInt();
        return len != 0
                ? new MonikerStream(buffer, len - 4)
                : null;
    }

    /**
     * Returns the version.
     *
     * @return the version
     */
    public int getVersion()
    {
        return this.version;
    }

    /**
     * Gets the flags.
     *
     * @return the flags
     */
    public int getFlags()
    {
        return this.flags;
    }

    /**
     * Returns the link update option.
     *
     * @return the link update option
     */
    public int getLinkUpdateOption()
    {
        return this.linkUpdateOption;
    }

    /**
     * Returns the reserved stream.
     *
     * @return the reserved stream
     */
    @Nullable
    public MonikerStream getReservedMonikerStream()
    {
        return this.reservedMonikerStream;
    }

    /**
     * Returns the relativeSourceMonikerStream.
     *
     * @return the relativeSourceMonikerStream
     */
    @Nullable
    public MonikerStream getRelativeSourceMonikerStream()
    {
        return this.relativeSourceMonikerStream;
    }

    /**
     * Returns the absoluteSourceMonikerStream.
     *
     * @return the absoluteSourceMonikerStream
     */
    @Nullable
    public MonikerStream getAbsoluteSourceMonikerStream()
    {
        return this.absoluteSourceMonikerStream;
    }

    @Nullable
    public UUID getApplicationClassId()
    {
        return this.applicationClassId;
    }

    @Nullable
    public String getReservedDisplayName()
    {
        return this.reservedDisplayName;
    }

    @Nullable
    public FileTime getLocalUpdateTime()
    {
        return this.localUpdateTime;
    }

    @Nullable
    public FileTime getLocalCheckUpdateTime()
    {
        return this.localCheckUpdateTime;
    }

    @Nullable
    public FileTime getRemoteUpdateTime()
    {
        return this.remoteUpdateTime;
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
        sb.append("OleStream{\n");
        sb.append("  Version:      ").append(String.format("0x%08x\n", this.version));
        sb.append("  Flags:        ").append(String.format("0x%08x\n", this.flags));
        sb.append("  LinkUpdate:   ").append(String.format("0x%08x\n", this.linkUpdateOption));

        if (this.applicationClassId != null)
        {
            sb.append("  AppClass:     ").append(this.applicationClassId).append("\n");
        }
        if (this.reservedDisplayName != null)
        {
            sb.append("  DisplayName:  ").append(this.reservedDisplayName).append("\n");
        }
        if (this.localUpdateTime != null)
        {
            sb.append("  LocalUpdate:  ").append(this.localUpdateTime).append("\n");
        }
        if (this.localCheckUpdateTime != null)
        {
            sb.append("  LocalCheck:   ").append(this.localCheckUpdateTime).append("\n");
        }
        if (this.remoteUpdateTime != null)
        {
            sb.append("  RemoteUpdate: ").append(this.remoteUpdateTime).append("\n");
        }

        sb.append("}");
        return sb.toString();
    }
}
