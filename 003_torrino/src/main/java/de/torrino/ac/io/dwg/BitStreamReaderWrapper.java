/*
 * Adapts a DwgReader to the BitStreamReader interface by passing each call straight to it. The
 * wrapper keeps no read state of its own, so calls on it reach the reader in the same order. The
 * only thing it adds is a fixed reference handle, supplied at construction and passed along every
 * time a handle is read. Version queries and primitive, geometric, colour and text reads all
 * return exactly what the reader returns, and any IOException from the reader passes through.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.io.HandleResolver;
import de.torrino.ac.io.dwg.base.BitStreamReader;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;

import java.io.IOException;

/**
 * A simple wrapper to provide the interface for binary parsing using the DwgReader.
 * It wraps a reference handle to implement the readHandleAndAddResolver() method.
 */
public class BitStreamReaderWrapper implements BitStreamReader {
    /**
     * Every read and version query is forwarded to this reader, so it must already be set up for
     * the drawing being parsed.
     */
    @NotNull
    private final DwgReader dwgReader;
    /**
     * Stored once and passed unchanged to every handle read, so one wrapper serves a single
     * reference handle.
     */
    private final long referenceHandle;

    public BitStreamReaderWrapper(@NotNull DwgReader dwgReader, long referenceHandle) {
        this.dwgReader = dwgReader;
        this.referenceHandle = referenceHandle;
    }

    /**
     * Get the Acad version of the drawing to be read.
     *
     * @return the Acad version
     */
    @Override
    @NotNull
    public AcVersion getAcadVersion() {
        // The answer comes from the reader, so all wrappers around the same reader report the same
        // version.
        return dwgReader.getAcadVersion();
    }

    @Override
    public boolean isR13R14() {
        // The version flags from here to isR2013AndNewer are all asked of the reader, so code that
        // branches on them sees the drawing's format, not anything the wrapper decides.
        return dwgReader.isR13R14();
    }

    @Override
    public boolean isR2000AndNewer() {
        return dwgReader.isR2000AndNewer();
    }

    @Override
    public boolean isR2004AndNewer() {
        return dwgReader.isR2004AndNewer();
    }

    @Override
    public boolean isR2007AndNewer() {
        return dwgReader.isR2007AndNewer();
    }

    @Override
    public boolean isR2010AndNewer() {
        return dwgReader.isR2010AndNewer();
    }

    @Override
    public boolean isR2013AndNewer() {
        return dwgReader.isR2013AndNewer();
    }

    /**
     * Return the maintenance version of the DWG file format.
     *
     * @return the maintenance version
     */
    @Override
    public int getMaintenanceVersion() {
        // The value is the reader's own, passed back unchanged.
        return dwgReader.getMaintenanceVersion();
    }

    @Override
    public long readHandleAndAddResolver(@NotNull HandleResolver resolver) throws IOException {
            // The reader receives the stored referenceHandle together with the resolver, so
            // callers of this interface need not know which reference handle applies; the reader's
            // return value is passed back as is.
            return dwgReader.readHandleAndAddResolver(referenceHandle, resolver);
        }

    @Override
    public boolean readBool() throws IOException {
        return dwgReader.readBool();
    }

    @Override
    public void readBytes(@NotNull byte[] buf, int o, int l) throws IOException {
        // The offset o and length l go to the reader unchanged, so any range checks are the
        // reader's.
        dwgReader.readBytes(buf, o, l);
    }

    @Override
    public void readBytes(@NotNull byte[] buf) throws IOException {
        // This overload passes the whole buffer, and how much of it is filled is up to the reader.
        dwgReader.readBytes(buf);
    }

    @Override
    public short readBitShort() throws IOException {
        return dwgReader.readBitShort();
    }

    @Override
    public short readRawShort() throws IOException {
        return dwgReader.readRawShort();
    }

    @Override
    public int readBitLong() throws IOException {
        return dwgReader.readBitLong();
    }

    @Override
    public int readRawLong() throws IOException {
        return dwgReader.readRawLong();
    }

    @Override
    public long readBitLongLong() throws IOException {
        return dwgReader.readBitLongLong();
    }

    @Override
    public long readRawLongLong() throws IOException {
        return dwgReader.readRawLongLong();
    }

    @Override
    public double readBitDouble() throws IOException {
        return dwgReader.readBitDouble();
    }

    @Override
    public double readRawDouble() throws IOException {
        return dwgReader.readRawDouble();
    }

    @NotNull
    @Override
    public IVector2D readBitVector2D() throws IOException {
        // The vector and point reads below return the reader's objects directly, without building
        // new ones.
        return dwgReader.readBitVector2D();
    }

    @NotNull
    @Override
    public IPoint2D readBitPoint2D() throws IOException {
        return dwgReader.readBitPoint2D();
    }

    @NotNull
    @Override
    public IVector3D readBitVector3D() throws IOException {
        return dwgReader.readBitVector3D();
    }

    @NotNull
    @Override
    public IPoint3D readBitPoint3D() throws IOException {
        return dwgReader.readBitPoint3D();
    }

    @NotNull
    @Override
    public IVector2D readRawVector2D() throws IOException {
        return dwgReader.readRawVector2D();
    }

    @NotNull
    @Override
    public IPoint2D readRawPoint2D() throws IOException {
        return dwgReader.readRawPoint2D();
    }

    @NotNull
    @Override
    public IVector3D readRawVector3D() throws IOException {
        return dwgReader.readRawVector3D();
    }

    @NotNull
    @Override
    public IPoint3D readRawPoint3D() throws IOException {
        return dwgReader.readRawPoint3D();
    }

    @NotNull
    @Override
    public IVector3D readBitExtrusion() throws IOException {
        // The extrusion and thickness reads use the reader's own handling of these values.
        return dwgReader.readBitExtrusion();
    }

    @Override
    public double readBitThickness() throws IOException {
        return dwgReader.readBitThickness();
    }

    @Override
    public double readBitDoubleWithDefault(double def) throws IOException {
        // The default def is passed through, and the reader decides when it applies.
        return dwgReader.readBitDoubleWithDefault(def);
    }

    @NotNull
    @Override
    public IPoint3D readPoint3DWithDefault(@NotNull IPoint3D def) throws IOException {
        // As with the double version, the default point goes to the reader untouched.
        return dwgReader.readPoint3DWithDefault(def);
    }

    @NotNull
    @Override
    public AcColor readCmColor() throws IOException {
        // The three colour reads use separate reader methods because each reads colour data in its
        // own way.
        return dwgReader.readCmColor();
    }

    @NotNull
    @Override
    public AcColor readTrueColor() throws IOException {
        return dwgReader.readTrueColor();
    }

    @NotNull
    @Override
    public AcColor readEntityColor() throws IOException {
        return dwgReader.readEntityColor();
    }

    @Override
    @NotNull
    public String readVariableText() throws IOException {
        // Text decoding, including any dependence on the drawing version, takes place in the
        // reader.
        return dwgReader.readVariableText();
    }
}
