package de.torrino.ac.fonts;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.CharArrayWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Information about the linebreaking characteristics of a character.
 * <p/>
 * Can be read from the Unicode character data, and written as a compressed set of data.
 */
public class LineBreakInfo {

    /**
     * Sorted by code point; only code points listed in the source data have an entry.
     */
    private final Map<Integer, Unicode.LineBreakType> linebreakMapping = new TreeMap<Integer, Unicode.LineBreakType>();

    private String description;

    /**
     * Magic bytes at the start of the inflated data, checked by load before anything else.
     */
    private static final byte[] HEAD = {'L', 'B', 'D', 'T'};

    /**
     * Reads line break information from the Unicode character database in XML form.
     *
     * @param in the stream containing the data to read from
     * @throws java.io.IOException if an I/O error occurs
     * @throws org.xml.sax.SAXException if parsing the XML goes wrong
     * @throws javax.xml.parsers.ParserConfigurationException if the configuration is wrong
     */
    public void readFromUcdXml(@NotNull final InputStream in) throws IOException, SAXException, ParserConfigurationException {
        // Old entries are dropped so the map holds only this file's characters.
        linebreakMapping.clear();

        try (BufferedInputStream bufferedIn = new BufferedInputStream(in)) {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // don't resolve external entities or DTDs
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser sp = spf.newSAXParser();
            sp.parse(bufferedIn, new DefaultHandler() {
                boolean readDescription = false;

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes attributes) throws SAXException {
                    // Char elements without a cp attribute are skipped rather than treated as an
                    // error.
                    if ("char".equals(qName)) {
                        String cp = attributes.getValue("cp");
                        if (cp == null) {
                            return;
                        }
                        String lbType = attributes.getValue("lb");
                        if (lbType == null) {
                            throw new SAXException("No lb attribute for character " + cp + "!");
                        }
                        // parse code point
                        Integer codePoint = Integer.parseInt(cp, 16);
                        // parse linebreak type
                        if ("CP".equals(lbType)) {
                            // CP is folded into CL before lookup, so the mapping never holds CP
                            // and saved files never contain its ordinal.
                            lbType = "CL";
                        }
                        try {
                            final Unicode.LineBreakType lineBreakType = Unicode.LineBreakType.valueOf(lbType);
                            // store information
                            linebreakMapping.put(codePoint, lineBreakType);
                        } catch (IllegalArgumentException e) {
                            // The code point is already parsed here; an unknown type aborts the
                            // whole parse.
                            throw new SAXException("Unknown linebreak type '" + lbType + "' for character " + cp + "!");
                        }
                    } else if ("description".equals(qName)) {
                        readDescription = true;
                    }
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void characters(final char ch[], final int start, final int length) throws SAXException {
                    if (readDescription) {
                        // SAX may deliver text in several chunks, so later chunks are appended.
                        if (description == null) {
                            description = new String(ch, start, length);
                        } else {
                            description += new String(ch, start, length);
                        }
                    }
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void endElement(final String uri, final String localName, final String qName) throws SAXException {
                    // Any closing element ends description collection, not only the description
                    // element.
                    if (readDescription) {
                        readDescription = false;
                    }
                }
            });
        }
    }

    /**
     * Loads previously compressed line break information from an input stream.
     *
     * @param in the stream containing the data to read from
     * @throws IOException if an I/O error occurs
     */
    public void load(@NotNull final InputStream in) throws IOException {
        // Old entries are dropped before reading; if reading fails midway, the map keeps only the
        // entries read so far.
        linebreakMapping.clear();
        try (InflaterInputStream inflater = new InflaterInputStream(new BufferedInputStream(in));
             DataInputStream data = new DataInputStream(inflater)) {
            // check head
            for (final byte h : HEAD) {
                if (data.readByte() != h) {
                    throw new IOException("Not a line break data file!");
                }
            }
            // check version
            final byte version = data.readByte();
            if (version != 0) {
                throw new IOException("Unsupported version of line break data file: " + version);
            }
            // read description
            final CharArrayWriter charWriter = new CharArrayWriter(64);
            char ch;
            // The description is stored as two-byte chars ending in a zero char, so a description
            // containing char 0 would end early and misalign every following read.
            while ((ch = data.readChar()) != 0) // until we reach zero-termination
            {
                charWriter.write(ch);
            }
            description = charWriter.toString();
            // read all data
            int len = data.readInt();
            for (int i = 0; i < len; i++) {
                int node = data.readInt();
                byte typeByte = data.readByte();
                // The stored byte is the enum ordinal written by save, so reordering or inserting
                // LineBreakType constants makes previously saved files load the wrong types.
                Unicode.LineBreakType type = Unicode.LineBreakType.values()[typeByte];
                linebreakMapping.put(node, type);
            }
        }
    }

    /**
     * Saves the previously read line break information into a compressed form.
     *
     * @param out the stream to save the data to
     * @throws IOException if an I/O error occurs
     */
    public void save(@NotNull final OutputStream out) throws IOException {
        // Closing the DataOutputStream finishes the deflater, which writes the trailing compressed
        // data; the caller's stream is closed as well.
        try (DataOutputStream data = new DataOutputStream(new DeflaterOutputStream(new BufferedOutputStream(out)))) {
            // write head
            for (final byte h : HEAD) {
                data.writeByte(h);
            }
            // write version number (byte after head)
            data.writeByte(0);
            // write description
            data.writeChars(description);
            // The zero char terminates the description that load reads char by char.
            data.writeChar(0);
            // write current content
            data.writeInt(linebreakMapping.size());
            for (Map.Entry<Integer, Unicode.LineBreakType> e : linebreakMapping.entrySet()) {
                data.writeInt(e.getKey());
                data.writeByte(e.getValue().ordinal());
            }
        }
    }

    /**
     * Saves the line break information in compressed form, written as hexadecimal text.
     *
     * @param out the stream to save the data to
     * @throws IOException if an I/O error occurs
     */
    public void saveHex(@NotNull final OutputStream out) throws IOException {
        save(new HexerOutputStream(out));
    }

    /**
     * Fetches the line break type of a single Java <code>char</code>.
     * It is up to the user of this method to determine whether a code point
     * is a single character or not.
     *
     * @param ch the character to check
     * @return the type, or <code>null</code> if unknown
     */
    public Unicode.LineBreakType getLineBreakType(char ch) {
        // A surrogate char is looked up by its own value, not combined into a code point.
        return getLineBreakType((int) ch);
    }

    /**
     * Fetches the line break type for a single code point.
     *
     * @param codePoint the code point to check
     * @return the type, or <code>null</code> if unknown
     */
    @Nullable
    public Unicode.LineBreakType getLineBreakType(int codePoint) {
        // Returns null for code points absent from the loaded data.
        return linebreakMapping.get(codePoint);
    }

    /**
     * An output stream that puts all output through a hexadecimal formatter.
     */
    private static class HexerOutputStream extends OutputStream {

        private final OutputStream baseStream;

        private static final byte NEWLINE = 0x0a;
        private static final byte KOMMA = 0x2c;
        private static final byte SPACE = 0x20;

        private static final byte[] ZERO_X = {0x30, 0x78};
        private static final byte[] HEXADECIMAL = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
                0x41, 0x42, 0x43, 0x44, 0x45, 0x46};

        private int count;

        private HexerOutputStream(final OutputStream out) {
            baseStream = out;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void write(int b) throws IOException {
            // write(int) is fed byte values that may arrive sign-extended; adding 256 maps
            // -1..-128 to 255..128 so both table indices stay in 0..15, e.g. 0xAB gives "0xAB, ".
            if (b < 0) b += 256;
            baseStream.write(ZERO_X);
            baseStream.write(HEXADECIMAL[b / 16]);
            baseStream.write(HEXADECIMAL[b % 16]);
            baseStream.write(KOMMA);
            baseStream.write(SPACE);
            count++;
            // A newline follows every 16th byte, so each text line holds 16 "0xNN, " entries.
            if (count % 16 == 0) {
                baseStream.write(NEWLINE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void flush() throws IOException {
            baseStream.flush();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close() throws IOException {
            // Closing this stream closes the wrapped stream, and save closes its whole chain, so
            // saveHex also closes the caller's stream.
            baseStream.close();
        }

    }
}
