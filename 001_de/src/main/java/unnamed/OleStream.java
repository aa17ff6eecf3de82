package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Standard OLE object stream for embedded objects.
 */
public class OleStream {
    private final int version;
    private final int flags;
    private final int linkUpdate;
    private final GuidBlock primaryStream;
    private final GuidBlock secondaryStream;
    private final GuidBlock tertiaryStream;
    private UUID appClass;
    private String displayName;
    private FileTime localUpdate;
    private FileTime localCheck;
    private FileTime remoteUpdate;

    /**
     * Constructs an OLE stream analyzer.
     *
     * @param compoundFile the compound file containing the OLE stream
     * @throws IOException if an unrecoverable error is encountered
     */
    OleStream(CompoundFile compoundFile) throws IOException {
        byte[] streamBytes = compoundFile.readStream("/\u0001Ole");
        if (streamBytes == null) {
            throw new IOException("No OLE stream in compound file!");
        }
        ByteBuffer stream = ByteBuffer.wrap(streamBytes).order(ByteOrder.LITTLE_ENDIAN);

        version = stream.getInt();
        if (version != 0x02000001) {
            throw new IOException("Illegal OLE stream version!");
        }
        flags = stream.getInt();
        linkUpdate = stream.getInt();
        if (stream.getInt() != 0) {
            throw new IOException("Invalid OLE stream!");
        }
        primaryStream = readSection(stream);
        if (flags == 0) {
            secondaryStream = null;
            tertiaryStream = null;
        } else {
            // another pair of streams
            secondaryStream = readSection(stream);
            tertiaryStream = readSection(stream);

            // if the stream is exhausted, then we are done here
            if (stream.position() == stream.limit()) {
                return;
            }

            // indicator for applicationClass field only exists if the
            // stream is not exhausted
            if (stream.getInt() != 0xffffffff) {
                throw new IOException("Invalid class id indicator in OLE stream!");
            }
            // if the stream is exhausted, application class id is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            appClass = CompoundUtils.readUuid(stream);
            // if the stream is exhausted, display name is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            displayName = CompoundUtils.readUtf16String(stream);
            // if the stream is exhausted, the next field is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            stream.getInt(); // skip an unused integer field
            // if the stream is exhausted, LocalUpdate record is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            localUpdate = new FileTime(stream);
            // if the stream is exhausted, LocalCheck record is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            localCheck = new FileTime(stream);
            // if the stream is exhausted, RemoteUpdate record is not present
            if (stream.position() == stream.limit()) {
                return;
            }
            remoteUpdate = new FileTime(stream);
        }
    }

    /**
     * Reads a size-prefixed section from the given {@code stream}.
     *
     * @param stream the stream buffer
     * @return the section, or {@code null} if its size is zero
     */
    private static GuidBlock readSection(ByteBuffer stream) {
        int size = stream.getInt();
        if (size != 0) {
            return new GuidBlock(stream, size - 4);
        } else {
            return null;
        }
    }

    /**
     * Generates a multi-line string of the fields within the record.
     *
     * @return multi-line string describing the fields
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("OleStream{\n");
        buf.append("  Version:      ").append(String.format("0x%08x\n", version));
        buf.append("  Flags:        ").append(String.format("0x%08x\n", flags));
        buf.append("  LinkUpdate:   ").append(String.format("0x%08x\n", linkUpdate));
        if (appClass != null) {
            buf.append("  AppClass:     ").append(appClass).append("\n");
        }
        if (displayName != null) {
            buf.append("  DisplayName:  ").append(displayName).append("\n");
        }
        if (localUpdate != null) {
            buf.append("  LocalUpdate:  ").append(localUpdate).append("\n");
        }
        if (localCheck != null) {
            buf.append("  LocalCheck:   ").append(localCheck).append("\n");
        }
        if (remoteUpdate != null) {
            buf.append("  RemoteUpdate: ").append(remoteUpdate).append("\n");
        }
        buf.append("}");
        return buf.toString();
    }
}
