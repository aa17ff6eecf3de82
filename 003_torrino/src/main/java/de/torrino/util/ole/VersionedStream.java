/*
 * Holds a version GUID and a stream name read in sequence from a property buffer; ValueType's
 * VersionedStream reader builds it through the package constructor.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;

import java.nio.ByteBuffer;
import java.util.UUID;

public class VersionedStream {
    @NotNull
    private final UUID versionGUID;
    @NotNull
    private final String streamName;

    /*package*/ VersionedStream(@NotNull ByteBuffer buffer, @NotNull StringDecoder decoder) {
        // The GUID comes first in the buffer, then the name string.
        versionGUID = OleUtil.readUUID(buffer);
        streamName = OleUtil.readBStr(buffer, decoder);
    }

    @NotNull
    public UUID getVersionGUID() {
        return versionGUID;
    }

    @NotNull
    public String getStreamName() {
        return streamName;
    }
}
