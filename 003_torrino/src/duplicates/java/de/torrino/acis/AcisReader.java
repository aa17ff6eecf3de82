package de.torrino.acis;

import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;

import java.util.function.Function;

/**
 * This interface defines a reader to read the data of ACIS objects
 *
 */
public interface AcisReader extends AcisEntityResolver, AcisSubPrimitiveResolver {

    /**
     * The end-of-record marker
     */
    public static final char EOR_MARKER = '#';

    /**
     * The end-of-record marker as a string
     */
    public static final String EOR_MARKER_STRING = Character.toString(EOR_MARKER);


    /**
     * The terminator for an SAT file
     */
    public static final String SAT_EOF_MARKER = "End-of-ACIS-data";

    /** The character that separates the parts of a keyword */
    public static final char KEYWORD_SEPARATOR = '-';

    /**
     * Tries to read the next word as a sequence number; returns the default
     * value if that word does not represent a number.
     * @param defaultValue the default value to use when the word does not represent a number
     * @return the read number, or the default value
     * @throws AcisException in case of any error
     */
    int readOptionalSequenceNumber(int defaultValue) throws AcisException;

    /**
     * Reads an integer value
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    int readInt() throws AcisException;


    /**
     * Reads a 64-bit integer value
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    long readInt64() throws AcisException;

    /**
     * Reads a raw integer value. This should only be used when the context has established that
     * the next token is not an index or something different from an integer
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    int readRawInt() throws AcisException;

    /**
     * Reads an index
     * @return the read index
     * @throws AcisException in the case of an I/O error
     */
    int readIndex() throws AcisException;

    /**
     * Reads a double value
     * @return the read double value
     * @throws AcisException in the case of an I/O error
     */
    double readDouble() throws AcisException;

    /**
     * Reads a vector value (three doubles)
     * @return the read vector
     * @throws AcisException in the case of an I/O error
     */
    @NotNull IVector3D readVector() throws AcisException;

    /**
     * Reads a point value (three doubles)
     * @return the read point
     * @throws AcisException in the case of an I/O error
     */
    @NotNull IPoint3D readPosition() throws AcisException;

    /**
     * Reads a string value
     * @return the read string
     * @throws AcisException in the case of an I/O error
     */
    @NotNull String readString() throws AcisException;

    /**
     * Reads an enum value given a function for resolving the string; the function for resolving the ordinal is automatically derived from the class.
     * @param clazz the enum class
     * @param nameResolver a function that resolves the name of a value
     * @param <E> the enum type
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    default @NotNull <E extends Enum<E>> E readEnum(final @NotNull Class<E> clazz, final @NotNull Function<String, E> nameResolver) throws AcisException {
        // The ordinal resolver indexes the enum constants in declaration order, so reordering or
        // inserting constants changes which value a stored ordinal decodes to. An ordinal outside
        // 0..n-1 raises an unchecked ArrayIndexOutOfBoundsException, not an AcisException. Because
        // of that, callers that must map foreign ordinals should use the three-argument overload
        // with their own resolver.
        return readEnum(clazz, nameResolver, ord -> clazz.getEnumConstants()[ord]);
    }

    /**
     * Reads an enum value given a function for resolving the string
     * and a function for resolving the ordinal value
     * @param clazz the enum class
     * @param nameResolver a function that resolves the name of a value
     * @param ordinalResolver a function that resolves the ordinal of a value
     * @param <E> the enum type
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    @NotNull <E extends Enum<E>> E readEnum(final @NotNull Class<E> clazz, final @NotNull Function<String, E> nameResolver, final @NotNull Function<Integer, E> ordinalResolver) throws AcisException;

    /**
     * Reads an ACIS boolean value
     * @param trueSymbol the symbol that represents true
     * @return the read value
     * @throws AcisException in the case of an I/O error
     */
    boolean readBool(@NotNull AcisBooleanEnum trueSymbol) throws AcisException;

    /**
     * Reads the next keyword
     * @return the next keyword
     * @throws AcisException in the case of an I/O error
     */
    String readKeyword() throws AcisException;

    /**
     * Reads all remaining material in the current record; this usually indicates that
     * some data could not be parsed.
     * @return all remaining material in the current record
     * @throws AcisException in the case of an I/O error
     */
    String readRest() throws AcisException;

    /**
     * Assumes the current position to be the end of the current record.
     * @throws AcisException if this assumption is wrong
     */
    void readEndOfRecord() throws AcisException;

    /**
     * Returns a sub type reader
     * @return the new sub type reader
     * @throws AcisException in case of an I/O error
     */
    @NotNull AcisReader getSubTypeReader() throws AcisException;

    /**
     * Called by a sub type reader to indicate that its reading is finished
     * @throws AcisException in case of an I/O error
     */
    void endSubTypeRead() throws AcisException;

    /**
     * Returns the format version of the file being read
     * @return the format version of the file being read
     */
    int getFileFormatVersion();

    /**
     * Tells whether this is a binary format
     * @return <code>true</code> when this is a binary format, <code>false</code> when a text format is being read
     */
    boolean isBinaryFormat();

    /**
     * Reads an index = reference to an object, and register the new object with the binder
     * @param entityBinder the binder
     * @throws AcisException in the case of an I/O error
     */
    default void readIndexAndBind(final @NotNull AcisEntityBinder entityBinder) throws AcisException {
        // The index token is consumed here exactly as readIndex would consume it, so this call
        // advances the reader. It must take the place of a plain readIndex at the same position in
        // the record, never an additional one. The binder is registered under that index instead
        // of the index being returned.
        registerEntityBinder(readIndex(), entityBinder);
    }

}
