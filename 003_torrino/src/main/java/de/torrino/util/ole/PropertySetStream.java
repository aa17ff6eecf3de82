/*
 * Parses the header of a property set stream and the one or two property set sections it points
 * to. The header is read in order: byte-order mark, version, system identifier, class identifier,
 * number of sets, then a format identifier and offset for each set. Each offset is added to the
 * stream's start position before a PropertySet is built there. A format identifier that differs
 * from the expected constant is logged but does not stop parsing. Subclasses read values through
 * the protected propertySet1 and propertySet2 fields.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Property Set Stream.
 *
 */
public class PropertySetStream {

    public static final String NAME = "CONTENTS";
    public static final String PATH = "/" + NAME;

    public static final UUID FMTID_DOC_SUMMARY_INFORMATION = UUID.fromString("D5CDD502-2E9C-101B-9397-08002B2CF9AE");
    public static final UUID FMTID_USER_DEFINED_PROPERTIES = UUID.fromString("D5CDD505-2E9C-101B-9397-08002B2CF9AE");

    private final int systemIdentifier;

    @NotNull
    private final UUID classId;
    @NotNull
    private final UUID formatId1;

    @NotNull
    protected final PropertySet propertySet1;
    @Nullable
    protected final PropertySet propertySet2;

    public PropertySetStream(@NotNull ByteBuffer buffer) throws IOException {
        final int startPosition = buffer.position();
        short shortVal = buffer.getShort();
        if (shortVal != OleUtil.BYTE_ORDER_LITTLE_ENDIAN) {
            throw new IOException("Incorrect byte order!");
        }

        shortVal = buffer.getShort();
        // Only versions 0 and 1 are accepted; any other value fails with IOException.
        if (shortVal != 0 && shortVal != 1) {
            throw new IOException("Unsupported version of PropertySetStream: " + shortVal + "!");
        }

        systemIdentifier = buffer.getInt();
        classId = OleUtil.readUUID(buffer);

        int numSets = buffer.getInt();
        // Streams with zero sets or more than two are rejected.
        if (numSets != 1 && numSets != 2) {
            throw new IOException("Unsupported number of property sets: " + numSets + "!");
        }

        formatId1 = OleUtil.readUUID(buffer);

        // The expected format identifier is checked only for two-set streams.
        if (numSets == 2 && !FMTID_DOC_SUMMARY_INFORMATION.equals(formatId1)) {
            Debug.error(String.format("Incorrect UUID %s, expected %s!", formatId1, FMTID_DOC_SUMMARY_INFORMATION));
        }

        int offset1 = buffer.getInt();
        int offset2 = 0;

        if (numSets == 2) {
            UUID formatId2 = OleUtil.readUUID(buffer);
            if (!FMTID_USER_DEFINED_PROPERTIES.equals(formatId2)) {
                Debug.error(String.format("Incorrect UUID %s, expected %s!", formatId2, FMTID_USER_DEFINED_PROPERTIES));
            }
            offset2 = buffer.getInt();
        }

        // and now read property sets
        buffer.position(startPosition + offset1);
        // The sections are parsed after the whole header. Afterwards the buffer's position is
        // wherever the last section's parse left it.
        propertySet1 = new PropertySet(buffer);
        if (numSets == 2) {
            buffer.position(startPosition + offset2);
            propertySet2 = new PropertySet(buffer);
        } else {
            propertySet2 = null;
        }

    }
    public int getSystemIdentifier() {
        return systemIdentifier;
    }

    @NotNull
    public UUID getClassId() {
        return classId;
    }

    @NotNull
    public UUID getFormatId1() {
        return formatId1;
    }

    @NotNull
    public PropertySet getPropertySet1() {
        return propertySet1;
    }

    @Nullable
    public PropertySet getPropertySet2() {
        return propertySet2;
    }
}
