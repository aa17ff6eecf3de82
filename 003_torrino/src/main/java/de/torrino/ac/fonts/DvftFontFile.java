package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * File layout: the four header bytes, nominal height (float), width (float), char count (ushort),
 * then one DvftCharShape record per char. All values are big-endian.
 */
public class DvftFontFile extends AbstractBasicAcFont {
    /**
     * The DVFT header
     */
    protected static final byte[] HEAD = new byte[]{'D', 'V', 'F', 't'};

    /**
     * The nominal height.
     */
    protected float height;

    /**
     * The width of a character.
     */
    protected float width;

    /**
     * A map character code -> CharShape
     */
    protected Map<Integer, DvftCharShape> chars;

    /**
     * Create a new AcFont by reading data from an input stream.
     * The stream position is supposed to be at the right position.
     *
     * @param name    the font name
     * @param source  the name of the input source
     * @param is      the input stream
     * @throws IOException on IO errors
     */
    public DvftFontFile(@NotNull final String name, @NotNull final String source, @NotNull final InputStream is) throws IOException {
        super(name, source);
        // read font file
        final byte[] head = new byte[HEAD.length];
        // A short read is rejected rather than retried, so the header must arrive in one read
        // call.
        if (is.read(head) < head.length) {
            throw new IOException("No font file!");
        }
        for (int h = 0; h < HEAD.length; ++h) {
            if (head[h] != HEAD[h]) {
                throw new IOException("No font file!");
            }
        }
        // read header
        height = DvftFontFile.readFloat(is);
        width = DvftFontFile.readFloat(is);
        final int numberOfChars = DvftFontFile.readUShort(is);
        // With a load factor of 1.5, a capacity of numberOfChars means the map does not rehash
        // while loading.
        chars = new HashMap<>(numberOfChars,1.5f);
        for (int i = 0; i < numberOfChars; ++i) {
            // A duplicate code in the file replaces the earlier shape, so the map can end up
            // smaller than numberOfChars.
            addChar(new DvftCharShape(is));
        }
    }

    /**
     * Create a new AcFont.
     * @param name the font name
     * @param height the nominal font height
     * @param width the nominal font width
     */
    public DvftFontFile(@NotNull final String name, final double height, final double width) {
        super(name, null);
        this.height = (float) height;
        this.width = (float) width;
        this.chars = new HashMap<>();
    }

    /**
     * Add a char to this font.
     *
     * @param dcs the dvf char shape
     */
    public void addChar(final @NotNull DvftCharShape dcs) {
        // Replaces any shape already stored for the same code.
        this.chars.put(dcs.getCharacter(), dcs);
    }

    /**
     * Save a DVF to an output stream.
     *
     * @param out the output stream
     * @throws IOException on IOExceptions
     */
    public void write(final OutputStream out) throws IOException {
        out.write(HEAD);
        DvftFontFile.writeFloat(out, height);
        DvftFontFile.writeFloat(out, width);
        // The count is written as a ushort, so it only matches the records written while there are
        // at most 65535 chars.
        DvftFontFile.writeUShort(out, chars.size());
        for (final Integer c : chars.keySet()) {
            ((DvftCharShape) getChar(c, 1)).write(out);
        }
    }

    /**
     * Returns the char shape for the given code at the given height
     *
     * @param charCode the character key
     * @param charHeight
     * @return a CharShape, if it exists
     */
    public CharShape getChar(final Integer charCode, final double charHeight) {
        DvftCharShape result = this.chars.get(charCode);
        if (result != null) {
            // scale it
            return charHeight == 1 ? result : new ScaledCharShape(result, charHeight);
        }
        return null;
    }

    /**
     * Returns the char shape for the given code at the given height
     *
     * @param charCode
     * @return a CharShape, if it exists
     */
    @Override
    public CharShape getChar(final int charCode, final double charHeight) {
        return getChar(Integer.valueOf(charCode), charHeight);
    }

    /**
     * Returns the char shape for the given code at the given height, or a
     * user-supplied default shape
     *
     * @param charCode
     * @param charHeight
     * @param defaultShape the shape to be used, if there is no definition in the font.
     *        The caller is responsible for not altering the shape!
     * @return a CharShape
     */
    @Override
    public @NotNull CharShape getChar(final int charCode, final double charHeight, final @NotNull CharShape defaultShape) {
        final CharShape result = this.getChar(charCode, charHeight);
        return (result != null) ? result : defaultShape;
    }

    /**
     * Read sequence of two bytes from an input stream into an unsigned short.
     * <p>
     * This simply has to be done in Java, because of lack of unsigned types
     * </p>
     *
     * @param is the input stream
     * @return int that represents an unsigned short value.
     * @throws IOException on IOExceptions
     */
    protected static int readUShort(final InputStream is) throws IOException {
        final int ch1 = is.read();
        final int ch2 = is.read();
        // read() returns -1 at end of stream, and OR-ing in a negative value makes the result
        // negative. This catches the end of stream on either byte.
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        // The value is big-endian. Example: bytes 0x12, 0x34 give 0x1234 = 4660.
        return (ch1 << 8) | (ch2);
    }

    /**
     * Writes an unsigned short value to the output stream
     * <p>
     * This simply has to be done in Java, because of lack of unsigned types
     * </p>
     *
     * @param os    the output stream
     * @param value int that represents an unsigned short value.
     * @throws IOException on IOExceptions
     */
    protected static void writeUShort(final OutputStream os, final int value) throws IOException {
        final int ch1 = ((value >> 8) & 0x00FF);
        final int ch2 = (value & 0x00FF);
        os.write(ch1);
        os.write(ch2);
    }

    /**
     * Read sequence of four bytes from an input stream into a float.
     *
     * @param is the input stream
     * @return float value represented by the bytes.
     * @throws IOException on IOExceptions
     */
    protected static float readFloat(final InputStream is) throws IOException {
        // Java evaluates the left operand first, so the high half is read first. Example: 0x3F80
        // then 0x0000 gives the bits 0x3F800000, which is 1.0f.
        return Float.intBitsToFloat((readUShort(is) << 16) | readUShort(is));
    }

    /**
     * Write a float into four bytes to the output stream
     *
     * @param os    the output stream
     * @param value the value to be written
     * @throws IOException on IOExceptions
     */
    protected static void writeFloat(final OutputStream os, final float value) throws IOException {
        final int bits = Float.floatToIntBits(value);
        // The unsigned shift and the mask split the bits into two 16-bit halves. This is the
        // reverse of readFloat.
        final int ch1 = (bits >>> 16) & 0xFFFF;
        final int ch2 = bits & 0xFFFF;
        writeUShort(os, ch1);
        writeUShort(os, ch2);
    }

    /**
     * Returns the advance vector for a vertical text
     *
     * @param charHeight the char height
     * @return the advance vector
     */
    @Override
    public double getVerticalAdvance(double charHeight) {
        // Scales linearly with the char height. For example, a height of 3 gives -5.0.
        return -1.6666666666666667 * charHeight;
    }

    /**
     * Returns the advance vector for a horizontal text
     *
     * @param charHeight the char height
     * @return the advance vector
     */
    @Override
    public double getHorizontalAdvance(double charHeight) {
        return this.width * charHeight;
    }

    /**
     * returns a set of all characters defined by the font
     *
     * @return the set
     */
    @Override
    public @NotNull Set<Integer> getCharSet() {
        // This is the live key set, not a copy. Chars added later show up in it, and removing a
        // key removes that char from the font.
        return this.chars.keySet();
    }

    /**
     * Allows testing, if a certain character is defined in this font
     *
     * @param charCode
     * @return <code>true</code>, if it is defined
     */
    @Override
    public boolean containsChar(int charCode) {
        // The int is boxed to an Integer key for the lookup.
        return this.chars.containsKey(charCode);
    }

    @Override
    public String toString() {
        return String.format("DVFT font %s", getFontName());
    }
}
