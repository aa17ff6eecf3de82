package de.torrino.ac.io.dwg.base;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.io.HandleResolver;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

import java.io.IOException;

/**
 * Small interface for bit stream based readers.
 * See also the interface {@link ProxyBitStreamReader}.
 */

public interface BitStreamReader extends ProxyBitStreamReader {

    /**
     * The isR...AndNewer checks below refer to this version.
     */
    @NotNull
    AcVersion getAcadVersion();

    /**
     * Returns true if the AutoCAD version is R2000 or newer.
     * 
     * @return true if R2000 or newer, false if older.
     */
    boolean isR2000AndNewer();

    /**
     * Returns true if the AutoCAD version is R2004 or newer.
     * 
     * @return true if R2004 or newer, false if older.
     */
    boolean isR2004AndNewer();

    /**
     * Returns true if the AutoCAD version is R2007 or newer.
     * 
     * @return true if R2007 or newer, false if older.
     */
    boolean isR2007AndNewer();

    /**
     * Returns true if the AutoCAD version is R2010 or newer.
     * 
     * @return true if R2010 or newer, false if older.
     */
    boolean isR2010AndNewer();

    /**
     * Returns true if the AutoCAD version is R2013 or newer.
     * 
     * @return true if R2013 or newer, false if older.
     */
    boolean isR2013AndNewer();

    int getMaintenanceVersion();

    long readHandleAndAddResolver(@NotNull HandleResolver resolver) throws IOException;

    /**
     * Reads a single bit as a boolean in the AutoCAD jargon.
     *
     * @return true, if 1 is read, false if 0 is read
     * @throws IOException if the stream is broken
     */
    boolean readBool() throws IOException;

    /**
     * Reads <em>nBytes</em> bytes as a byte array in the AutoCAD jargon.
     *
     * @param sink target array
     * @param fromIndex start index in target array
     * @param nBytes number of bytes to read
     * @throws IOException if the stream is broken
     */
    void readBytes(@NotNull final byte[] sink, int fromIndex, int nBytes) throws IOException;

    /**
     * Reads enough bytes as filling the <em>all</em> byte array in the AutoCAD jargon.
     *
     * @param sink target array
     * @throws IOException if the stream is broken
     */
    void readBytes(@NotNull final byte[] sink) throws IOException;

    /**
     * Bit methods read a prefix-coded compact form, like readBitDouble; Raw methods read
     * fixed-width values, like readRawDouble.
     */
    long readBitLongLong() throws IOException;

    @NotNull
    IVector2D readBitVector2D() throws IOException;

    @NotNull
    IPoint2D readBitPoint2D() throws IOException;

    @NotNull
    IPoint3D readBitPoint3D() throws IOException;

    /**
     * The Raw variants always consume the full fixed width for each coordinate, however small the
     * value.
     */
    @NotNull
    IVector2D readRawVector2D() throws IOException;

    @NotNull
    IPoint2D readRawPoint2D() throws IOException;

    @NotNull
    IVector3D readRawVector3D() throws IOException;

    @NotNull
    IPoint3D readRawPoint3D() throws IOException;

    /**
     * Reads an extrusion vector in its compact bit stream representation.
     *
     * @return the vector as decoded from the bit stream
     *
     * @throws IOException if the stream is broken
     */
    @NotNull
    IVector3D readBitExtrusion() throws IOException;

    /**
     * Reads a thickness value in its compact bit stream representation.
     *
     * @return the decoded thickness value
     *
     * @throws IOException if the stream is broken
     */
    double readBitThickness() throws IOException;

    /**
     * defPoint supplies the values used where the stream encodes a default instead of full data.
     */
    @NotNull
    IPoint3D readPoint3DWithDefault(@NotNull IPoint3D defPoint) throws IOException;

    /**
     * The three color readers are distinct encodings of the same type and are not interchangeable
     * on the same bits.
     */
    @NotNull
    AcColor readCmColor() throws IOException;

    @NotNull
    AcColor readTrueColor() throws IOException;

    @NotNull
    AcColor readEntityColor() throws IOException;

    /**
     * Reads a variable text.
     *
     * @return the text from the bit stream, never null
     *
     * @throws IOException if the stream is broken
     */
    @NotNull
    String readVariableText() throws IOException;
}
