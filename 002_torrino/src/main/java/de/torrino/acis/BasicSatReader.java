package de.torrino.acis;

import de.torrino.acis.entities.AcisEntity;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector3D;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

/**
 * Reader for basic ACIS SAT files.
 *
 */
class BasicSatReader implements AcisReader {

    /**
     * The character starting an optional sequence number.
     */
    public final static char SEQUENCE_PREFIX = '-';

    /**
     * The entity resolver to be used.
     */
    protected final AcisEntityResolver resolver;

    /**
     * The ACIS version
     */
    protected final int version;

    /**
     * The current position in the content string.
     */
    private final ReadMarker marker;

    /**
     * Sub-primitive resolver
     */
    private final AcisSubPrimitiveResolver subPrimitiveResolver;

    /**
     * Whether this reader only reads a sub-type.
     */
    private final boolean subTypeReader;

    /**
     * The first keyword read by a sub-type reader.
     */
    private String firstKeyword;

    /**
     * Constructor.
     *
     * @param resolver The entity resolver to be used.
     * @param version  The version number
     * @param content  The content to be parsed.
     */
    @SuppressWarnings("WeakerAccess")
    public BasicSatReader(@NotNull AcisEntityResolver resolver, int version, @NotNull ReadMarker content) {
        this.resolver = resolver;
        this.version = version;
        this.marker = content;
        this.subPrimitiveResolver = new BasicSubPrimitiveResolver();
        this.subTypeReader = false;
    }

    /**
     * Constructor for <code>getSubTypeReader()</code>.
     *
     * @param content  the part of our content to read from
     * @param original another reader
     */
    protected BasicSatReader(@NotNull ReadMarker content, @NotNull final BasicSatReader original) {
        this.resolver = original.resolver;
        this.version = original.version;
        this.marker = content;
        // The sub-reader shares the sub-primitive resolver, so sub-primitives registered while
        // reading nested content are visible to the outer reader.
        this.subPrimitiveResolver = original.subPrimitiveResolver;
        // Marks this as a sub-type reader, which is required by endSubTypeRead and enables
        // remembering the first keyword.
        this.subTypeReader = true;
    }

    @Override
    public boolean isBinaryFormat() {
        return false;
    }

    @Override
    public boolean isAtEOR() {
        return marker.isAtEOR();
    }

    /**
     * Returns the next word in the content, i.e. until the next white space character.
     *
     * @return the next word
     * @throws SatPrematureEndException if the end of the buffer has already been reached
     */
    @NotNull
    protected String getNextWord() throws SatPrematureEndException {
        String nextWord = marker.getNextWord();
        if (nextWord == null) {
            throw new SatPrematureEndException();
        }
        return nextWord;
    }

    /**
     * Returns the next &quot;count&quot; characters in the content.
     *
     * @param count the number of characters to read (at least 0)
     * @return the next count characters
     * @throws SatPrematureEndException if the end of the buffer has already been reached
     */
    @NotNull
    protected String getNextChars(int count) throws SatPrematureEndException {
        String nextContentPart = marker.getNextChars(count);
        if (nextContentPart == null) {
            throw new SatPrematureEndException();
        }
        return nextContentPart;
    }

    /**
     * SAT format only: Returns a negative sequence number. If the next character in the
     * SAT token is a hyphen (-), the next integer number is read and the negated value is
     * returned. Otherwise, the default value
     * will be returned.
     *
     * @param defaultValue the default value to be returned, if the next token does not start
     *                     with the hyphen.
     */
    @Override
    public int readOptionalSequenceNumber(int defaultValue) throws AcisException {
        // This works because pos never rests on white space, so the peeked character is the first
        // one of the next word.
        if (marker.peekNextChar() == SEQUENCE_PREFIX) {
            try {
                // The hyphen is part of the word, so the parsed value is already negative and
                // negating it makes it positive: for "-7" the result is 7.
                return -Integer.parseInt(getNextWord());
            } catch (NumberFormatException e) {
                throw new SatFormatException("Broken SAT sequence number", e);
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Reads an <code>int</code> value from the buffer. The representation is
     * the same as for "ints" in the file format.
     *
     * @return the read value
     * @throws SatFormatException if an error occurs trying to read the value
     */
    @Override
    public int readInt() throws AcisException {
        try {
            return Integer.parseInt(getNextWord());
        } catch (NumberFormatException e) {
            throw new SatFormatException("Broken integer number!", e);
        }
    }

    @Override
    public long readInt64() throws AcisException {
        try {
            return Long.parseLong(getNextWord());
        } catch (NumberFormatException e) {
            throw new SatFormatException("Broken 64bit integer number!", e);
        }
    }

    @Override
    public int readRawInt() throws AcisException {
        return readInt();
    }

    /**
     * Reads an <code>index</code> value from the buffer. The representation is
     * the same as for "indexes" in the file format.
     *
     * @return the read value
     * @throws SatFormatException if an error occurs trying to read the value
     */
    @Override
    public int readIndex() throws AcisException {
        try {
            return Integer.parseInt(getNextWord());
        } catch (NumberFormatException e) {
            throw new SatFormatException("Broken index number!", e);
        }
    }

    /**
     * Reads a <code>double</code> value from the buffer. The representation is
     * the same as for "doubles" in the file format.
     *
     * @return the read value
     * @throws SatFormatException if an error occurs trying to read the value
     */
    @Override
    public double readDouble() throws AcisException {
        String s = getNextWord();
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new SatFormatException("Broken double value!", e);
        }
    }

    /**
     * ACIS primitive type: vector
     */
    @NotNull
    @Override
    public IVector3D readVector() throws AcisException {
        double x = readDouble();
        double y = readDouble();
        double z = readDouble();
        return new ImmutableVector3D(x, y, z);
    }

    /**
     * Reads a single position vector (three floating point values) from
     * the buffer. The representation is the same as for &quot;doubles&quot; in the file format.
     *
     * @return the read position
     * @throws SatFormatException if the buffer is empty or values have incorrect format
     */
    @NotNull
    @Override
    public IPoint3D readPosition() throws AcisException {
        double x = readDouble();
        double y = readDouble();
        double z = readDouble();
        return new ImmutablePoint3D(x, y, z);
    }

    /**
     * Reads a String value from the buffer.
     * The representation is: a positive number indicating the length of the string,
     * directly followed by the string content. There is always one whitespace between
     * the length value and the start of the string. Whitespace characters are
     * allowed in the string. The length of the string in the header (and not the amount
     * of letters in the string) is crucial!
     *
     * @return the next string
     * @throws SatFormatException       if the format is broken
     * @throws SatPrematureEndException if the String has less characters
     *                                  then declared in the header
     */
    @NotNull
    @Override
    public String readString() throws AcisException {
        try {
            // The string length token is taken first; getNextChars then reads exactly that many
            // characters, and it may include white space. After the content, the white space that
            // follows is skipped.
            int n = Integer.parseInt(getNextWord());
            // A negative length, or one past the end of the content, makes getNextChars return
            // null and ends up as SatPrematureEndException.
            return getNextChars(n);
        } catch (NumberFormatException e) {
            throw new SatFormatException("String length broken!", e);
        }
    }

    /**
     * Reads an enum value from the buffer.
     *
     * @param enumClass    the enum class
     * @param stringMapper a function that translates the name to the enum
     * @param indexMapper  a function that translates the index to the enum
     * @param <E>          the enum type parameter
     * @return the assigned enum value
     * @throws AcisException if an error occurs trying to read the value
     */
    @NotNull
    @Override
    public <E extends Enum<E>> E readEnum(
            @NotNull Class<E> enumClass,
            @NotNull Function<String, E> stringMapper,
            @NotNull Function<Integer, E> indexMapper) throws AcisException {
        String w = getNextWord();
        // The name is tried first, and the index is tried only when the mapper gives null;
        // the index is translated by indexMapper.
        E value = stringMapper.apply(w);
        if (value != null) {
            return value;
        }
        try {
            int i = Integer.parseInt(w);
            // An unknown index gives null or throws ArrayIndexOutOfBoundsException, which is
            // reported as a format error below.
            value = indexMapper.apply(i);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new SatFormatException("Unexpected enum value '" + w + "'!");
        }
        if (value == null) {
            throw new SatFormatException("Unexpected enum value '" + w + "'!");
        }
        return value;
    }

    /**
     * Read a boolean value like type <code>logical</code> in the original SAT format will return.
     */
    @Override
    public boolean readBool(@NotNull final AcisBooleanEnum e) throws AcisException {
        final String w = getNextWord();
        switch (w) {
            case "0":
                return false;
            case "1":
                return true;
            default:
                return e.getValue(w);
        }
    }

    /**
     * ACIS primitive type: ident
     *
     * @return the read keyword
     * @throws AcisException in case of an error
     */
    @Override
    public String readKeyword() throws AcisException {
        // This reads straight from the marker, so it gives null at the end of content and does not
        // throw.
        String w = marker.getNextWord();
        // Only the first keyword is kept; endSubTypeRead names it when it reports surplus data.
        if (subTypeReader && firstKeyword == null) {
            // for sub-types, remember first keyword
            firstKeyword = w;
        }
        // The end-of-data keyword comes back as null, so callers treat it like the end of content.
        if ("End-of-ACIS-data".equals(w)) {
            return null;
        }
        return w;
    }

    /**
     * ACIS primitive type: undefined
     */
    @Override
    public String readRest() {
        return marker.getAllUntilEOR();
    }

    /**
     * Check for the entity separator (End Of Record).
     *
     * @throws AcisException in case of an error
     */
    @Override
    public void readEndOfRecord() throws AcisException {
        String w = getNextWord();
        // Only a word that is exactly "#" ends the record; a word like "#x" is reported as an
        // unexpected item.
        if (w.length() != 1 || w.charAt(0) != '#') {
            throw new AcisReportingException(AcisReportingException.ProblemType.UnexpectedLowLevelItem,
                    EOR_MARKER_STRING, w);
        }
    }

    @Override
    public int getFileFormatVersion() {
        return version;
    }

    /**
     * ACIS primitive type: pointer
     */
    @Nullable
    @Override
    public AcisEntity getEntity(int i) {
        return resolver.getEntity(i);
    }

    @Override
    public void registerEntityBinder(int i, @NotNull AcisEntityBinder binder) throws AcisException {
        resolver.registerEntityBinder(i, binder);
    }

    /**
     * For subType primitives: returns a new reader which only reads
     * the current sub primitive.
     *
     * <p>After reading the sub primitive, {@link #endSubTypeRead()} MUST be called on the returned
     * reader.</p>
     */
    @NotNull
    @Override
    public AcisReader getSubTypeReader() throws AcisException {
        ReadMarker subMarker = marker.getSubContentMarker();
        return createSubTypeReader(subMarker);
    }

    /**
     * For subType primitives: this should be called <b>on the previously returned
     * reader instance</b> after the sub primitive has been read.
     */
    @Override
    public void endSubTypeRead() throws AcisException {
        if (!subTypeReader) {
            throw new AcisException("endSubTypeRead() called for a non-subtype reader!");
        }
        // This is the sub-content's own marker, so any token still left means the sub-primitive
        // did not read all of its data.
        marker.skipWhiteSpace();
        String token = marker.getNextWord();
        if (token != null) {
            throw new AcisReportingException(
                    AcisReportingException.ProblemType.SurplusSubPrimitiveData, Types.notNull(firstKeyword), token);
        }
    }

    /**
     * Returns the sub-primitive with the given index.
     */
    @NotNull
    @Override
    public <T extends AcisTaggedObject> T getSubPrimitive(int i, @NotNull Class<T> clazz) throws AcisException {
        return subPrimitiveResolver.getSubPrimitive(i, clazz);
    }

    @Override
    public void registerNextSubPrimitive(@NotNull AcisTaggedObject subPrimitive) {
        subPrimitiveResolver.registerNextSubPrimitive(subPrimitive);
    }

    /**
     * Creates a sub-reader for the given sub-content. Is called from {@link #getSubTypeReader()}.
     *
     * @param subContentMarker the sub content marker
     * @return a new sub-primitive reader
     */
    @NotNull
    @SuppressWarnings("WeakerAccess")
    protected BasicSatReader createSubTypeReader(@NotNull ReadMarker subContentMarker) {
        return new BasicSatReader(subContentMarker, this);
    }

    @Override
    public String toString() {
        return marker.toString();
    }

    /**
     * Manages the current position in the token String.
     */
    static class ReadMarker {

        /**
         * The start marker of a sub-type as String.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String SUBTYPE_START = "{";

        /**
         * The end marker of a sub-type as String.
         */
        @SuppressWarnings("WeakerAccess")
        public static final String SUBTYPE_END = "}";

        private final int length;
        private final String content;
        private int pos;

        /**
         * Constructor.
         *
         * @param content complete original string
         */
        ReadMarker(@NotNull String content) {
            this.content = content;
            this.length = content.length();

            pos = 0;
            // Leading white space is skipped at once, so the first getNextWord and peekNextChar
            // see the first word.
            skipWhiteSpace();
        }

        /**
         * Moves the read position to the next word.
         */
        private void skipWhiteSpace() {
            while (pos < length && Character.isWhitespace(content.charAt(pos))) {
                pos++;
            }
        }

        /**
         * Returns the next word that is not white space,
         * moves the internal pointer forwards.
         *
         * @return the read word, or <code>null</code> if no other word is available (anymore)
         */
        @Nullable
        String getNextWord() {
            if (pos < length) {
                // The first character is taken without checking it, which is fine because the
                // constructor and every read skip white space, so pos always sits on a word or at
                // the end.
                int p = pos++;
                while (pos < length && !Character.isWhitespace(content.charAt(pos))) {
                    pos++;
                }
                String nextWord = content.substring(p, pos);
                // Skipping trailing white space here keeps the invariant that pos is never inside
                // white space between reads.
                skipWhiteSpace();
                return nextWord;
            }
            return null;
        }

        /**
         * Returns the next &quot;count&quot; chars. These chars may also be white space characters!
         *
         * @param count the number of characters to return
         * @return the next content part
         */
        @Nullable
        String getNextChars(int count) {
            // A negative count, or one that reaches past the end, gives null and leaves pos
            // unchanged; a count of 0 gives an empty string.
            if (count >= 0 && (pos + count) <= length) {
                String nextContentPart = content.substring(pos, pos + count);
                pos += count;
                skipWhiteSpace();
                return nextContentPart;
            }
            return null;
        }

        /**
         * Returns the content up to the next end of record marker.
         */
        @Nullable
        String getAllUntilEOR() {
            // If the record ends right here, an empty string is returned and pos does not move.
            if (peekNextChar() == '#') {
                return "";
            }
            int start = pos;
            String w;
            do {
                w = getNextWord();
                if (w == null) {
                    // Running out of content before a "#" gives null instead of a partial rest.
                    return null;
                }
            } while (!EOR_MARKER_STRING.equals(w));
            // getNextWord has already skipped past "#" and any trailing white space, so this walks
            // back until pos sits on the "#" itself.
            while (content.charAt(--pos) != '#') {
                // step back to the end of record marker
            }
            // The text ends at pos - 1, which drops the "#" and the single character just before
            // it; pos stays on the "#" for a later readEndOfRecord.
            return content.substring(start, pos - 1);
        }

        /**
         * Returns the next character in the buffer, or the character
         * '\0' if the end of the buffer has already been reached.
         * If the read position is withing white space, effectively the first character after
         * the white space will be returned.
         *
         * @return the next character
         */
        char peekNextChar() {
            return (pos < length) ? content.charAt(pos) : '\0';
        }

        /**
         * Returns the next non-space character.
         *
         * @return the next content character
         */
        char peekNextNonSpace() {
            int loc = pos;
            while (loc < length) {
                char c = content.charAt(loc);
                // This test uses isSpaceChar and not isWhitespace, so a tab or line break counts
                // as content here, unlike in the word scanning.
                if (!Character.isSpaceChar(c)) {
                    return c;
                }
                loc++;
            }
            return '\0';
        }

        /**
         * Returns a new read marker for the sub content in the buffer.
         *
         * @return the sub-primitive content
         * @throws AcisException in case of an error
         */
        @NotNull
        ReadMarker getSubContentMarker() throws AcisException {
            String token = getNextWord();
            if (!SUBTYPE_START.equals(token)) {
                throw new AcisReportingException(
                        AcisReportingException.ProblemType.UnexpectedLowLevelItem,
                        SUBTYPE_START, token);
            }
            int start = pos;
            int end = pos;
            int level = 1;
            do {
                // end is taken before each token is read, so once the closing "}" is consumed it
                // still marks the position just before that brace, which keeps the brace out of
                // the substring.
                end = pos;
                token = getNextWord();
                // A nested "{" raises the depth, so only the "}" that brings it back to zero ends
                // the sub-content; for "{ a { b } c }" the inner pair is kept inside.
                if (SUBTYPE_END.equals(token)) {
                    level--;
                } else if (SUBTYPE_START.equals(token)) {
                    level++;
                } else if (EOR_MARKER_STRING.equals(token)) {
                    throw new AcisReportingException(
                            AcisReportingException.ProblemType.UnexpectedLowLevelItem,
                            EOR_MARKER_STRING, token);
                } else if (token == null) {
                    throw new SatPrematureEndException();
                }
            } while (level > 0);
            // The new marker covers only the text between the braces, so the sub-reader sees its
            // own end of content where the sub-primitive ends.
            return new ReadMarker(content.substring(start, end));
        }

        public boolean isAtEOR() {
            return peekNextNonSpace() == '#';
        }

        @Override
        public String toString() {
            return content.substring(pos);
        }
    }

    /**
     * Checks whether the stream starts with four integers as in a standard ACIS text header,
     * the first one being a version number between 100 and 29999.
     */
    @SuppressWarnings("unused")
    public static boolean startsStandardAcisTextFormat(@NotNull InputStream in) throws IOException {
        // The checks run in order and each one consumes from the stream, so a true result leaves
        // the stream past four numbers plus one white-space character after each.
        return checkInt(in, 100, 29999)
                && checkInt(in)
                && checkInt(in)
                && checkInt(in);
    }

    private static boolean checkInt(@NotNull InputStream in) throws IOException {
        return checkInt(in, 0, Integer.MAX_VALUE);
    }

    private static boolean checkInt(@NotNull InputStream in, int minimum, int maximum) throws IOException {
        // we need the char length of sMax when formatted number
        int sMax = (int) Math.ceil(Math.log10(maximum));
        StringBuilder sb = new StringBuilder(sMax);

        int i;
        while ((i = in.read()) >= 0) {
            char c = (char) i;
            // The number ends at the first white space. Leading white space leaves the buffer
            // empty, so parsing fails and the result is false.
            if (Character.isWhitespace(c)) {
                try {
                    int result = Integer.parseInt(sb.toString());
                    return (result >= minimum && result <= maximum);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            // A longer token is turned down before it is parsed, which also keeps parseInt from
            // overflowing.
            if (sb.length() == sMax) {
                return false;
            }
            sb.append(c);
        }
        // A stream that ends before any white space never holds a complete number, so the result
        // is false.
        return false;
    }
}
