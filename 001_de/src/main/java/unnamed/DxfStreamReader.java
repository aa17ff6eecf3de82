/*
 * Opens a drawing byte stream, can unwrap zip, gzip or bzip2 data, checks for a byte order mark,
 * and recognizes the binary DXF header or an SHX font signature, recording the result as bits in
 * fileFlags. Bytes come from a 64 KiB buffer whose absolute offset is tracked, so markPosition and
 * resetPosition can rewind even across refills. For DXF input a TextValueReader or
 * BinaryValueReader becomes reader. Callers call readGroupCode to load each group and then a typed
 * read for its value, and the public read methods delegate to reader. The value readers share
 * lineCount and the buffer state with this class, and the text reader may replace reader in the
 * middle of a stream.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.io.dxf.MagicConstants;
import de.torrino.autocad.DrawingVersion;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;
import de.torrino.i18n.Translations;
import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class DxfStreamReader implements DataReader, Closeable, CadFileHeaders
{

    /**
     * If the no.enhanced.text.helper setting is true, applyOptions leaves textMode as IDENTITY.
     */
    private static final boolean enhancedTextDisabled = Settings.getBoolean("no.enhanced.text.helper", false);

    static final Pattern floatPattern   = Pattern.compile("^[+-]?"+
            "(NaN|Infinity|1\\.#INF|((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)"+
            "([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)"+ ")");
    static final Pattern integerPattern = Pattern.compile("[+-]?\\d+");
    /**
     * Index of the next unread byte in buffer; TextValueReader steps it back by one to unread a
     * byte.
     */
    protected int bufferPos              = 0;
    protected long markPos               = -1;
    /**
     * The buffered bytes after markPos when markPosition marked the stream itself (which then
     * stands at the end of the buffer); resetPosition puts them back.
     */
    private byte[] markedRest            = new byte[0];
    /**
     * Read window of 64 KiB; detectFormat also uses it as scratch for a zip entry's bytes before
     * the first fillBuffer overwrites it.
     */
    protected final byte[] buffer        = new byte[65536];
    /**
     * Stream offset of buffer[0]. It grows by bufferEnd on each refill and by any bytes readBytes
     * reads past the buffer, so bufferBase + bufferPos is the absolute position.
     */
    protected long bufferBase            = 0;
    /**
     * Number of valid bytes in buffer: 0 before the first fill and -1 once the stream has ended,
     * after which fillBuffer keeps returning false.
     */
    protected int bufferEnd              = 0;
    /**
     * Set by detectFormat: 0x1000 for zip, 0x2000 for gzip, 0x4000 for bzip2, 0x8001 for the
     * binary DXF header, 1 for text, or 0x8000 plus 16, 32, 64 or 128 for the SHX signature
     * matched, in matchSignature's order.
     */
    protected int fileFlags              = 0;
    /**
     * A negative value means unknown. detectFormat replaces the constructor's value with the zip
     * entry size, which may itself be -1, or with -1 for gzip and bzip2.
     */
    protected long length                = -1;
    private ResourceLocation context;
    int lineCount = 0;
    private InputStream rawStream;
    /**
     * After detectFormat this always supports mark, which markPosition relies on.
     */
    private InputStream stream;
    /**
     * Stays null when an SHX signature matched.
     */
    TypedValueReader reader;
    StringTransformer textMode = StringTransformer.IDENTITY;

    private BomWarning bom;

    static
    {
        Translations.addResourceBundle("de.torrino.ac.db.AcDrawingResourceBundle");
    }

    private void detectFormat(InputStream inputStream, boolean keepRawStream, boolean compressed)
            throws AppException
    {
        if (keepRawStream)
        {
            this.rawStream = inputStream;
        }
        // Check for Zip
        if (!inputStream.markSupported())
        {
            inputStream = new BufferedInputStream(inputStream);
        }
        // The 256-byte limit lets each failed compression probe reset to the start before the next
        // probe is tried.
        inputStream.mark(256);

        try
        {
            // Probes run in the order zip, gzip, bzip2. A ZipException from the zip attempt,
            // including the one thrown for an archive without entries, moves on to gzip, and if
            // every probe fails the input is read uncompressed.
            if (compressed)
            {
                try
                {
                    ZipInputStream zis = new ZipInputStream(inputStream);

                    // try to find DXF entry
                    ZipEntry entry;
                    ZipEntry first = null;
                    ZipEntry dxf = null;
                    byte[] firstData = null;
                    while ((entry = zis.getNextEntry()) != null)
                    {
                        // A .dxf entry wins; otherwise the first entry is read. The stream stays
                        // positioned at a .dxf entry because the loop stops there; the first
                        // entry's bytes are kept in memory since ZipInputStream only moves forward.
                        if (entry.getName().toLowerCase().endsWith(".dxf"))
                        {
                            dxf = entry;
                            break;
                        }
                        else if (first == null)
                        {
                            first = entry;
                            ByteArrayOutputStream firstOut = new ByteArrayOutputStream();
                            int n;
                            while ((n = zis.read(buffer)) != -1)
                            {
                                firstOut.write(buffer, 0, n);
                            }
                            firstData = firstOut.toByteArray();
                        }
                    }
                    if (dxf == null && first == null)
                    {
                        // no file to parse found
                        Debug.warn("First ZipEntry is null (probably okay).");
                        throw new ZipException();
                    }
                    length = (dxf != null ? dxf : first).getSize();
                    // A .dxf entry is read straight from the zip stream; otherwise the zip is
                    // closed and the first entry's copied bytes are served from memory.
                    if (dxf != null)
                    {
                        stream = zis;
                    }
                    else
                    {
                        zis.close();
                        stream = new ByteArrayInputStream(firstData);
                    }
                    fileFlags |= 0x1000;
                }
                catch (ZipException e)
                {
                    inputStream.reset();
                    inputStream.mark(256);
                    Debug.message("ZipException (probably ok): %0", e);

                    // Check for Gzip
                    try
                    {
                        // GZIPInputStream reads the header in its constructor and throws an
                        // IOException when the header is absent, which leads to the bzip2 probe.
                        stream = new GZIPInputStream(inputStream);
                        length = -1;
                        fileFlags |= 0x2000;
                    }
                    catch (IOException e2)
                    {
                        // not a gzip stream
                        Debug.message("IOException (probably ok): %0", e2);

                        inputStream.reset();
                        inputStream.mark(256);

                        // Check for bzip2
                        try
                        {
                            stream = new de.torrino.util.io.BZip2InputStream(inputStream);
                            length = -1;
                            fileFlags |= 0x4000;
                        }
                        catch (Throwable e3)
                        {
                            // not a bzip2 stream
                            Debug.message("IOException (probably ok): %0", e2);

                            inputStream.reset();
                            stream = inputStream;
                        }

                    }
                }
                catch (Throwable e)
                {
                    throw new CadRuntimeException(e.toString(), e);
                }
                if (!stream.markSupported())
                {
                    stream = new BufferedInputStream(stream);
                }
            }
            else
            {
                stream = inputStream;
            }

            skipBom();

            fillBuffer();

            // check for binary DXF header
            markPosition(MagicConstants.MAGIC_BINARY_DXF.length);

            // The mark set just above lets the header be unread if it is not the binary DXF magic.
            // On a match it stays consumed, so the binary reader starts right after it.
            byte[] testHeader = new byte[MagicConstants.MAGIC_BINARY_DXF.length];
            readBytes(testHeader);
            // matchSignature is tried only for compressed input whose header check failed; on an
            // SHX match it leaves the position after that signature.
            if (Settings.regionEquals(testHeader, 0, MagicConstants.MAGIC_BINARY_DXF, 0, MagicConstants.MAGIC_BINARY_DXF.length))
            {
                // test passed
                fileFlags |= 0x8001;
            }
            else if (!compressed || !matchSignature())
            {
                // no, it seems to be a text format
                resetPosition();
                fileFlags |= 1;
            }
        }
        catch (InternalError e)
        {
            // Compression failures surfacing as InternalError are reported as
            // CadRuntimeException; any other InternalError is rethrown.
            if ("invalid compression method".equals(e.getMessage()))
            {
                throw new CadRuntimeException(e.toString(), e);
            }
            else
            {
                throw e; // rethrow
            }
        }
        catch (ZipException e)
        {
            throw new CadRuntimeException(e.toString(), e);
        }
        catch (IOException e)
        {
            throw new AppException("err!IO", "[input stream]", e.getMessage());
        }

        Debug.log("File type: " + fileFlags);
        // No value reader is built when an SHX bit in 0xf0 is set. The reader is built after the
        // header check because the binary reader's constructor peeks at the first group code.
        if ((fileFlags & 0xf0) == 0)
        {
            if ((fileFlags & 0x8000) != 0)
            {
                this.reader = new BinaryValueReader(this);
            }
            else
            {
                this.reader = new TextValueReader(this);
            }
        }
    }

    private void skipBom() throws AppException
    {
        try {
            this.bom = BomWarning.detect(stream);
            if (this.bom != null)
            {
                Debug.warn("Skipped BOM %0", this.bom);
            }
        } catch (IOException e) {
            throw new AppException("err!IO", "[input stream]", e.getMessage());
        }
    }

    public BomWarning getBom() {
        return this.bom;
    }

    /**
     * Each attempt rewinds to the mark set before the binary header check and re-marks for its
     * signature's length, so every signature is compared from the same start; fileTypes[i] pairs
     * with signatures[i].
     */
    private boolean matchSignature() throws AppException, IOException
    {
        byte[][] signatures = {MagicConstants.MAGIC_SHX_1_0, MagicConstants.MAGIC_SHX_1_1, MagicConstants.MAGIC_SHX_BIGFONT_1_0, MagicConstants.MAGIC_SHX_UNICODE_1_0};
        int[] fileTypes = new int[] {16, 32, 64, 128};
        for (int i = 0; i < signatures.length; ++i)
        {
            resetPosition();
            markPosition(signatures[i].length);
            byte[] compare = new byte[signatures[i].length];
            readBytes(compare);
            if (Settings.regionEquals(compare, 0, signatures[i], 0, signatures[i].length))
            {
                fileFlags |= (fileTypes[i] | 0x8000);
                return true;
            }
        }
        return false;
    }

    /**
     * Format detection runs right away, so construction fails with AppException or
     * CadRuntimeException on unreadable input.
     */
    public DxfStreamReader(InputStream stream, long length, ResourceLocation context,
                           boolean compressed) throws AppException
    {
        this.length = length;
        this.context = context;
        detectFormat(stream, false, compressed);
    }

    public int getFileType()
    {
        return fileFlags;
    }

    /**
     * Closes stream, then rawStream, logging any IOException instead of throwing it. Each field is
     * nulled in a finally block, so a second call closes nothing.
     */
    @Override
    public void close()
    {
        try
        {
            Debug.message("Closing dedicated stream. Read %0 lines.", lineCount);
            if (stream != null)
            {
                stream.close();
            }
        }
        catch (IOException e)
        {
            Debug.warn(e);
        }
        finally
        {
            stream = null;
        }

        try
        {
            if (rawStream != null)
            {
                rawStream.close();
            }
        }
        catch (IOException e)
        {
            Debug.warn(e);
        }
        finally
        {
            rawStream = null;
        }
    }

    @Override
    protected void finalize()
    {
        close();
    }

    /**
     * Refills only when all buffered bytes are consumed: bufferBase moves past the old window and
     * up to 65536 new bytes land at index 0. A -1 from read is kept in bufferEnd, so end of input
     * is reported on every later call.
     */
    private boolean fillBuffer() throws IOException
    {
        if (bufferPos < bufferEnd)
        {
            // already filled
            return true;
        }
        else if (bufferEnd == -1)
        {
            // end of file
            return false;
        }
        else
        {
            // necessary reading more lines
            bufferBase += bufferEnd;
            bufferEnd = stream.read(buffer);
            bufferPos = 0;
            return bufferEnd != -1;
        }
    }

    /**
     * Reads a byte from the stream.
     *
     * @return next byte from the stream
     */
    protected   byte readByte() throws AppException, IOException
    {
        // The byte is signed, so 0xFF comes back as -1; end of input throws err!EOF rather than
        // returning a marker.
        if (fillBuffer())
        {
            return buffer[bufferPos++];
        }
        else
        {
            throw new AppException("err!EOF");
        }
    }

    /**
     * When the range spans the whole array, the array itself is returned, not a copy.
     */
    private static byte[] copyRange(byte[] source, int offset, int length)
    {
        if (offset == 0 && length == source.length)
        {
            return source;
        }
        byte[] copy = new byte[length];
        System.arraycopy(source, offset, copy, 0, length);
        return copy;
    }

    protected int readBytes(byte[] destination) throws AppException, IOException
    {
        return readBytes(destination, 0, destination.length);
    }

    /**
     * Copies from the buffer only when more bytes are buffered than requested. Otherwise it drains
     * the buffer and makes one stream.read for the rest straight into destination, and the count
     * returned may be less than length. Example: 10 bytes buffered and length 10 take the second
     * path, copying 10 and reading 0 more.
     */
    protected int readBytes(byte[] destination, int dstOffset, int length) throws AppException, IOException
    {
        if (fillBuffer())
        {
            if ( length < bufferEnd - bufferPos)
            {
                // at least one byte available in buffer
                System.arraycopy(buffer, bufferPos, destination, dstOffset, length);
                bufferPos += length;
                return length;
            }
            else
            {
                int avail1 = bufferEnd - bufferPos;
                System.arraycopy(buffer, bufferPos, destination, dstOffset, avail1);
                // The drained window and the bytes read directly both advance bufferBase, so
                // getPosition stays absolute and the next fillBuffer opens a fresh window at the
                // right offset.
                bufferBase += bufferEnd;
                bufferPos = 0;
                bufferEnd = 0;
                // This path runs exactly when length is at least the bytes left in buffer.
                // markPosition uses the same test to mark the stream, so resetPosition can recover
                // bytes read here.
                int avail2 = stream.read(destination, dstOffset + avail1, length - avail1);
                if (avail2 >= 0)
                {
                    bufferBase += avail2;
                    return avail1 + avail2;
                }
                else
                {
                    bufferEnd = -1;
                    return avail1;
                }
            }
        }
        else
        {
            throw new AppException("err!EOF");
        }
    }


    /**
     * Returns the bytes up to the next CR or LF, without the terminator. A line cut off by the
     * buffer end is completed after a refill by a recursive call and joined to the first part. At
     * end of input a partial line is returned, and err!EOF is thrown only when nothing is left.
     */
    byte[] readLine() throws AppException, IOException
    {
        byte b = 0;
        int startPos = bufferPos;
        while (bufferPos < bufferEnd && (b = buffer[bufferPos]) != '\n' && b != '\r')
        {
            bufferPos++;
        }
        if (b == '\n' || b == '\r')
        {
            // end of line found
            bufferPos++;
            byte[] line = copyRange(buffer, startPos, bufferPos - startPos - 1);
            // CR is 13 and LF is 10, so a sum of 23 means CR/LF or LF/CR, and the second byte
            // stays consumed. If readByte had to refill, that byte sits at index 0 with bufferPos
            // 1, so stepping back still works. At end of input the exception is swallowed.
            try
            {
                // unread the next byte unless it completes a CR/LF pair
                if (readByte() + b != 23 && bufferPos > 0)
                {
                    bufferPos--;
                }
            }
            catch (AppException e)
            {
                // skip
            }
            return line;
        }
        else
        {
            // no end found
            if (bufferPos - startPos > 0)
            {
                byte[] line = copyRange(buffer, startPos, bufferPos - startPos);
                if (fillBuffer())
                {
                    byte[] merge = readLine();
                    byte[] newLine = new byte[line.length + merge.length];
                    System.arraycopy(line, 0, newLine, 0, line.length);
                    System.arraycopy(merge, 0, newLine, line.length, merge.length);
                    return newLine;
                }
                return line;
            }
            else
            {
                if (fillBuffer())
                {
                    return readLine();
                }
                else
                {
                    throw new AppException("err!EOF");
                }
            }
        }
    }


    /**
     * Records the absolute position. When readAhead is at least the bytes left in buffer, a reset
     * may need bytes past the window. In that case the stream is marked where it stands, at the
     * window's end, and the unread tail goes to markedRest; Math.max yields an empty tail when
     * bufferEnd is -1. Example: 3 bytes left and readAhead 6 mark the stream and save those 3
     * bytes.
     */
    synchronized void markPosition(int readAhead)
    {
        if (readAhead >= bufferEnd - bufferPos)
        {
            stream.mark(readAhead);
            markedRest = Arrays.copyOfRange(buffer, bufferPos, Math.max(bufferPos, bufferEnd));
        }
        markPos = bufferBase + bufferPos;
    }


    /**
     * If the mark lies before the current buffer, the stream is reset and the buffer gets back the
     * bytes between the mark and the stream's own mark, so reading goes on from the mark. This
     * relies on markPosition having marked the stream in that case.
     */
    synchronized void resetPosition() throws IOException
    {
        if (markPos < bufferBase)
        {
            stream.reset();
            bufferBase = markPos;
            bufferEnd = markedRest.length;
            System.arraycopy(markedRest, 0, buffer, 0, bufferEnd);
        }
        // Continuing the markPosition example: after 6 bytes are read, bufferBase lies past the
        // mark. The 3 saved bytes come back at index 0 with bufferPos 0, and the next refill adds
        // 3 to bufferBase, which matches the stream's marked position.
        bufferPos  = (int) (markPos - bufferBase);
    }


    long getPosition()
    {
        return bufferBase + bufferPos;
    }


    /**
     * Returns the length of the drawing file.
     * @return the size of the file as number of bytes;
     * a negative value indicates an unknown length.
     */
    public long getLength()
    {
        return length;
    }


    /**
     * Returns the context.
     *
     * @return the context of the file.
     */
    public ResourceLocation getContext()
    {
        return context;
    }


    int getLineCount()
    {
        return lineCount;
    }

    /**
     * Constructs an AppException for a read error.
     *
     * @param param parameter for the error message
     * @return the AppException object
     */
    public static AppException createReadError(Object param)
    {
        return new AppException("err!Read", Translations.getString("err!Format"), param);
    }


    @Override
    public String readText(FontFormat fontFormat) throws AppException
    {
        return reader.readString(fontFormat);
    }

    /**
     * Trimmed and uppercased with Locale.US, so the result does not depend on the default locale,
     * such as Turkish casing of i.
     */
    @Override
    public String readString() throws AppException
    {
        return reader.readString(FontFormatType.DEFAULT).trim().toUpperCase(Locale.US);
    }

    @Override
    public byte[] readBytes() throws AppException
    {
        return reader.readBytes();
    }

    @Override
    public double readDouble() throws AppException
    {
        return reader.readDouble();
    }

    @Override
    public short readShort() throws AppException
    {
        return reader.readShort();
    }

    @Override
    public short readCode() throws AppException
    {
        return reader.readShortChecked();
    }

    @Override
    public int readInt() throws AppException
    {
        return reader.readInt();
    }

    @Override
    public long readLong() throws AppException
    {
        return reader.readLong();
    }

    @Override
    public boolean readBoolean() throws AppException
    {
        return reader.readBoolean();
    }

    /**
     * Must come before each value read: it moves to the next group and preloads the value that the
     * typed reads decode.
     */
    short readGroupCode() throws AppException, IOException
    {
        return reader.readGroupCode();
    }

    /**
     * Also true after an SHX match, since matchSignature sets 0x8000 along with the type bit.
     */
    boolean isBinary()
    {
        return (fileFlags & 0x8000) != 0;
    }

    /**
     * ALTERNATE is chosen only for versions at least ENHANCED_TEXT and below PLAIN_TEXT; nothing
     * here sets textMode back to IDENTITY.
     */
    public void applyOptions(DrawingVersion options)
    {
        if (!enhancedTextDisabled)
        {
            if (options.isAtLeast(DrawingVersion.ENHANCED_TEXT) && !options.isAtLeast(DrawingVersion.PLAIN_TEXT))
            {
                textMode = StringTransformer.ALTERNATE;
            }
        }
    }
}
