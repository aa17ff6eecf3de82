package de.torrino.acis;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * A collection of ACIS tooling methods
 *
 */
public class AcisTool {

    /**
     * The minor part must stay within 0..99, or versions collide: PORTMANTEAU(1, 100) equals
     * PORTMANTEAU(2, 0) = 200.
     */
    private static final int MAJOR_FACTOR = 100;

    /**
     * Return the value of an ACIS version number
     * @param major the major part of a version number
     * @param minor the minor part of a version number
     * @return the version number
     */
    public static int PORTMANTEAU(final int major, final int minor) { return MAJOR_FACTOR * major + minor; }

    /**
     * Return the major part of an ACIS version number
     * @param version the version number
     * @return the major part of the version number
     */
    public static int MAJOR(final int version) { return version / MAJOR_FACTOR; }
    /**
     * Return the minor part of an ACIS version number
     * @param version the version number
     * @return the minor part of the version number
     */
    public static int MINOR(final int version) { return version % MAJOR_FACTOR; }

    /**
     * Creates a reader for an SAB file
     * @param entityResolver the entity resolver to use
     * @param bytes the byte stream
     * @return an ACIS binary reader
     * @throws AcisException in case of an error
     */
    public static @NotNull AcisReader createSabReader(final @NotNull AcisEntityResolver entityResolver, final @NotNull byte[] bytes) throws AcisException {
        // createAcisReader relies on this throwing AcisException for data that is not SAB, so it
        // can fall back to SAT.
        return new SabReader(bytes, entityResolver);
    }

    /**
     * Creates a reader for an SAT file
     * @param entityResolver the entity resolver to use
     * @param sabContent the SAT content
     * @return an ACIS text reader
     * @throws AcisException in case of an error
     */
    public static @NotNull AcisReader createSatReader(final @NotNull AcisEntityResolver entityResolver, final @NotNull String sabContent) throws AcisException {
        // The first word of SAT content is the file version, for example "700" or "21200".
        final BasicSatReader.ReadMarker rm = new BasicSatReader.ReadMarker(sabContent);
        final String word = rm.getNextWord();
        if (word != null) {
            try {
                final int version = Integer.parseInt(word);
                // Below 103 the basic reader is used, from 103 below 700 the dollar reader, and
                // from 700 on (including 21200) the At reader.
                if (version < AcisObject.DOLLAR_VERSION) { return new BasicSatReader(entityResolver, version, rm); }
                else if (version < AcisObject.AT_VERSION) {return new DollarSatReader(entityResolver, version, rm); }
                else { return new AtSatReader(entityResolver, version, rm); }
            }
            catch (NumberFormatException e) {
                // A first word that is not an integer is reported as a format error and not as an
                // end of data.
                throw new SatFormatException("Failed to read SAT version number!", e);
            }
        }
        else {
            // No word at all means empty or blank content.
            throw new SatPrematureEndException();
        }
    }

    /**
     * Creates a reader for an SAT file
     * @param entityResolver the entity resolver to use
     * @param sabContent the SAT content
     * @param fileVersion the ACIS file version
     * @return an ACIS text reader
     */
    public static @NotNull AcisReader createSatReader(final int fileVersion, final @NotNull AcisEntityResolver entityResolver, final @NotNull String sabContent) {
        final BasicSatReader.ReadMarker rm = new BasicSatReader.ReadMarker(sabContent);
        // Unlike the overload above, no word is consumed, so reading starts at the very beginning
        // of the content.
        if (fileVersion < AcisObject.DOLLAR_VERSION) { return new BasicSatReader(entityResolver, fileVersion, rm); }
        else if (fileVersion < AcisObject.AT_VERSION) {return new DollarSatReader(entityResolver, fileVersion, rm); }
        else { return new AtSatReader(entityResolver, fileVersion, rm); }
    }

    /**
     * Creates a reader for SAB or SAT data
     * @param entityResolver the entity resolver to use
     * @param data the byte array containing SAB or SAT data
     * @return an ACIS reader
     * @throws AcisException in case of an I/O error
     */
    public static @NotNull AcisReader createAcisReader(final @NotNull AcisEntityResolver entityResolver, final @NotNull byte[] data) throws AcisException {
        // Binary is tried first. Any AcisException from it is discarded and the data is decoded as
        // ASCII text. Errors from the SAT attempt propagate.
        try {
            return createSabReader(entityResolver, data);
        }
        catch (AcisException ignored) {
            return createSatReader(entityResolver, Unicode.UC_ASCII.bytesToUnicode(data, 0, data.length));
        }
    }

    /**
     * Creates an SAT writer
     * @param fileVersion the file version to write
     * @return the newly created SAT writer
     */
    public static @NotNull SatWriter createSatWriter(final int fileVersion) {
        return createSatWriter(fileVersion, false);
    }

    /**
     * Creates an SAT writer
     * @param fileVersion the file version to write
     * @return the newly created SAT writer
     */
    public static @NotNull SatWriter createSatWriter(final int fileVersion, final boolean itemWiseFileStart) {
        final SatWriter result;
        // Uses the same version thresholds as createSatReader, so a file written here is read back
        // with the matching reader.
        if (fileVersion < AcisObject.DOLLAR_VERSION) { result = new BasicSatWriter(fileVersion, itemWiseFileStart); }
        else if (fileVersion < AcisObject.AT_VERSION) {result = new DollarSatWriter(fileVersion, itemWiseFileStart); }
        else { result = new AtSatWriter(fileVersion, itemWiseFileStart); }
        // first write the file version
        result.writeInt(fileVersion);
        // The version has already been written as the first item, mirroring the reader, which
        // reads it first.
        return result;
    }

    /**
     * Test program; takes a SAT file as input and writes a SAT file as output
     * @param args the program arguments
     * @throws IOException in case of an I/O error
     * @throws AcisException in case of an I/O error
     */
    public static void main(final String[] args) throws IOException, AcisException {
        if (args.length != 2 || args[0].equals(args[1])) {
            System.err.println("call with two arguments: infile.sat outfile.sat");
            return;
        }
        final File infile = new File(args[0]);
        final BufferedReader satReader = new BufferedReader(new FileReader(infile));
        final StringBuilder sb = new StringBuilder((int) infile.length());
        String line;
        while ((line = satReader.readLine()) != null) {
            // readLine strips the line terminators, so every line end becomes '\n' in the parsed
            // content.
            sb.append(line).append('\n');
        }
        satReader.close();
        final AcisFile acisFile = AcisFile.createFromSAT(sb.toString());
        FileWriter satWriter = new FileWriter(args[1]);
        satWriter.write(acisFile.getSatContent(true));
        satWriter.close();
    }

    /**
     * The scale factor that translates an ACIS color component into a number between {@code 0.0d} and {@code 1.0d}
     */
    public static final double COLOR_COMPONENT_SCALE = 1.0d / 255.0d;

    /**
     * Reads a color from the reader
     * @param reader the reader to use
     * @return the read color
     * @throws AcisException in the case of an I/O error
     */
    public static @NotNull Color readColor(final @NotNull AcisReader reader) throws AcisException {
        // Reads red, green and blue in that order. AWT's float Color constructor accepts only
        // components from 0.0 to 1.0 and throws IllegalArgumentException otherwise.
        return new Color(
                (float)reader.readDouble(),
                (float)reader.readDouble(),
                (float)reader.readDouble());
    }

    /**
     * Writes a color to the writer
     * @param writer the writer to use
     * @param color the color to write
     */
    public static void writeColor(final @NotNull AcisWriter writer, final @NotNull Color color) {
        // Components 0..255 map to 0.0..1.0: 255 gives 1.0 and 128 gives about 0.502.
        writer.writeDouble(color.getRed()   * COLOR_COMPONENT_SCALE);
        writer.writeDouble(color.getGreen() * COLOR_COMPONENT_SCALE);
        writer.writeDouble(color.getBlue()  * COLOR_COMPONENT_SCALE);
    }

    /**
     * Converts an ACIS keyword to a byte array
     * @param keyword the keyword to convert
     * @return a byte buffer which consists of the compound keyword; further details see below
     */
    public static @NotNull byte[] keywordToSabBytes(final @NotNull String keyword) {
        // The keyword is written as a number of separate tokens.
        // Each token starts with a tag (keywordToken and keywordtokenLast).
        // The keywordToken tag is followed by a byte count and the token.
        // The keywordTokenLast tag is followed by a byte count and the final token.

        final String[] keywordParts = keyword.split(Pattern.quote(Character.toString(AcisObject.KEYWORD_SEPARATOR)));
        // String.split drops trailing empty parts, so "a-" yields one part. An empty keyword
        // yields one empty part, which is written as KeywordLast with length 0.
        final int lastPart = keywordParts.length - 1;
        // Keyword length plus two bytes per part is always enough: tag and length byte per part,
        // and the separators are not written.
        final ByteArrayOutputStream wb = new ByteArrayOutputStream(keyword.length() + 2 * keywordParts.length);
        for (int partIndex = 0; partIndex <= lastPart; partIndex++) {
            // write keyword tag and keyword
            wb.write((partIndex == lastPart) ? SabReader.Tag.KeywordLast.ordinal() : SabReader.Tag.KeywordPart.ordinal());
            // ByteArrayOutputStream keeps only the low 8 bits, so parts must be shorter than 256
            // chars. The count is in chars, which matches the byte count only for one-byte ASCII
            // chars.
            wb.write(keywordParts[partIndex].length());

            final byte[] bytes = Unicode.UC_ASCII.unicodeToBytes(keywordParts[partIndex]);
            wb.write(bytes, 0, bytes.length);
        }
        return wb.toByteArray();
    }

    /**
     * Tells whether a stream starts a standard ACIS text format
     * @param in the stream to read from
     * @return {@code true} if the stream starts with a standard text format file, {@code false} otherwise
     * @throws IOException in case of an I/O error
     */
    public static boolean startsStandardAcisTextFormat(final @NotNull InputStream in) throws IOException {
        return BasicSatReader.startsStandardAcisTextFormat(in);
    }

    /**
     * Tells whether a stream starts a standard ACIS binary format
     * @param in the stream to read from
     * @return {@code true} if the stream starts with a standard binary format file, {@code false} otherwise
     * @throws IOException in case of an I/O error
     */
    public static boolean startsStandardAcisBinaryFormat(final @NotNull InputStream in) throws IOException {
        return SabReader.startsStandardAcisBinaryFormat(in);
    }
}
