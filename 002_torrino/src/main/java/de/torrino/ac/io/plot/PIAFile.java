/*
 * Reads and writes a container made of an ASCII header line "PIAFILEVERSION_2.0,<content
 * version>,compress" ended by CR LF, the codec name, three little-endian ints (a checksum over the
 * compressed bytes, the uncompressed length and the compressed length), and then zlib-deflated
 * UTF-8 text. The text is a brace-nested tree of name=value lines. It is parsed into NodeEntry
 * maps whose leaves are boolean, string, hex byte array, integer or double entries, and Writer
 * turns the tree back into text. A PIAFile reads and parses its input on construction and keeps
 * the text, the content version and the tree; writeTo serializes the tree again rather than the
 * stored text. Static helpers give typed lookups that turn missing or mistyped entries into
 * IOException, and main runs read/write round-trip checks on single files or whole directory
 * trees.
 */
package de.torrino.ac.io.plot;

import de.torrino.annotation.NotNull;
import de.torrino.generics.Pair;
import de.torrino.generics.Types;
import de.torrino.generics.util.Counter;
import de.torrino.generics.util.SimpleCounter;
import de.torrino.util.FileTool;
import de.torrino.util.debug.Debug;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * File in "PIA-FILE" format without content interpretation.
 *
 */
public class PIAFile {
    /**
     * Prefix that readDataFrom checks first, before it splits the header line and requires exactly
     * the 2.0 form.
     */
    private static final String PIA_VERSION = "PIAFILEVERSION";
    private static final String PIA_VERSION_2_0 = PIA_VERSION+"_2.0";
    private static final String TAG_COMPRESS = "compress";
    private static final String CRLF = "\r\n";
    private static final String SEP = ",";
    /**
     * Codec name written directly after the CR LF with no terminator of its own; the reader takes
     * exactly this many bytes back.
     */
    private static final String CODEC = "pmzlibcodec";

    @NotNull
    static String createMagicHeader(@NotNull final String contentVersion) {
        // Yields the same characters that writeDataTo emits ahead of the three length/checksum
        // ints, so these bytes can be matched against the start of a stream.
        return PIA_VERSION_2_0 + SEP + contentVersion + SEP + TAG_COMPRESS + CRLF + CODEC;
    }

    @NotNull
    static byte[] createMagicHeaderBytes(@NotNull final String contentVersion) {
        final String s = createMagicHeader(contentVersion);
        final byte[] result = new byte[s.length()];
        for ( int i=0; i<result.length; ++i ) {
            final char c = s.charAt(i);
            // Only 7-bit characters are allowed, so the one-char-to-one-byte copy below matches
            // the UTF-8 bytes that writeDataTo writes.
            if (c > 127 ) {
                throw new RuntimeException("Unexpected char value: "+ ((int)c));
            }
            result[i] = (byte) c;
        }
        return result;
    }

    /**
     * Returns the decompressed text as first and the content version as second. Throws IOException
     * on a wrong magic, version, compression tag or codec, on a negative length, on truncated
     * input or on malformed deflate data, but only warns when the checksum does not match.
     */
    static Pair<String> readDataFrom(@NotNull final InputStream pc3In) throws IOException {
        // The header line is read up to its CR LF or at most 60 bytes, so a very long content
        // version makes the split below fail instead of reading on.
        final String version = readLine(pc3In, 60);

        if (!version.startsWith(PIA_VERSION)) {
            throw new IOException("Not a PIA file!");
        }

        // The content version must not contain a comma; "PIAFILEVERSION_2.0,A,B,compress" splits
        // into 4 parts and is rejected.
        final String[] splits = version.split(Pattern.quote(SEP));
        if (splits.length != 3 || !PIA_VERSION_2_0.equals(splits[0])) {
            throw new IOException("Unsupported PIA file version: '" + version + "'!");
        }

        final String contentVersion = splits[1];
        if (!TAG_COMPRESS.equals(splits[2])) {
            throw new IOException("Unsupported PIA file compression: '" + splits[2] + "'!");
        }

        final String codec = readLine(pc3In, CODEC.length());
        if (!codec.equals(CODEC)) {
            throw new IOException("Unsupported codec '" + codec + "'!");
        }


        // readInt builds each value from four bytes with the last byte shifted by 24, so any value
        // of 0x80000000 or above comes out negative, and the check below catches that for both
        // lengths.
        final int crcIn = readInt(pc3In);
        final int lenIn = readInt(pc3In);
        final int lenDeflated = readInt(pc3In);
        if (lenIn < 0 || lenDeflated < 0) {
            throw new IOException("Invalid data length!");
        }

        final byte[] deflated = readBytes(pc3In, lenDeflated);

        final Inflater iflt = new Inflater();
        iflt.setInput(deflated);
        // The starting capacity is capped at 64 KiB so that a large declared length does not
        // allocate up front; the buffer grows only with the data actually inflated.
        final ByteArrayOutputStream inflated = new ByteArrayOutputStream(Math.min(lenIn, 0x10000));
        final byte[] chunk = new byte[0x10000];
        try {
            // Each inflate call is limited to the bytes still missing, so the output never exceeds
            // lenIn even if the stream holds more. The loop stops early when the inflater yields
            // nothing, for example on truncated input, and then returns the shorter text.
            while (inflated.size() < lenIn && !iflt.finished()) {
                final int n = iflt.inflate(chunk, 0, Math.min(chunk.length, lenIn - inflated.size()));
                if (n <= 0) {
                    break;
                }
                inflated.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("Invalid deflated data!", e);
        }
        final byte[] decompressed = inflated.toByteArray();
        // The checksum is taken over the compressed bytes, which matches what writeDataTo stores,
        // so a file written here compares equal.
        final int crc = Adler32.calcAdler(deflated);

        if (crcIn != crc) {
            Debug.warn("Checksum error: %0 != %1", crcIn, crc);
        }

        // Trailing NUL bytes are dropped before decoding; Writer.getOutput ends the text with one
        // NUL, so "a=1\n\0" (5 bytes) becomes "a=1\n" (length 4).
        int decomp_len = decompressed.length;
        while (decomp_len > 0 && decompressed[decomp_len-1] == 0) {
            --decomp_len;
        }

        return Pair.createPair(new String(decompressed, 0, decomp_len, StandardCharsets.UTF_8), contentVersion);
    }

    /**
     * Writes the same layout that readDataFrom expects: header line, CR LF, codec name, checksum
     * of the deflated bytes, UTF-8 length of data, deflated length, then the deflated bytes.
     */
    static void writeDataTo(@NotNull final OutputStream pc3Out,
                            @NotNull final String data,
                            @NotNull final String contentVersion) throws IOException {
        final String version = PIA_VERSION_2_0 + SEP + contentVersion + SEP + TAG_COMPRESS;

        pc3Out.write(version.getBytes(StandardCharsets.UTF_8));
        pc3Out.write(13);
        pc3Out.write(10);

        pc3Out.write(CODEC.getBytes(StandardCharsets.UTF_8));

        final Deflater defl = new Deflater();
        final byte[] data_bytes = data.getBytes(StandardCharsets.UTF_8);
        defl.setInput(data_bytes);
        defl.finish();
        final ByteArrayOutputStream deflOut = new ByteArrayOutputStream();
        final byte[] chunk = new byte[0x10000];
        // finish() was called before this loop, so deflate keeps draining into 64 KiB chunks until
        // the whole compressed stream has been collected.
        while (!defl.finished()) {
            final int n = defl.deflate(chunk);
            deflOut.write(chunk, 0, n);
        }
        final byte[] result = deflOut.toByteArray();
        // After finishing, the count of bytes written equals the length of result, so the checksum
        // and the final write cover the full compressed stream.
        final int lenDeflated = (int) defl.getBytesWritten();

        final int crcDecompressed = Adler32.calcAdler(result, 0, lenDeflated);

        writeInt(pc3Out, crcDecompressed);
        // This length counts the UTF-8 bytes of data, including any trailing NUL that Writer
        // added, which is what bounds the reader's inflate loop.
        writeInt(pc3Out, data_bytes.length);
        writeInt(pc3Out, lenDeflated);

        pc3Out.write(result, 0, lenDeflated);
    }

    @NotNull
    static NodeEntry textDataToNodeTree(@NotNull final String data) throws IOException {
        // String.split drops trailing empty strings, so the final newline adds no empty line; an
        // empty line in the middle survives and is rejected by NodeEntry as an invalid line.
        final String[] lines = data.split(Pattern.quote("\n"));
        // The counter starts at -1, which marks the root level, and each NodeEntry advances it
        // before reading, so the first line read is index 0.
        return new NodeEntry("ROOT", lines, new SimpleCounter(-1));
    }

    @NotNull
    static String nodeTreeToTextData(@NotNull final NodeEntry rootNode) {
        final Writer w = new Writer();
        rootNode.write(w);
        return w.getOutput();
    }

    static void writeTree(@NotNull final OutputStream out,
                          @NotNull final NodeEntry rootNode,
                          @NotNull final String contentVersion) throws IOException {
        writeDataTo(out, nodeTreeToTextData(rootNode), contentVersion);
    }

    @NotNull
    private final String data;
    @NotNull
    private final String contentVersion;
    @NotNull
    private final NodeEntry root;

    /**
     * The stream is read up to the end of the compressed block and is not closed here; the caller
     * keeps ownership.
     */
    public PIAFile(@NotNull final InputStream in) throws IOException {
        final Pair<String> dataAndVersion = readDataFrom(in);
        this.data           = dataAndVersion.first;
        this.contentVersion = dataAndVersion.second;
        // Parsing runs right after decompression, so a malformed tree makes construction fail with
        // IOException and no half-built object is left.
        this.root           = textDataToNodeTree(data);
    }

    public PIAFile(@NotNull final File inFile) throws IOException {
        // try-with-resources closes the file stream after reading and parsing, also when either
        // step throws.
        try (final InputStream bufIn = new BufferedInputStream(Files.newInputStream(inFile.toPath()))) {
            final Pair<String> dataAndVersion = readDataFrom(bufIn);
            this.data           = dataAndVersion.first;
            this.contentVersion = dataAndVersion.second;
            this.root           = textDataToNodeTree(data);
        }
    }

    /**
     * The string is used as a plain file path and handed to the File constructor.
     */
    public PIAFile(@NotNull final String url) throws IOException {
        this(new File(url));
    }

    @NotNull
    public String getContentVersion() {
        return contentVersion;
    }

    /**
     * Serializes the parsed tree again, so the output carries the formatting rules of the entry
     * classes, not the exact bytes of the input.
     */
    public void writeTo(@NotNull final OutputStream out) throws IOException {
        writeTree(out, root, contentVersion);
    }


    /**
     * Decodes the parenthesized 14-character part of an extended double. It returns dflt only when
     * the length is wrong; on a checksum mismatch it only warns and still returns the decoded
     * value.
     */
    private static double parseEncodedDouble(@NotNull final String text, final double dflt) {
        String data = text;
        if (data.startsWith("(") && data.endsWith(")")) {
            data = data.substring(1, data.length()-1);
        }
        if (data.length() != 14) {
            Debug.warn("Failed to decode double from encoded string (%0)!", data);
            return dflt;
        }

        int bs = 0;

        // Fourteen 6-bit characters hold 84 bits, which is 10 full bytes plus 4 bits, so 14*6/8+1
        // = 11 bytes are allocated. Bytes 0 to 7 hold the double, bytes 8 and 9 the checksum.
        final byte[] arr = new byte[(data.length()* 6 /8)+1];
        for (int i=0;i<data.length(); ++i) {
            final char c = data.charAt(i);

            // Characters are written as 32 plus a 6-bit value. The mask keeps the low 6 bits even
            // for characters below 32, where t is negative.
            final int t = c-32;
            int uc = t & 0x3f;
            // bs grows by 6, so bs%8 cycles 0, 6, 4, 2 and four characters fill exactly three
            // bytes. For example, bs=6 puts 2 bits at the bottom of byte 0 and 4 bits at the top
            // of byte 1, and bs=18 fills the low 6 bits of byte 2.
            final int index = bs % 8;
            final int b = bs / 8;
            switch (index) {
                case 0:
                    arr[b] |= uc<<2;
                    break;
                case 2:
                    arr[b] |= uc;
                    break;
                case 4:
                    arr[b] |= uc >>> 2;
                    arr[b+1] |= uc<<6;
                    break;
                case 6:
                    arr[b] |= uc >>> 4;
                    arr[b+1] |= uc<<4;
                    break;
            }

            bs += 6;
        }

        // The stored checksum is big-endian (byte 8 high, byte 9 low), matching
        // createEncodedDouble, while the double bits in bytes 0 to 7 are little-endian.
        final int u1 = (arr[9] & 0xff) | ((arr[8] & 0xff) << 8);
        final int u2 = CRC16_DOUBLE.calculateCrc(arr, 0, 8, CRC16_DOUBLE_SEED);
        if (u1 != u2) {
            Debug.warn("Double extended data mismatch (in!=calc): %0 != %1", u1, u2);
        }

        return Double.longBitsToDouble(ByteBuffer.wrap(arr).order(ByteOrder.LITTLE_ENDIAN).getLong());
    }

    @NotNull
    private static String createEncodedDouble(final double data) {
        // Byte 10 stays zero; only its top 4 bits are read by the last character, so that
        // character always encodes zeros in its low 4 bits.
        final byte[] arr = new byte[9+2];
        ByteBuffer.wrap(arr).order(ByteOrder.LITTLE_ENDIAN).putLong(Double.doubleToRawLongBits(data));
        final int crc = CRC16_DOUBLE.calculateCrc(arr, 0, 8, CRC16_DOUBLE_SEED);
        arr[8] = (byte)(crc >> 8);
        arr[9] = (byte)(crc & 0xff);

        final StringBuilder sb = new StringBuilder(KEY_LENGTH);

        // 14 characters of 6 bits each
        for (int bs=0; bs<14*6; bs+=6) {
            final int index = bs % 8;
            final int b = bs / 8;
            switch (index) {
                case 0:        // byte -> 6bit
                    // arr[b] is sign-extended when widened to int, and the & 0x3f mask removes
                    // those extra bits, so negative bytes encode the same as their unsigned value.
                    outputBits(sb, (arr[b]>>>2) & 0x3f);
                    break;
                case 2:        // byte -> 6bit
                    outputBits(sb, arr[b] & 0x3f);
                    break;
                case 4:        // 2 bytes -> 6bit
                    outputBits(sb, ((arr[b] & 0xf) << 2) | ((arr[b+1] & 0xc0) >>> 6));
                    break;
                case 6:        // 2 bytes -> 6bit
                    outputBits(sb, ((arr[b] & 3) << 4) | ((arr[b+1] & 0xf0) >>> 4));
                    break;
            }
        }

        return sb.toString();
    }

    @NotNull
    private static String createFormattedDouble12(final double data) {
        // Prints 10 decimals and trims the field padding, for example 3.14159 becomes
        // "3.1415900000" with 12 characters, which is kept as it is.
        String s = String.format(Locale.US, "%10.010f", data).trim();
        if (s.length() > 12) {    // Format too long:
            // Reduce number of digits:
            int nd = 22 - s.length();
            if (nd < 1) {
                nd = 1;
            }
            s = String.format(Locale.US, "%10.0" + nd + "f", data).trim();
        }

        return s;
    }

    private static final int KEY_LENGTH = 12;

    /**
     * Maps 0..63 to the characters ' ' through '_', a range that never includes '{' or '}', so an
     * encoded value cannot be mistaken for a level brace.
     */
    private static void outputBits(@NotNull final StringBuilder sb, final int data) {
        final char c = (char) (32 + (data & 0x3f));
        sb.append(c);
    }

    /**
     * One CRC16 instance and seed are shared by encoder and decoder; changing either one makes
     * existing extended doubles warn on reading.
     */
    private static final CRC16 CRC16_DOUBLE = new CRC16(0xA001, false);
    private static final int CRC16_DOUBLE_SEED = 0xC0C1;


    @NotNull
    private static Entry makeDataNode(@NotNull final String name, @NotNull final String valueString) throws IOException {
        if ("TRUE".equals(valueString)) {
            return new BooleanDataEntry(name, true);
        }
        if ("FALSE".equals(valueString)) {
            return new BooleanDataEntry(name, false);
        }
        if (valueString.startsWith("\"")) {
            // Only the leading quote is removed; a string value has no closing quote, so
            // everything after the first character, including any trailing quote, stays in the
            // value.
            return new StringDataEntry(name, valueString.substring(1));
        }
        if (valueString.startsWith("\\") && valueString.endsWith("\\")) {
            return new ByteArrayDataEntry(name, ByteArrayDataEntry.dataToByteArray(valueString));
        }

        try {
            if ( valueString.indexOf('.') >= 0 ) {
                return new DoubleDataEntry(name, valueString);
            }

            return new IntegerDataEntry(name, valueString);
        } catch (final NumberFormatException nfe) {
            throw new IOException(String.format("Invalid data format: '%s'!", valueString));
        }
    }

    @NotNull
    private static String readLine(@NotNull final InputStream pc3In, final int maxlen) throws IOException {
        final StringBuilder sb = new StringBuilder(maxlen);
        boolean cr = false;
        int len = maxlen;
        while (len-- > 0) {
            final int c = pc3In.read();
            if (c < 0) {
                break;
            }
            if (c > 128) {
                throw new IOException("Not a PIA file!");
            }
            if (!cr) {
                if (c == 13) {
                    cr = true;
                } else {
                    sb.append((char) c);
                }
            } else {
                if (c == 10) {
                    break;
                }
                throw new IOException("Not a PIA file!");
            }
        }
        return sb.toString();
    }

    private static int readByte(@NotNull final InputStream pc3In) throws IOException {
        final int c = pc3In.read();
        if (c < 0) {
            throw new EOFException();
        }
        return c;
    }

    private static int readInt(@NotNull final InputStream pc3In) throws IOException {
        // Little-endian: the first byte is least significant. The shifted parts do not overlap, so
        // adding them gives the same result as OR-ing them.
        return
                readByte(pc3In) +
                        (readByte(pc3In) << 8) +
                        (readByte(pc3In) << 16) +
                        (readByte(pc3In) << 24);
    }

    private static void writeInt(@NotNull final OutputStream out, final int i) throws IOException {
        // Writes the low byte first, mirroring readInt so that a written value reads back
        // unchanged, negative values included.
        out.write(i & 0xff);
        out.write((i >>> 8) & 0xff);
        out.write((i >>> 16) & 0xff);
        out.write((i >>> 24) & 0xff);
    }

    @NotNull
    private static byte[] readBytes(@NotNull final InputStream pc3In, final int len) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 0x10000));
        final byte[] chunk = new byte[0x10000];
        int remaining = len;
        // A read may return fewer bytes than asked for, so the loop continues until len bytes are
        // collected, and throws EOFException if the stream ends first.
        while (remaining > 0) {
            final int n = pc3In.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Fills the whole buffer, looping over short reads, and throws EOFException if the stream ends
     * before the buffer is full.
     */
    private static void readBytes(@NotNull final InputStream pc3In, @NotNull final byte[] buffer) throws IOException {
        int ofs = 0;
        while (ofs < buffer.length) {
            final int n = pc3In.read(buffer, ofs, buffer.length - ofs);
            if (n >= 0) {
                ofs += n;
            } else {
                throw new EOFException();
            }
        }
    }

    // Helpers:
    @NotNull
    static Entry requireEntry(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        // Map.get returns null for an absent key, and this turns that into an IOException naming
        // the key.
        final Entry result = node.get(key);
        if (result == null) {
            throw new IOException("Missing entry '"+key+"'!");
        }
        return result;
    }

    @NotNull
    static DataEntry<?> requireDataEntry(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        final Entry result = requireEntry(node, key);
        // The type is checked through getEntryType rather than instanceof, so the cast below
        // relies on only data entries reporting Data.
        if (result.getEntryType() != EntryType.Data) {
            throw new IOException("Not a data entry for '"+key+"'!");
        }
        return (DataEntry<?>)result;
    }

    @NotNull
    static NodeEntry requireNodeEntry(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        final Entry result = requireEntry(node, key);
        if (result.getEntryType() != EntryType.Node) {
            throw new IOException("Not a node entry for '"+key+"'!");
        }
        return (NodeEntry)result;
    }

    @NotNull
    static String stringValue(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        // Entries of another type fall through to the DataEntry default, which throws IOException;
        // no conversion between types happens, so stringValue on an IntegerDataEntry fails.
        return requireDataEntry(node, key).stringValue();
    }

    static boolean booleanValue(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        return requireDataEntry(node, key).booleanValue();
    }

    static int intValue(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        return requireDataEntry(node, key).intValue();
    }

    static double doubleValue(@NotNull final NodeEntry node, @NotNull final String key) throws IOException {
        return requireDataEntry(node, key).doubleValue();
    }

    public enum EntryType {
        Node, Data;
    }

    public interface Entry {
        @NotNull
        String getName();

        @NotNull
        EntryType getEntryType();

        void write(@NotNull final Writer w);
    }

    /**
     * Reports Data by default; NodeEntry is the only subclass shown that overrides this with Node.
     */
    public abstract static class AbstractBasicEntry implements Entry {
        @NotNull
        protected final String name;

        protected AbstractBasicEntry(@NotNull final String name) {
            this.name = name;
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @NotNull
        @Override
        public EntryType getEntryType() {
            return EntryType.Data;
        }
    }

    /**
     * A named level of the tree, exposed as a read-only Map from child name to entry in file
     * order. The mutating Map methods throw UnsupportedOperationException and the views are
     * unmodifiable.
     */
    public static class NodeEntry extends AbstractBasicEntry implements PIAFile.Entry, Map<String, PIAFile.Entry> {
        /**
         * True only for the top-level node, which is written without a name line or braces around
         * its children.
         */
        private boolean root;
        /**
         * The insertion-ordered map keeps the file order for writing. A repeated name replaces the
         * earlier value but keeps the position of its first occurrence.
         */
        private final Map<String, PIAFile.Entry> entries = new LinkedHashMap<>();


        /**
         * idx is shared with every nested constructor, so a child consumes its lines up to its
         * closing brace and the parent continues on the line after it. A child that reaches the
         * end of the lines throws "Invalid nesting"; the root simply ends there, or returns early
         * on a stray "}".
         */
        NodeEntry(@NotNull final String name, @NotNull String[] lines, @NotNull Counter idx) throws IOException {
            super(name);

            final int oldIdx = idx.getValue();
            root = oldIdx < 0;
            while (idx.add1() < lines.length) {
                final String line = lines[idx.getValue()].trim();
                if (LEVEL_CLOSE.equals(line)) {
                    return;
                }

                if (line.endsWith(LEVEL_OPEN)) {
                    // "sub {" and "sub{" both give the name "sub", because the brace is cut off
                    // and the rest is trimmed.
                    final String subName = line.substring(0, line.length() - 1).trim();
                    entries.put(subName, new NodeEntry(subName, lines, idx));
                    continue;
                }

                final int nvSep = line.indexOf(NAME_VALUE_SEPARATOR);
                // A line with no '=' or starting with '=' is rejected. The name is taken as it
                // stands up to the first '=' and the value is trimmed, so "a = 1" gives the name
                // "a " and the value "1".
                if (nvSep <= 0) {
                    throw new IOException("Invalid line '" + line + "'!");
                }

                final String subName = line.substring(0, nvSep);
                entries.put(subName, PIAFile.makeDataNode(subName, line.substring(nvSep + 1).trim()));
            }

            if (oldIdx >= 0) {
                throw new IOException("Invalid nesting!");
            }
        }



        @NotNull
        @Override
        public EntryType getEntryType() {
            return EntryType.Node;
        }

        @Override
        public void write(@NotNull final Writer w) {
            // The root writes only its children, which matches the parser, where root lines carry
            // no enclosing name or braces.
            if (!root) {
                w.openLevel(name);
            }
            // finally closes the level even if a child throws, so the Writer's indent stays
            // balanced.
            try {
                for (final PIAFile.Entry sub : entries.values()) {
                    sub.write(w);
                }
            } finally {
                if (!root) {
                    w.closeLevel();
                }
            }
        }

        @Override
        public int size() {
            return entries.size();
        }

        @Override
        public boolean isEmpty() {
            return entries.isEmpty();
        }

        @Override
        public boolean containsKey(Object key) {
            return entries.containsKey(key);
        }

        @Override
        public boolean containsValue(Object value) {
            return entries.containsValue(value);
        }

        @Override
        public PIAFile.Entry get(Object key) {
            return entries.get(key);
        }

        @Override
        public PIAFile.Entry put(String key, PIAFile.Entry value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PIAFile.Entry remove(Object key) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void putAll(@NotNull Map<? extends String, ? extends PIAFile.Entry> m) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @NotNull
        @Override
        public Set<String> keySet() {
            return Collections.unmodifiableSet(entries.keySet());
        }

        @NotNull
        @Override
        public Collection<PIAFile.Entry> values() {
            return Collections.unmodifiableCollection(entries.values());
        }

        @NotNull
        @Override
        public Set<Map.Entry<String, PIAFile.Entry>> entrySet() {
            return Collections.unmodifiableSet(entries.entrySet());
        }
    }

    /**
     * Typed leaf entry. Each accessor throws IOException by default, and every implementing class
     * overrides only the one matching its own value type.
     */
    public interface DataEntry<T> extends Entry {
        @NotNull
        T getValue();

        @NotNull
        default String stringValue() throws IOException {
            throw new IOException(String.format("Not a string value for entry '%s'!", getName()));
        }

        @NotNull
        default byte[] byteArrayValue() throws IOException {
            throw new IOException(String.format("Not a byte array value for entry '%s'!", getName()));
        }

        default boolean booleanValue() throws IOException {
            throw new IOException(String.format("Not a boolean value for entry '%s'!", getName()));
        }

        default double doubleValue() throws IOException {
            throw new IOException(String.format("Not a double value for entry '%s'!", getName()));
        }

        default int intValue() throws IOException {
            throw new IOException(String.format("Not an integer value for entry '%s'!", getName()));
        }
    }

    public static class BooleanDataEntry extends AbstractBasicEntry implements DataEntry<Boolean> {
        static final String VALUE_TRUE  = "TRUE";
        static final String VALUE_FALSE = "FALSE";

        private final boolean value;

        BooleanDataEntry(@NotNull final String name, final boolean value) {
            super(name);
            this.value = value;
        }

        @NotNull
        @Override
        public Boolean getValue() {
            return value;
        }

        @Override
        public boolean booleanValue() {
            return value;
        }

        @Override
        public void write(@NotNull final Writer w) {
            // Writes TRUE or FALSE, the exact strings that makeDataNode checks first.
            w.writeData(name, value ? VALUE_TRUE : VALUE_FALSE);
        }
    }

    public static class StringDataEntry extends AbstractBasicEntry implements DataEntry<String> {
        static final String PREFIX = "\"";
        @NotNull
        private final String value;

        public StringDataEntry(@NotNull final String name, @NotNull final String value) {
            super(name);
            this.value = value;
        }

        @NotNull
        @Override
        public String getValue() {
            return value;
        }

        @NotNull
        @Override
        public String stringValue() {
            return value;
        }

        @Override
        public void write(@NotNull final Writer w) {
            // Only a leading quote is written, mirroring makeDataNode, which strips just that
            // first character.
            w.writeData(name, PREFIX + value);
        }
    }


    public static class ByteArrayDataEntry extends AbstractBasicEntry implements DataEntry<byte[]> {
        static final String PREFIX = "\\";
        static final String SUFFIX = "\\";

        private final byte[] value;

        public ByteArrayDataEntry(@NotNull final String name, final byte[] value) {
            super(name);
            this.value = value;
        }

        @Override
        public void write(@NotNull final Writer w) {
            w.writeData(name, byteArrayToData(value));
        }

        @NotNull
        @Override
        public byte[] getValue() {
            return value;
        }

        @NotNull
        @Override
        public byte[] byteArrayValue() throws IOException {
            return value;
        }

        @NotNull
        public static String byteArrayToData(@NotNull final byte[] arr) {
            // Two uppercase hex digits per byte between backslashes; for example {0x0A, 0xFF}
            // becomes "\0AFF\".
            final StringBuilder sb = new StringBuilder(2*arr.length+PREFIX.length()+SUFFIX.length());

            sb.append(PREFIX);
            for (final byte b : arr) {
                sb.append(String.format("%02X", b & 0xff));
            }
            sb.append(SUFFIX);

            return sb.toString();
        }

        /**
         * Delimiters are stripped if present, and length/2 pairs are parsed, so an odd trailing
         * digit is ignored. A pair that is not hex throws IOException.
         */
        public static byte[] dataToByteArray(@NotNull String text) throws IOException {
            if (text.startsWith(PREFIX)) {
                text = text.substring(PREFIX.length());
            }
            if (text.endsWith(SUFFIX)) {
                text = text.substring(0, text.length() - SUFFIX.length());
            }
            final byte[] result = new byte[text.length()/2];
            for (int i=0; i<result.length; ++i) {
                try {
                    result[i] = (byte) Integer.parseInt(text.substring(2*i,2*i+2), 16);
                } catch (NumberFormatException nfe) {
                    throw new IOException("Not a byte array value: "+text, nfe);
                }
            }

            return result;
        }
    }

    public static class IntegerDataEntry extends AbstractBasicEntry implements DataEntry<Integer> {
        private final int value;

        public IntegerDataEntry(@NotNull final String name, final int value) {
            super(name);
            this.value = value;
        }

        IntegerDataEntry(@NotNull final String name, @NotNull final String data) throws NumberFormatException {
            this(name, Integer.parseInt(data));
        }

        @NotNull
        @Override
        public Integer getValue() {
            return value;
        }

        @Override
        public int intValue() {
            return value;
        }

        @Override
        public void write(@NotNull final Writer w) {
            w.writeData(name, Integer.toString(value));
        }
    }

    public static class DoubleDataEntry extends AbstractBasicEntry implements DataEntry<Double> {
        private final double value;
        /**
         * Remembers whether the value came with an encoded part, so that write reproduces the same
         * form.
         */
        private final boolean extended;

        public DoubleDataEntry(@NotNull final String name, final double value, boolean extended) {
            super(name);
            this.value = value;
            this.extended = extended;
        }

        /**
         * "v (encoded)" is split at the first space. The readable part is parsed first and serves
         * as the fallback that parseEncodedDouble returns if the encoded part has the wrong
         * length.
         */
        DoubleDataEntry(@NotNull final String name, @NotNull final String data) {
            super(name);

            final int ext_pos = data.indexOf(' ');
            if (ext_pos > 0) {
                final double d = Double.parseDouble(data.substring(0,ext_pos));
                value = parseEncodedDouble(data.substring(ext_pos+1), d);
                extended = true;
            } else {
                value = Double.parseDouble(data);
                extended = false;
            }
        }

        @NotNull
        @Override
        public Double getValue() {
            return value;
        }

        @Override
        public double doubleValue() {
            return value;
        }

        @Override
        public void write(@NotNull final Writer w) {
            if (extended) {
                // The readable part from createFormattedDouble12 always contains a '.' and no
                // space, so makeDataNode parses the line back as a double. The parentheses keep
                // leading or trailing spaces of the encoded part from being lost when the line is
                // trimmed on reading.
                w.writeData(name, String.format("%s (%s)",
                        createFormattedDouble12(value),
                        createEncodedDouble(value)));
            } else {
                // "%f" gives 6 decimals. Trailing zeros are then cut but ".0" is kept, so 2.5
                // gives "2.5" and 3.0 gives "3.0", and the '.' keeps the value typed as a double
                // when it is read again.
                String s = String.format(Locale.US, "%f", value);
                while (s.endsWith("0") && !s.endsWith(".0")) {
                    s = s.substring(0, s.length()-1);
                }
                w.writeData(name, s);
            }
        }
    }

    /**
     * Builds the tree text line by line, indenting by one space per open level.
     */
    public static class Writer {
        private static final String INDENT = " ";
        private static final String NL = "\n";

        private final StringBuilder sb = new StringBuilder();
        private String indent = "";

        void openLevel(@NotNull final String name) {
            writeLine(name + LEVEL_OPEN);
            // The indent is increased after the name line, so only the children are indented under
            // it.
            indent += INDENT;
        }

        void closeLevel() {
            // The indent is reduced before writing "}", so the brace lines up with its opening
            // line.
            indent = indent.substring(INDENT.length());
            writeLine(LEVEL_CLOSE);
        }

        void writeLine(@NotNull final String data) {
            sb.append(indent).append(data).append(NL);
        }

        void writeData(@NotNull final String key, @NotNull final String value) {
            writeLine(key + NAME_VALUE_SEPARATOR + value);
        }

        @NotNull
        String getOutput() {
            // A NUL is added only if the text does not already end with one, so calling getOutput
            // again does not append a second one.
            if (sb.charAt(sb.length()-1) != 0) {
                sb.append((char)0);
            }

            return sb.toString();
        }
    }

    private static final String LEVEL_OPEN = "{";
    private static final String LEVEL_CLOSE = "}";

    /**
     * Splits each data line at its first occurrence; the Writer puts it between name and value.
     */
    public static final String NAME_VALUE_SEPARATOR = "=";


    private static void deleteTestFile(@NotNull final String url) {
        System.out.printf("Deleting %s ...\n", url);
        if (!new File(url).delete()) {
            System.out.println("Deletion failed!");
        }
    }

    /**
     * Writes three files next to the input: the decompressed text (.data), the tree serialized
     * again (.data.test), and a fully re-encoded file (.test). It then compares each pair and
     * deletes the outputs only when both comparisons match and deletion was asked for.
     */
    private static void runTestOnFile(@NotNull final File inputFile, final boolean deleteOnSuccess) {
        try {
            System.out.printf("Reading %s ...\n", inputFile);
            final PIAFile piaFile = new PIAFile(inputFile);

            final String outDataUrl = inputFile + ".data";
            try (final OutputStream dataOut = Files.newOutputStream(Paths.get(outDataUrl))) {
                System.out.printf("Writing %s ...\n", outDataUrl);
                dataOut.write(piaFile.data.getBytes(StandardCharsets.UTF_8));
            }

            final Writer w = new Writer();
            piaFile.root.write(w);
            final String outTestUrl = outDataUrl +".test";
            try (final OutputStream testOut = Files.newOutputStream(Paths.get(outTestUrl))) {
                System.out.printf("Writing %s ...\n", outTestUrl);
                final byte[] bytes = w.getOutput().getBytes(StandardCharsets.UTF_8);
                // The last byte is left out because getOutput ends with a NUL that the stored text
                // no longer has, since readDataFrom strips trailing NULs.
                testOut.write(bytes, 0, bytes.length-1);
            }


            final String outUrl = inputFile + ".test";
            try (final OutputStream out = Files.newOutputStream(Paths.get(outUrl))) {
                System.out.printf("Writing %s ...\n", outUrl);
                piaFile.writeTo(out);
            }


            System.out.println("Checking for differences ...");

            final long firstDiff = FileTool.firstDiff(outDataUrl, outTestUrl);
            // The code treats -1 as "no difference", and any other value as the first position
            // where the files differ.
            if (firstDiff != -1) {
                System.out.printf("ERROR: data files differ at position %s!\n", firstDiff);
                return;
            }
            final long secondDiff = FileTool.firstDiff(inputFile, new File(outUrl));
            if (secondDiff != -1) {
                System.out.printf("PIA files differ at position %s!\n", secondDiff);
                return;
            }

            if (deleteOnSuccess) {
                deleteTestFile(outDataUrl);
                deleteTestFile(outTestUrl);
                deleteTestFile(outUrl);
            }
            System.out.println("Ok.");
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void main(final String[] args) {
        // Without arguments the program prints its usage and exits with status 1.
        if (args.length == 0) {
            System.err.println("Call with PC3, CTB, STB, or PMP file arguments, or directories for recursive search!");
            System.exit(1);
        }

        for (final String arg : args) {
            final File inputFile = new File(arg);
            if (inputFile.isFile()) {
                // Deletion on success is asked for only when a file argument ends in ".test".
                runTestOnFile(inputFile, arg.endsWith(".test"));
                continue;
            }

            FileTool.walkTree(inputFile, file -> {
                // Only files whose extension matches one of the four listed, ignoring case, are
                // checked; their outputs are never deleted.
                switch (Types.notNull(FileTool.getExtension(file)).toLowerCase()) {
                    case "pc3":
                    case "ctb":
                    case "stb":
                    case "pmp":
                        runTestOnFile(file, false);
                        break;
                }
            });
        }
    }
}
