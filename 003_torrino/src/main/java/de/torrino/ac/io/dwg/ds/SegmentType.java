/*
 * Identifies a segment by its six-byte name: known names map to shared constants, and any other
 * name becomes a fresh instance that holds only a printable form of the bytes. read compares the
 * raw bytes with each Known value and returns the registered constant on a match, so known types
 * can be compared by identity. The nested enum holds each name as bytes, and KNOWN_MAPPING links
 * each enum value to its constant.
 */
package de.torrino.ac.io.dwg.ds;

import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * SegmentType.
 */
class SegmentType {
    
    private static final int NAME_LENGTH = 6;
    
    public static final SegmentType SEGMENT_INDEX = new SegmentType(Known.SegmentIndex);
    public static final SegmentType DATA_INDEX = new SegmentType(Known.DataIndex);
    public static final SegmentType DATA = new SegmentType(Known.Data);
    public static final SegmentType SCHEMA_INDEX = new SegmentType(Known.SchemaIndex);
    public static final SegmentType SCHEMA_DATA = new SegmentType(Known.SchemaData);
    public static final SegmentType SEARCH = new SegmentType(Known.Search);
    public static final SegmentType BLOB01 = new SegmentType(Known.Blob01);
    
    /**
     * Filled by the static block below. That block runs after the constants above are set because
     * static initializers execute in textual order; moving it above them would put nulls into the
     * map.
     */
    static final Map<Known, SegmentType> KNOWN_MAPPING = new EnumMap<>(Known.class);
    static {
        for (SegmentType st: Types.asList(
                SEGMENT_INDEX,
                DATA_INDEX,
                DATA,
                SCHEMA_INDEX,
                SCHEMA_DATA,
                SEARCH,
                BLOB01
        )) {
            KNOWN_MAPPING.put(st.knownType, st);
        }
    }
    
    /**
     * Null only for instances made from an unrecognised name.
     */
    @Nullable
    private final Known knownType;
    @NotNull
    private final String name;
    
    private SegmentType(@NotNull Known knownType) {
        this.knownType = knownType;
        this.name = knownType.name;
    }
    
    /**
     * Used for names that match no Known value.
     */
    SegmentType(@NotNull String name) {
        this.knownType = null;
        this.name = name;
    }
    
    @Nullable
    public Known getKnownType() {
        return knownType;
    }
    
    @NotNull
    public String getName() {
        return name;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Consumes exactly six bytes whether or not the name is recognised.
     */
    static SegmentType read(@NotNull DwgReader reader) throws IOException {
        byte[] buffer = new byte[NAME_LENGTH];
        reader.readBytes(buffer);
        
        for (Known t: Known.VALUES) {
            if (Arrays.equals(buffer, t.nameBytes)) {
                return KNOWN_MAPPING.get(t);
            }
        }
        
        // Bytes below space are written in caret notation, so byte 1 becomes "^A" and byte 0
        // becomes "^@", which keeps the logged and stored name printable.
        StringBuilder sb = new StringBuilder(NAME_LENGTH);
        for (byte b: buffer) {
            char c = (char)b;
            if (c < ' ') {
                sb.append('^').append((char)(c + 'A' - 1));
            } else {
                sb.append((char)b);
            }
        }
        Debug.error("Invalid segment name: \"%0\"", sb);
        // The returned instance is not in KNOWN_MAPPING, and getKnownType returns null for it.
        return new SegmentType(sb.toString());
    }
    
    enum Known {
        SegmentIndex("segidx"),
        DataIndex("datidx"),
        Data("_data_"),
        SchemaIndex("schidx"),
        SchemaData("schdat"),
        Search("search"),
        Blob01("blob01");
    
        @NotNull
        private final String name;
        @NotNull
        private final byte[] nameBytes;
    
        /**
         * Cached once so that the loop in read does not build a new array on each call, as
         * values() does.
         */
        private static final Known[] VALUES = values();
        
        Known(@NotNull String name) {
            // Checked only when assertions are enabled. Each char is then narrowed to its low
            // eight bits to build nameBytes.
            assert name.length() == NAME_LENGTH;
            
            this.name = name;
            this.nameBytes = new byte[NAME_LENGTH];
            for (int i = 0; i < NAME_LENGTH; i++) {
                this.nameBytes[i] = (byte)name.charAt(i);
            }
        }
    
        @Override
        public String toString() {
            return name;
        }
        
    }

}
