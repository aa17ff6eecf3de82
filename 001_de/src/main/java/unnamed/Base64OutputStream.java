package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that Base64-encodes or -decodes the data written to it.
 *
 */
public class Base64OutputStream extends FilterOutputStream {

    /** Should the stream encode (otherwise it decodes)? */
    private final boolean encode;

    /** How many bytes have been put in the buffer? */
    private int bufferPos;

    /** How long is the buffer? */
    private final int bufferSize;

    /** Holds input bytes. */
    private byte[] buffer;

    /** How many characters have been written in this line? */
    private int lineLength;

    /** Should lines be broken? */
    private final boolean breakLines;

    /** Stuff that comes out of the encoder. */
    private final byte[] outBuffer;

    /** Is the stream in pass through mode? */
    private boolean passThrough;

    /** Decoding table. */
    private final byte[] decodeTable;

    /** The options for the object. */
    private final int options;


    /**
     * Construct a Base64OutputStream.
     *
     * @param out the <tt>OutputStream</tt> to write to
     * @param opts specified options (flag 1: encode, flag 8: break lines)
     */
    public Base64OutputStream ( OutputStream out, int opts) {
        super(out);

        // Option bit 8 turns on line breaks, bit 1 selects encoding; all other bits only reach the
        // codec.
        this.breakLines = (opts & 8) > 0;
        this.encode = (opts & 1) > 0;
        // Encoding groups 3 input bytes into 4 chars; decoding needs 4 chars to produce up to 3
        // bytes.
        this.bufferSize = this.encode ? 3 : 4;
        this.buffer = new byte[bufferSize];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.passThrough = false;
        this.outBuffer = new byte[4]; // Only this much goes to the output stream
        this.options = opts;
        this.decodeTable = Base64Codec.decodeTable(options);
    }


    @Override
    public void write(int theByte) throws IOException {
        // Encoding suspended?
        if (passThrough) {
            this.out.write(theByte);
            return;
        } // end if: suspended

        if (encode) { // Encoding everything
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos >= bufferSize) { // Enough to encode.
                out.write(Base64Codec.encode(outBuffer, buffer, bufferSize, options));
                lineLength += 4;
                // Lines are broken after 76 output characters, counted in steps of 4.
                if (breakLines && lineLength >= 76) {
                    out.write('\n');
                    lineLength = 0;
                } // end if: end of line
                bufferPos = 0;
            } // end if: encoded buffer is full
        } // decoding
        else {
            // Character accepted by the decoding table?
            if (decodeTable[theByte & 0x7f] > -5) {
                buffer[bufferPos++] = (byte) theByte;
                if (bufferPos >= bufferSize) {
                    // Enough input for decoding
                    int len = Base64Codec.decode(buffer, 0, outBuffer, 0, options);
                    out.write(outBuffer, 0, len);
                    bufferPos = 0;
                } // end if: encoded buffer is full
            } // end if: character is valid

            // Entries of -5 are skipped silently, anything else is invalid.
            else if (decodeTable[theByte & 0x7f] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            } // end else: character invalid.
        } // end else: decoding
    }


    /**
     * Writes each byte through the single-byte path so buffering and line breaks stay consistent.
     */
    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        // Encoding suspended?
        if (passThrough) {
            this.out.write(bytes, off, len);
            return;
        } // end if: suspended

        for (int i = 0; i < len; i++) {
            write(bytes[off + i]);
        } // end for: each byte written

    }


    /**
     * Writes out pending buffered bytes without closing the stream.
     *
     * @throws IOException if there's an error.
     */
    public void flushBuffer() throws IOException {
        // A partial group is padded only when encoding; in decoding any leftover chars mean
        // truncated input.
        if (bufferPos > 0) { // Underflow
            if (!encode) {
                throw new IOException("Base64 input not properly padded.");
            } // end if: decoding
            out.write(Base64Codec.encode(outBuffer, buffer, bufferPos, options));
            bufferPos = 0;
        } // end if: buffer partially full

    } // end flushBuffer


    /**
     * Flushes the underlying stream; a partial group stays buffered until more bytes or close.
     *
     * @throws IOException if there's an error.
     */
    @Override
    public void flush() throws IOException {
        // This is done so that if this is closed twice, we don't get an NPE
        if (out != null) {
            super.flush();
        } // end if: not null
    } // end flush


    /**
     * Flushes and closes the stream.
     *
     * @throws IOException if there's an error.
     */
    @Override
    public void close() throws IOException {
        // This is done so if this is closed twice, we don't get an NPE
        if (out != null) {
            flushBuffer();
            super.close();

            // Clearing out marks the stream closed, making later flush and close calls do nothing.
            buffer = null;
            out = null;
        } // end if: not null
    } // end close


}
