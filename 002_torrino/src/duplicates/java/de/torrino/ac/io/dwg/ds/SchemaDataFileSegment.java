/*
 * Parses one schema data segment of the data storage file. The constructor takes local offsets
 * from a SchemaIndexFileSegment, seeks to each one and reads a SchemaProperty or a SchemaEntry
 * there; each SchemaEntry in turn reads its own list of Property records. If the segment header
 * reports system data, a list of zero-delimited names is read last. The reader must already be at
 * the segment start when the constructor runs, because all offsets are added to that position.
 * dumpInternal then writes all parsed parts through a Dumper.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtility;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The schema data sub-part of the data storage file.
 */
class SchemaDataFileSegment extends FileSegment {
    final int segmentIndex;
    final List<SchemaProperty> schemaProperties;
    final List<SchemaEntry> schemaEntries;
    final List<String> names;

    /**
     * Constructor.
     *
     * @param reader         the DWG reader
     * @param segmentIndex   the index of the segment to parse
     * @param segmentHeader  the segment header
     * @param segmentIndices the schema index segment
     * @throws IOException in case of I/O errors
     */
    SchemaDataFileSegment(@NotNull DwgReader reader, int segmentIndex, @NotNull SegmentHeader segmentHeader, @NotNull SchemaIndexFileSegment segmentIndices) throws IOException {
        super(segmentHeader);

        this.segmentIndex = segmentIndex;
        // Captured before any seek, since every entry offset from the index segment is relative to
        // this position and the loops below move the reader.
        DwgFilePosition segmentPosition = reader.getPosition();

        // Each record is read after its own seek, so the list order follows the index entries
        // rather than the byte order in the file.
        List<SchemaIndexFileSegment.Entry> entries = segmentIndices.getPropertyEntries(segmentIndex);
        schemaProperties = new ArrayList<>(entries.size());
        for (SchemaIndexFileSegment.Entry entry : entries) {
            reader.setPosition(segmentPosition.withByteOffset(entry.localOffset));
            schemaProperties.add(new SchemaProperty(reader));
        }

        // The same variable is reused for the schema entry offsets of this segment index.
        entries = segmentIndices.getSchemaEntries(segmentIndex);
        this.schemaEntries = new ArrayList<>(entries.size());
        for (SchemaIndexFileSegment.Entry entry : entries) {
            reader.setPosition(segmentPosition.withByteOffset(entry.localOffset));
            this.schemaEntries.add(new SchemaEntry(reader));
        }

        // Without system data the names list stays empty. With it, the reader jumps to an absolute
        // position from the header, not to one relative to the segment.
        if (segmentHeader.hasSystemData()) {
            reader.setPosition(segmentHeader.getSystemDataStart());
            // The count is read as a signed raw value. A negative count is rejected with
            // AcInternalException, and zero gives an empty list.
            final int nameCount = reader.readRawLong();
            if (nameCount < 0) {
                throw new AcInternalException("Invalid name count " + nameCount);
            }
            this.names = new ArrayList<>();
            for (int i = 0; i < nameCount; i++) {
                // The names follow the count back to back, each ending at its zero terminator.
                final String name = DataStorageReader.readZeroDelimitedString(reader);
                this.names.add(name);
            }
        } else {
            this.names = new LinkedList<>();
        }
    }

    @Override
    protected void dumpInternal(@NotNull Dumper dumper) {
        dumper.dumpf("%s: %s", "segmentIndex", segmentIndex);
        dumper.wrap("[Schema Properties]", p -> {
            for (SchemaProperty property : schemaProperties) {
                property.dump(p);
            }
        });
        dumper.wrap("[Schema Entries]", p -> {
            for (SchemaEntry entry : schemaEntries) {
                entry.dump(p);
            }
        });
        dumper.dumpf("%s: %s", "names", Types.join(", ", names));
    }

    /**
     * Holds one property record of a schema entry. The optional fields present in the stream
     * depend on the flags and on the type read first.
     */
    private static class Property implements Dumpable {
        final int propertyFlags;
        final int nameIndex;
        final int propertyType;
        final int propertySize;
        final int format;
        final int unknown;
        final int propertyValueCount;
        final byte[] value;

        /** Value sizes indexed by property type, 0 if there is no fixed size. */
        private static final int[] PROPERTY_SIZES = {
                0,
                0,
                2,
                1,
                2,
                4,
                8,
                1,
                2,
                4,
                8,
                4,
                8,
                0,
                0,
                0
        };

        /**
         * The fields are read in stream order: flags, name index, then type and size if present,
         * an optional extra word, the value count and finally the value bytes.
         */
        Property(@NotNull DwgReader reader) throws IOException {
            propertyFlags = reader.readRawLong();
            nameIndex = reader.readRawLong();
            // When bit 0x2 of the flags is set, no type is stored. Type and size both become 0, so
            // neither the extra word nor any value bytes are read.
            if ((propertyFlags & 0x2) == 0) {
                propertyType = reader.readRawLong();

                // type 14 stores its size explicitly
                if (propertyType == 14) {
                    propertySize = reader.readRawLong();
                } else {
                    // Types outside the table are rejected. For example, type 5 looks up
                    // PROPERTY_SIZES[5] = 4, so four value bytes are read below.
                    if (propertyType >= PROPERTY_SIZES.length || propertyType < 0) {
                        throw new AcInternalException("Unknown property type " + propertyType);
                    }
                    propertySize = PROPERTY_SIZES[propertyType];
                }
            } else {
                propertyType = 0;
                propertySize = 0;
            }
            // Only type 1 carries a format word and only type 8 carries the extra word. All other
            // types read neither and leave both at 0.
            switch (propertyType) {
                case 1:
                    format = reader.readRawLong();
                    unknown = 0;
                    break;
                case 8:
                    format = 0;
                    unknown = reader.readRawLong();
                    break;
                default:
                    unknown = 0;
                    format = 0;
                    break;
            }
            // The count is read as an unsigned 16-bit value. The value bytes below are read once,
            // with propertySize as their length; the count is only stored and dumped.
            propertyValueCount = Primitives.unsigned(reader.readRawShort());
            // A size of 0 occurs for types 0, 1, 13 and 15, for type 14 with a stored size of 0,
            // and when flag 0x2 is set. In that case value is null and the dump leaves out the
            // Value block.
            if (propertySize != 0) {
                value = new byte[propertySize];
                reader.readBytes(value);
            } else {
                value = null;
            }
        }

        @Override
        public void dump(@NotNull Dumper dumper) {
            dumper.wrap("Property", p -> {
                p.dumpf("%s: %s", "propertyFlags", propertyFlags);
                p.dumpf("%s: %s", "nameIndex", nameIndex);
                p.dumpf("%s: %s", "propertyType", propertyType);
                p.dumpf("%s: %s", "propertySize", propertySize);
                p.dumpf("%s: %s", "format", format);
                p.dumpf("%s: %s", "unknown", unknown);
                p.dumpf("%s: %s", "propertyValueCount", propertyValueCount);
                if (value != null) {
                    p.wrap("Value", pp -> pp.dump(DwgUtility.formatBytes(value)));
                }
            });
        }
    }

    /**
     * Holds one schema entry. It reads an unsigned 16-bit count of 64-bit indices, then an
     * unsigned 16-bit count of Property records, all back to back.
     */
    static class SchemaEntry implements Dumpable {
        final List<Long> indices;
        final List<Property> properties;

        public SchemaEntry(@NotNull DwgReader reader) throws IOException {
            final int indexCount = Primitives.unsigned(reader.readRawShort());
            indices = new ArrayList<>(indexCount);
            for (int i = 0; i < indexCount; i++) {
                indices.add(reader.readRawLongLong());
            }

            final int propertyCount = Primitives.unsigned(reader.readRawShort());
            properties = new ArrayList<>(propertyCount);
            for (int i = 0; i < propertyCount; i++) {
                properties.add(new Property(reader));
            }
        }

        @Override
        public void dump(@NotNull Dumper dumper) {
            dumper.wrap("Schema Entry", p -> {
                p.dumpf("%s: %s", "indices", Types.join(", ", Types.map(indices, Types.TO_STRING)));
                p.wrap("[Properties]", pp -> {
                    for (Property property : properties) {
                        property.dump(pp);
                    }
                });
            });
            dumper.end("Schema Entry");
        }
    }

    /**
     * Holds two raw values, size and then flags, read at the offset that the index segment gives
     * for this property.
     */
    private static class SchemaProperty implements Dumpable {
        final int size;
        final int flags;

        public SchemaProperty(@NotNull DwgReader reader) throws IOException {
            size = reader.readRawLong();
            flags = reader.readRawLong();
        }

        @Override
        public void dump(@NotNull Dumper dumper) {
            dumper.wrap("Schema Property", p -> {
                p.dumpf("%s: %s", "size", size);
                p.dumpf("%s: %s", "flags", flags);
            });
        }
    }
}
