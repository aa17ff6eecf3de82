package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

/**
 * Helper class for dissecting an OLE compound document file.
 *
 **/
public class OleCompoundFile
{
    public static final String CONTENTS_NAME = "CONTENTS";
    public static final String CONTENTS_PATH = "/" + CONTENTS_NAME;

    @NotNull
    final ByteBuffer buffer;
    @NotNull
    final OleCompoundFileHeader header;
    @NotNull
    final DoubleIndirectFat dif;
    @NotNull
    final Fat fat;
    @NotNull
    private final Directory directory;
    @NotNull
    private final ByteBuffer miniStream;
    @NotNull
    private final Fat miniFat;

    public OleCompoundFile(@NotNull ByteBuffer buffer) throws IOException
    {
        this.buffer = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
        this.header = new OleCompoundFileHeader(this.buffer);
        this.dif = new DoubleIndirectFat(this);
        this.fat = new Fat(this, false);
        this.directory = new Directory(this);
        this.miniStream = ByteBuffer.wrap(readFromFat(this.directory.root.entry.startSector, this.directory.root.entry.streamSize)).order(ByteOrder.LITTLE_ENDIAN);
        this.miniFat = new Fat(this, true);
    }

    // ###################### Sector Stuff ###################################

    public int getSectorPosition(int sector)
    {
        return (sector + 1) * getSectorSize();
    }

    public int getSectorSize()
    {
        return (1 << this.header.sectorShift);
    }

    public int getMiniSectorSize()
    {
        return (1 << this.header.miniSectorShift);
    }

    void gotoSector(int sector)
    {
        this.buffer.position(getSectorPosition(sector));
    }

    // ###################### Data Reading ###################################

    @Nullable
    byte[] read(@NotNull Directory.Node node)
    {
        return read(node.entry);
    }

    @Nullable
    byte[] read(@NotNull Directory.Entry entry)
    {
        if (entry.objectType != Directory.Type.Stream)
        {
            return null;
        }
        return read(entry.startSector, entry.streamSize);
    }

    @NotNull
    byte[] read(int startSector, int size)
    {
        checkStreamSize(size, size >= header.miniSectorCutoff ? this.buffer : this.miniStream);
        byte[] result = new byte[size];
        if (size >= header.miniSectorCutoff)
        {
            read(result, this.fat, this.buffer, startSector, getSectorSize(), getSectorSize());
        }
        else
        {
            read(result, this.miniFat, this.miniStream, startSector, getMiniSectorSize(), 0);
        }
        return result;
    }

    @NotNull
    byte[] readFromFat(int startSector, int size)
    {
        checkStreamSize(size, this.buffer);
        final byte[] result = new byte[size];
        read(result, this.fat, this.buffer, startSector, getSectorSize(), getSectorSize());
        return result;
    }

    private static void checkStreamSize(int size, @NotNull ByteBuffer source)
    {
        if (size < 0 || size > source.limit())
        {
            throw new IllegalArgumentException("Invalid stream size: " + size);
        }
    }

    private static void read(@NotNull byte[] result,
                             @NotNull Fat fat, @NotNull ByteBuffer source,
                             int startSector,
                             int sectorSize, int offset)
    {
        int sector = startSector;
        int pos = 0;

        while (pos < result.length)
        {
            source.position(sector * sectorSize + offset);
            final int bytesToRead = result.length - pos;
            if (bytesToRead > sectorSize)
            {
                source.get(result, pos, sectorSize);
                pos += sectorSize;
                sector = fat.nextSectorTable[sector];
            }
            else
            {
                source.get(result, pos, bytesToRead);
                pos += bytesToRead;
            }
        }
    }

    // ###################### Directory ######################################

    @NotNull
    public List<String> getPaths()
    {
        return this.directory.collectPaths();
    }

    @Nullable
    public Directory.Entry getEntry(@NotNull String path)
    {
        final Directory.Node node = this.directory.getNode(path);
        if (node == null)
        {
            return null;
        }
        return node.entry;
    }

    @Nullable
    public byte[] getStreamData(@NotNull String path)
    {
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        final Directory.Node node = this.directory.getNode(path);
        if (node == null)
        {
            return null;
        }
        return read(node);
    }

    public boolean exists(@NotNull String path)
    {
        if (!path.startsWith("/"))
        {
            path = "/" + path;
        }
        return this.directory.getNode(path) != null;
    }

    // ###################### OLE Streams ####################################

    @NotNull
    public OleStream getOleStream() throws IOException
    {
        return new OleStream(this);
    }

    @Nullable
    public byte[] getContents()
    {
        return getStreamData(CONTENTS_PATH);
    }

    @Nullable
    public CompObjStream getCompObjStream() throws IOException
    {
        final byte[] data = getStreamData("/\u0001CompObj");
        if (data == null)
        {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new CompObjStream(buffer);
    }

    @NotNull
    public OlePresentationStream[] getPresentationStreams() throws IOException
    {
        final List<String> list = Types.filter(getPaths(), OlePresentationStream.PATH_FILTER);
        Collections.sort(list);

        final OlePresentationStream[] result = new OlePresentationStream[list.size()];

        int idx = 0;
        for (String path: list)
        {
            result[idx++] = new OlePresentationStream(this, path.substring(1));
        }

        return result;
    }

    @Nullable
    public OlePresentationStream getPresentationStream(int idx) throws IOException
    {
        final String path = String.format(OlePresentationStream.PATH_FORMAT, idx);
        return exists(path)
                ? new OlePresentationStream(this, path.substring(1))
                : null;
    }

    @Nullable
    public OleNativeStream getNativeStream() throws IOException
    {
        final byte[] data = getStreamData(OleNativeStream.PATH);
        if (data == null)
        {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new OleNativeStream(buffer);
    }

    @Nullable
    public OleObjectInfoStream getObjectInfoStream()
    {
        final byte[] data = getStreamData(OleObjectInfoStream.PATH);
        if (data == null)
        {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new OleObjectInfoStream(buffer);
    }

    // ###################### Summary Information ############################

    @Nullable
    public SummaryInformation getSummaryInformation() throws IOException
    {
        final byte[] data = getStreamData("/\u0005SummaryInformation");
        if (data == null)
        {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new SummaryInformation(buffer);
    }

    @Nullable
    public DocumentSummaryInformation getDocumentSummaryInformation() throws IOException
    {
        final byte[] data = getStreamData("/\u0005DocumentSummaryInformation");
        if (data == null)
        {
            return null;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        return new DocumentSummaryInformation(buffer);
    }

}
