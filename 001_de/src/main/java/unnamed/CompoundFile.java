package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

/**
 * OLE compound document parser.
 */
public class CompoundFile {
    final ByteBuffer data;
    final CompoundFileHeader header;
    final SectorChain difat;
    final IntArrayLoader fat;
    private final DirectoryTree directory;
    private final ByteBuffer miniStream;
    private final IntArrayLoader miniFat;

    /**
     * Constructs a new OLE compound document loader starting the file
     * at the current position of {@code data}.
     *
     * @param data the OLE compound document data
     * @throws IOException if an unrecoverable error is encountered
     */
    public CompoundFile(ByteBuffer data) throws IOException {
        // note that setting a byte order on our buffer does not modify the
        // byte order of any other buffer, including the input.  For example,
        // "data.order(BIG_ENDIAN);" will not change the byte order of "data".
        this.data = data.slice().order(ByteOrder.LITTLE_ENDIAN);
        header = new CompoundFileHeader(this.data);
        difat = new SectorChain(this);
        fat = new IntArrayLoader(this, false);
        directory = new DirectoryTree(this);
        miniStream = ByteBuffer.wrap(readFatChain(directory.root.entry.startSector, directory.root.entry.streamSize)).order(ByteOrder.LITTLE_ENDIAN);
        miniFat = new IntArrayLoader(this, true);
    }

    /**
     * Computes the offset of a sector based on its sector number.
     *
     * @param sector the sector number
     */
    public int sectorOffset(int sector) {
        return (sector + 1) * sectorSize();
    }

    /**
     * Returns the size of a sector in bytes.
     */
    public int sectorSize() {
        return 1 << header.sectorShift;
    }

    /**
     * Returns the size of a mini sector in bytes.
     */
    public int miniSectorSize() {
        return 1 << header.miniSectorShift;
    }

    /**
     * Seeks to a sector based on its sector number.
     *
     * @param sector the sector to seek to
     */
    void seek(int sector) {
        data.position(sectorOffset(sector));
    }

    /**
     * Decodes the data for a directory entry's stream.
     *
     * @param entry the directory entry
     * @return the raw stream bytes
     */
    byte[] readEntryBytes(TreeNode3 entry) {
        return readStreamBytes(entry.entry);
    }

    /**
     * Decodes the data for a stream directory entry.
     *
     * @param entry the directory entry
     * @return the raw stream bytes, or {@code null} if the entry is not a stream
     */
    byte[] readStreamBytes(DirectoryEntry entry) {
        if (entry.type != EntryType.Stream) {
            return null;
        }
        return readChain(entry.startSector, entry.streamSize);
    }

    /**
     * Decodes the data for an arbitrary chain in the file, reading from the
     * mini stream when the size is below the mini stream cutoff.
     *
     * @param sector the starting sector for the chain
     * @param size   the total size of the chain in bytes
     * @return the raw chain bytes
     */
    byte[] readChain(int sector, int size) {
        byte[] bytes;
        if (size >= header.miniStreamCutoff) {
            bytes = allocateChain(size, data, sectorSize());
            copyChain(bytes, fat, data, sector, sectorSize(), sectorSize());
        } else {
            bytes = allocateChain(size, miniStream, 0);
            copyChain(bytes, miniFat, miniStream, sector, miniSectorSize(), 0);
        }
        return bytes;
    }

    /**
     * Allocates an array for a chain, making sure that the chain size fits
     * within the data available in the given buffer.
     *
     * @param size       the total size of the chain in bytes
     * @param buffer     the byte buffer providing the chain data
     * @param dataOffset the offset of the first byte of the data
     * @return an array to receive the chain data
     */
    private static byte[] allocateChain(int size, ByteBuffer buffer, int dataOffset) {
        if (size < 0 || size > buffer.limit() - dataOffset) {
            throw new IllegalArgumentException("Invalid chain size: " + size);
        }
        return new byte[size];
    }

    /**
     * Decodes the raw data within a chain in the FAT.
     *
     * @param sector the starting sector for the FAT chain
     * @param size   the size of the actual stream data
     * @return the raw stream data for the FAT chain
     */
    byte[] readFatChain(int sector, int size) {
        byte[] bytes = allocateChain(size, data, sectorSize());
        copyChain(bytes, fat, data, sector, sectorSize(), sectorSize());
        return bytes;
    }

    /**
     * Implements data copying for a chain at an given position in a
     * compound file.
     *
     * @param bytes      an array to receive the copied data
     * @param fat        the table describing the locations within the chain
     * @param buffer     a byte buffer providing data
     * @param sector     the sector number at which to start copying
     * @param fatSector  the size of a sector in the table
     * @param dataOffset the file offset of the first byte of the data
     */
    private static void copyChain(
            byte[] bytes,
            IntArrayLoader fat,
            ByteBuffer buffer,
            int sector,
            int fatSector,
            int dataOffset) {
        for (int pointer = 0; pointer < bytes.length; ) {
            // seek to the beginning of the sector
            buffer.position(sector * fatSector + dataOffset);

            // check if this is kind of the last sector entry, whether
            // it is full or not
            int chunk;
            if (bytes.length - pointer > fatSector) {
                // it is a full sector
                chunk = fatSector;
            } else {
                // it is NOT a full sector but a final partial entry
                chunk = bytes.length - pointer;
            }
            buffer.get(bytes, pointer, chunk);

            // increase the pointer by the size of the read
            pointer += chunk;

            // follow the chain only when more data remains
            if (pointer < bytes.length) {
                sector = fat.values[sector];
            }
        }
    }

    /**
     * Lists paths of this compound document.
     *
     * @return list of paths
     */
    public List<String> listEntries() {
        return directory.paths();
    }

    /**
     * Gets a directory entry for a stream by its path relative to the root.
     * For example, you might locate "Example3" with "/Folder1/Folder2/Example3".
     *
     * @param path path to the stream entry to locate
     * @return the matching entry, or {@code null} if none
     */
    public DirectoryEntry getEntry(String path) {
        TreeNode3 node = directory.findNode(path);
        if (node == null) {
            return null;
        } else {
            return node.entry;
        }
    }

    /**
     * Locates a stream by its path relative to the root and provides
     * access to its raw data bytes.  For example, you might locate
     * "Example3" with "/Folder1/Folder2/Example3".
     *
     * @param path path to the stream entry to locate
     * @return the array containing the decoded stream data, or {@code null} if none
     */
    public byte[] readStream(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        TreeNode3 node = directory.findNode(path);
        if (node == null) {
            return null;
        } else {
            return readEntryBytes(node);
        }
    }

    /**
     * Locates and opens the OLE object stream.
     *
     * @return the OLE object stream
     * @throws IOException if an unrecoverable error is encountered
     */
    public OleStream openOleStream() throws IOException {
        return new OleStream(this);
    }

    /**
     * Locates and decodes the contents of the {@code /CONTENTS} stream, if
     * one exists.
     *
     * @return a buffer containing the contents of the {@code /CONTENTS} stream
     */
    public byte[] readContents() {
        return readStream("/CONTENTS");
    }

    /**
     * If there is a {@code CompObj} record in the compound file, it can be
     * read.
     *
     * @return a decoded {@code CompObj} stream
     */
    public CompObjStream getCompObjStream() throws IOException {
        byte[] bytes = readStream("/\u0001CompObj");
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new CompObjStream(buffer);
    }

    /**
     * If there are any presentation stream records in the compound file,
     * they can be found using this method.
     *
     * @return the presentation streams, sorted by path name
     * @throws IOException if decoding of any one of the presentation streams
     *                     fails
     */
    public OlePresentationStream[] getPresentationStreams() throws IOException {
        List<String> names = CollectionUtil.filter(listEntries(), OlePresentationStream.nameFilter);
        Collections.sort(names);
        OlePresentationStream[] streams = new OlePresentationStream[names.size()];
        int index = 0;
        for (String name : names) {
            streams[index++] = new OlePresentationStream(this, name.substring(1));
        }
        return streams;
    }

    /**
     * Locates and decodes an OLE1 native record, if present.
     *
     * @return the OLE1 native record, if present
     */
    public Ole10NativeStream getOle10Native() throws IOException {
        byte[] bytes = readStream("/\u0001Ole10Native");
        if (bytes == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        return new Ole10NativeStream(buffer);
    }
}
