/*
 * Parses one schema data segment. The constructor records the reader position just after the
 * segment header as the base for all local offsets. It asks the already-read
 * SchemaIndexFileSegment for this segment's property entries and schema entries, each list sorted
 * by offset. For each entry it seeks to base plus offset and parses a SchemaProperty or a
 * SchemaEntry. If the header reports system data, it then reads a count and that many
 * zero-terminated names. dumpInternal prints the results in the order they were parsed.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.io.dwg.Dumpable;
import de.torrino.ac.io.dwg.Dumper;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.DwgUtility;
import de.torrino.ac.io.dwg.base.DwgFilePosition;
import de.torrino.annotation.NotNull;
import de.torrino.generics.Types;
import de.torrino.generics.Primitives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Contains schema properties, schema entries and names.
 */
class SchemaDataFileSegment extends FileSegment  {

    /**
     * A schema entry is read sequentially from the current reader position, so the caller must
     * seek to it first. It holds a 16-bit count of 64-bit indices, those indices, a 16-bit
     * property count, and that many Property records.
     */
    static class SchemaEntry implements Dumpable {
        final List<Long> indices;
        final List<Property> properties;

        public SchemaEntry(@NotNull final DwgReader reader) throws IOException {
            final int indexCount = Primitives.unsigned(reader.readRawShort());
            this.indices = new ArrayList<>(indexCount);
            for (int i = 0; i < indexCount; ++i) {
                this.indices.add(reader.readRawLongLong());
            }
            final int propertyCount = Primitives.unsigned(reader.readRawShort());
            this.properties = new ArrayList<>(propertyCount);
            for (int i = 0; i < propertyCount; ++i) {
                this.properties.add(new Property(reader));
            }
        }

        @Override
        public void dump(@NotNull final Dumper dumper) {
            dumper.wrap("Schema Entry", dumper1 -> {
                dumper1.dumpf(FORMAT, "indices", Types.join(", ", Types.map(indices, Types.TO_STRING)));
                dumper1.wrap("[Properties]", dumper2 -> {
                    for (Property property : properties) {
                        property.dump(dumper2);
                    }
                });
            });
        }
    }

    /**
     * A property is laid out as flags and a name index. When flag bit value 2 is clear, a type
     * word follows, plus a size word for type 14. Types 8 and 1 then carry one extra word. A
     * 16-bit value count and propertySize raw value bytes come last.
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

        Property(@NotNull final DwgReader reader) throws IOException {
            this.propertyFlags = reader.readRawLong();
            this.nameIndex = reader.readRawLong();
            // With bit value 2 set, no type or size word is in the stream. Both are forced to 0,
            // so the switch takes the default branch and no value bytes are read.
            if ((this.propertyFlags & 2) == 0) {
                this.propertyType = reader.readRawLong();
                // Only type 14 takes its size from the stream. Every other type looks its size up
                // in PROPERTY_SIZES; for example, type 5 gives 4 bytes and type 3 gives 1 byte.
                if (this.propertyType == 14) {
                    this.propertySize = reader.readRawLong();
                } else {
                    // The range check keeps the table lookup in 0..15. Any other type stops
                    // parsing with AcInternalException instead of an array index error.
                    if (this.propertyType >= PROPERTY_SIZES.length || this.propertyType < 0) {
                        throw new AcInternalException("Unknown property type " + this.propertyType);
                    }
                    this.propertySize = PROPERTY_SIZES[this.propertyType];
                }
            } else {
                this.propertyType = 0;
                this.propertySize = 0;
            }
            // Type 8 stores its extra word in unknown, and type 1 stores it in format. Every other
            // type reads nothing here and leaves both fields 0.
            switch (this.propertyType) {
                case 8:
                    this.format = 0;
                    this.unknown = reader.readRawLong();
                    break;
                case 1:
                    this.format = reader.readRawLong();
                    this.unknown = 0;
                    break;
                default:
                    this.unknown = 0;
                    this.format = 0;
            }
            // The value count is read for every property, including those whose flags suppressed
            // the type word.
            this.propertyValueCount = Primitives.unsigned(reader.readRawShort());
            // A size of 0, from the table or the flags, leaves value null, and dump then skips the
            // Value block.
            if (this.propertySize != 0) {
                // binary or whatever data
                this.value = readValue(reader, this.propertySize);
            } else {
                this.value = null;
            }
        }

        @Override
        public void dump(@NotNull final Dumper dumper) {
            dumper.wrap("Property", dumper1 -> {
                dumper1.dumpf(FORMAT, "propertyFlags", this.propertyFlags);
                dumper1.dumpf(FORMAT, "nameIndex", this.nameIndex);
                dumper1.dumpf(FORMAT, "propertyType", this.propertyType);
                dumper1.dumpf(FORMAT, "propertySize", this.propertySize);
                dumper1.dumpf(FORMAT, "format", this.format);
                dumper1.dumpf(FORMAT, "unknown", this.unknown);
                dumper1.dumpf(FORMAT, "propertyValueCount", this.propertyValueCount);
                if (this.value != null) {
                    dumper1.wrap("Value", dumper2 -> {
                        dumper2.dump(DwgUtility.formatBytes(this.value));
                    });
                }
            });
        }

        /**
         * Values are read at most this many bytes at a time, so the buffers grow only as bytes are
         * actually read.
         */
        private final static int VALUE_CHUNK_SIZE = 8192;

        @NotNull
        private static byte[] readValue(@NotNull final DwgReader reader, final int size) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int remaining = size;
            while (remaining > 0) {
                final byte[] chunk = new byte[Math.min(remaining, VALUE_CHUNK_SIZE)];
                reader.readBytes(chunk);
                out.write(chunk, 0, chunk.length);
                remaining -= chunk.length;
            }
            return out.toByteArray();
        }

        /**
         * Value sizes in bytes, indexed by property type. A 0 entry means no value bytes follow,
         * except for type 14, whose size is read from the stream.
         */
        private final static int[] PROPERTY_SIZES = new int[] {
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
                0,
        };
    }

    /**
     * A schema property is two consecutive 32-bit words, size then flags, read at the position the
     * caller has sought to.
     */
    private static class SchemaProperty implements Dumpable {
        final int size;
        final int flags;

        public SchemaProperty(@NotNull final DwgReader reader) throws IOException {
            this.size = reader.readRawLong();
            this.flags = reader.readRawLong();
        }

        @Override
        public void dump(@NotNull final Dumper dumper) {
            dumper.wrap("Schema Property", dumper1 -> {
                dumper1.dumpf(FORMAT, "size", this.size);
                dumper1.dumpf(FORMAT, "flags", this.flags);
            });
        }
    }

    /**
     * DataStorageReader keys its schema data mapping by this value.
     */
    final int segmentIndex;
    final List<SchemaProperty> schemaProperties;
    final List<SchemaEntry> schemaEntries;
    final List<String> names;

    SchemaDataFileSegment(@NotNull final DwgReader reader,
                          final int segmentIndex,
                          @NotNull final SegmentHeader header,
                          @NotNull final SchemaIndexFileSegment schemaIndexFileSegment) throws IOException {
        super(header);

        this.segmentIndex = segmentIndex;

        // This position must be captured before the first seek, because every localOffset from the
        // schema index is relative to it.
        final DwgFilePosition startPosition = reader.getPosition();

        {
            // Only entries belonging to this segment are returned, sorted by offset. An empty list
            // leaves schemaProperties empty.
            final List<SchemaIndexFileSegment.Entry> list = schemaIndexFileSegment.getPropertyEntries(segmentIndex);
            this.schemaProperties = new ArrayList<>(list.size());
            for (SchemaIndexFileSegment.Entry e : list) {
                // Every entry is reached by an explicit seek, so entries need not be contiguous,
                // and gaps between them are ignored.
                reader.setPosition(startPosition.withByteOffset(e.localOffset));
                this.schemaProperties.add(new SchemaProperty(reader));
            }
        }

        {
            {
                final List<SchemaIndexFileSegment.Entry> list = schemaIndexFileSegment.getSchemaEntries(segmentIndex);
                this.schemaEntries = new ArrayList<>(list.size());
                for (SchemaIndexFileSegment.Entry e : list) {
                    reader.setPosition(startPosition.withByteOffset(e.localOffset));
                    this.schemaEntries.add(new SchemaEntry(reader));
                }
            }
        }

        // The names are found through the header's system data start, not from where the last
        // entry ended.
        if (header.hasSystemData()) {
            reader.setPosition(header.getSystemDataStart());
            final long nameCount = reader.readRawLong();
            this.names = new ArrayList<>();
            for (long i = 0; i < nameCount; ++i) {
                this.names.add(DataStorageReader.readZeroDelimitedString(reader));
            }
        } else {
            // Without system data the segment has no names, and dumpInternal prints an empty list.
            this.names = new LinkedList<>();
        }
    }

    /**
     * FileSegment.dump calls this after dumping the header, inside the segment's wrapper.
     */
    @Override
    protected void dumpInternal(@NotNull final Dumper dumper) {
        dumper.dumpf(FORMAT, "segmentIndex", this.segmentIndex);
        dumper.wrap("[Schema Properties]", dumper1 -> {
            for (SchemaProperty schemaProperty : schemaProperties) {
                schemaProperty.dump(dumper1);
            }
        });
        dumper.wrap("[Schema Entries]", dumper1 -> {
            for (SchemaEntry schemaEntry : schemaEntries) {
                schemaEntry.dump(dumper1);
            }
        });
        dumper.dumpf(FORMAT, "names", Types.join(", ", Types.map(names, Types.TO_STRING)));
    }
}
