package de.torrino.ac.fonts;

import java.io.BufferedInputStream;
import java.io.CharArrayWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.InflaterInputStream;

/**
 * The line break data.
 */
public class LineBreakData {

    /** The file format header. */
    private static final byte[] HEADER = {'L', 'B', 'D', 'T'};

    /** The class by code point. */
    private final Map<Integer,LineBreakClass> classByCodePoint = new TreeMap<Integer, LineBreakClass>();

    /** The description. */
    private String description;

    /**
     * Loads the line break data from a compressed stream.
     * @param in the input stream
     * @throws IOException if the input stream cannot be loaded as expected
     */
    public void load(final InputStream in) throws IOException {
        classByCodePoint.clear();
        final BufferedInputStream source = new BufferedInputStream(in);
        final InflaterInputStream bin = new InflaterInputStream(source);
        final DataInputStream din = new DataInputStream(bin);
        try {
            for (final byte b : HEADER) {
                if (din.readByte() != b) {
                    throw new IOException("Not a line break data file!");
                }
            }
            final byte version = din.readByte();
            if (version != 0) {
                throw new IOException("Unsupported version of line break data file: " + version);
            }
            final CharArrayWriter description = new CharArrayWriter(64);
            char ch;
            while ((ch = din.readChar()) != '\u0000') {
                description.write(ch);
            }
            this.description = description.toString();
            final int nCodePoints = din.readInt();
            for (int i = 0; i < nCodePoints; i++) {
                final int codePoint = din.readInt();
                final byte lbClassIndex = din.readByte();
                final LineBreakClass lbClass = LineBreakClass.values()[lbClassIndex];
                classByCodePoint.put(codePoint, lbClass);
            }
        } finally {
            din.close();
        }
    }

    /**
     * Returns the class of a char.
     *
     * @param c the char
     * @return its break class
     */
    public LineBreakClass classOf(final char c) {
        return classOf((int) c);
    }

    /**
     * Returns the class of a code point.
     *
     * @param codePoint the code point
     * @return its break class or {@code null} if the code point was not found
     * in the data file.
     */
    public LineBreakClass classOf(final int codePoint) {
        return classByCodePoint.get(codePoint);
    }
}
