package de.torrino.ac.db.groups;

import de.torrino.ac.AcException;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

/**
 * An interface to read the values of groups.
 */
public interface GroupReader
{
    /**
     * Reads a (unicode) string value
     * (which might be (multi)byte character converted to Unicode).
     *
     * @param mapper mapper used to convert bytes to Unicode
     * @return A string
     * @throws AcException if unicode conversion errors occur
     */
    @NotNull
    String getString(@NotNull Unicode.UnicodeMapper mapper) throws AcException;

    /**
     * Reads a keyword value.
     *
     * @return A string value
     * @throws AcException on read errors
     */
    @NotNull
    String getKeyword() throws AcException;

    /**
     * Reads hex data as byte array.
     *
     * @return a byte array (probably empty)
     * @throws AcException if invalid hexadecimals are read
     */
    @NotNull
    byte[] getByteArray() throws AcException;

    /**
     * Reads a double value.
     *
     * @return a double
     * @throws AcException if the line is not a double
     */
    double getDouble() throws AcException;

    /**
     * Reads an 8-bit integer value.
     *
     * @return a short integer value (without unsigning)
     * @throws AcException if the line is not a valid 8-bit number
     */
    short getInt8() throws AcException;

    /**
     * Reads a 16-bit integer value.
     *
     * @return a short integer value
     * @throws AcException if the line is not a valid 16-bit number
     */
    short getInt16() throws AcException;

    /**
     * Reads a 32-bit integer value
     *
     * @return an integer
     * @throws AcException if the line is not a valid 32-bit number
     */
    int getInt32() throws AcException;

    /**
     * Reads a 64-bit integer value
     *
     * @return an integer
     * @throws AcException if the line is not a valid 64-bit number
     */
    long getInt64() throws AcException;

    /**
     * Reads a boolean value.
     *
     * @return The boolean value (true iff the line contains an int value of non-zero)
     * @throws AcException if the line is not a valid integer
     */
    boolean getBoolean() throws AcException;
}
