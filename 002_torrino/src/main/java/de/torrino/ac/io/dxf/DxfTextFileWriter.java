package de.torrino.ac.io.dxf;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.AcCodePage;
import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Erzeugt DXF-Dateien.
 */
public class DxfTextFileWriter extends DxfStringWriter
{
    /**
     * A null floating point format leaves the choice of formatting to DxfStringWriter.
     */
    public static final String DEFAULT_FP_FORMAT = null;
    /**
     * Integer widths reserve room for a sign: "% 6d" writes 42 as "    42", right-aligned in six
     * columns with a space for the missing minus sign.
     */
    public static final String DEFAULT_INT16_FORMAT = "% 6d";
    public static final String DEFAULT_INT32_FORMAT = "% 9d";
    public static final String DEFAULT_INT64_FORMAT = "% 18d";
    /**
     * Group codes are right-aligned in three columns, so code 0 is written as "  0" and code 999
     * as "999".
     */
    public static final String DEFAULT_GROUP_CODE_FORMAT = "%3d";

    /**
     * Output stream.
     */
    private BufferedOutputStream ostream;

    /**
     * Das Zeilenende-Zeichen.
     */
    private byte[] eol = "\n".getBytes();

    private String codeFormat = DEFAULT_GROUP_CODE_FORMAT;

    /**
     * Anzahl der geschriebenen Zeilen.
     */
    private int nrLines = 0;

    /**
     * Setzt den Schreiber auf einen Ausgabestream.
     * @param ostream
     */
    private void setOutputStream(@NotNull final BufferedOutputStream ostream)
    {
        this.ostream = ostream;
    }

    /**
     * Erzeugt einen neuen DXF-Schreiber für einen gegebenen Outputstream.<br>
     * Dem Schreiber wird eine gegebene Zeichensatz-Codierung mitgegeben.
     *
     * @param ostream Der Outputstream.
     * @param version die Version der zu erzeugenden Datei.
     * @param codePage die Codepage der zu erzeugenden Datei.
     * @param fpDigits the number of FP digits
     */
    public DxfTextFileWriter(@NotNull final BufferedOutputStream ostream,
                             @NotNull final AcVersion version,
                             @NotNull final AcCodePage codePage,
                             final int fpDigits,
                             final int int16Width,
                             final int int32Width,
                             final int int64Width)
    {
        super(version, codePage, fpDigits, int16Width, int32Width, int64Width);
        setOutputStream(ostream);
    }

    /**
     * Erzeugt einen neuen DXF-Schreiber für einen gegebenen Outputstream.<br>
     * Dem Schreiber wird eine gegebene Zeichensatz-Codierung mitgegeben.
     *
     * @param ostream Der Outputstream.
     * @param version die Version der zu erzeugenden Datei.
     * @param codePage die Codepage der zu erzeugenden Datei.
     */
    public DxfTextFileWriter(@NotNull final BufferedOutputStream ostream,
                             @NotNull final AcVersion version,
                             @NotNull final AcCodePage codePage,
                             @Nullable final String fpFormat,
                             @NotNull final String int16Format,
                             @NotNull final String int32Format,
                             @NotNull final String int64Format)
    {
        super(version, codePage, fpFormat, int16Format, int32Format, int64Format);
        setOutputStream(ostream);
    }

    /**
     * Erzeugt einen neuen DXF-Schreiber für einen gegebenen Outputstream.<br>
     * Dem Schreiber wird eine gegebene Zeichensatz-Codierung mitgegeben.
     *
     * @param ostream Der Outputstream.
     * @param version die Version der zu erzeugenden Datei.
     * @param codePage die Codepage der zu erzeugenden Datei.
     */
    public DxfTextFileWriter(@NotNull final BufferedOutputStream ostream,
                             @NotNull final AcVersion version,
                             @NotNull final AcCodePage codePage)
    {
        super(version, codePage,
                DEFAULT_FP_FORMAT,
                DEFAULT_INT16_FORMAT,
                DEFAULT_INT32_FORMAT,
                DEFAULT_INT64_FORMAT);
        setOutputStream(ostream);
    }

    /**
     * Setzt die Zeichenkette für das Zeilenende.<br>
     * Der Parameter wird als unicode-Zeichenkette interpretiert und mit
     * dem Unicode-Mapper des Schreibers gewandelt.
     *
     * @param eol : String<br>
     *            Zu benutzende Zeichenkette am Ende jeder Zeile (ohne
     *            Einrücken)<br>
     * @precondition eol != null
     */
    public void setEol(final String eol)
    {
        // The line end is converted with the writer's code page mapper, the same as all other text
        // written.
        this.eol = Unicode.unicodeToBytes(eol, getUnicodeMapper());
    }

    /**
     * Definiert, wie Gruppencodes zu formatieren sind.
     * @param codeFormat ein sprintf-Formatstring
     */
    public void setGroupCodeFormat(@NotNull final String codeFormat)
    {
        this.codeFormat = codeFormat;
    }

    /**
     * Schreibt eine Zeichenkette.<br>
     *
     * @param code  Gruppen-Code ("Einrückung")
     * @param value Zeichenkette
     * @throws AcException Bei einer IO-Exception.
     */
    @Override
    protected void writeString(final short code, @NotNull final String value) throws AcException
    {
        try
        {
            // Locale.US keeps the formatted group code free of locale-specific digits or grouping.
            this.ostream.write(
                    Unicode.unicodeToBytes(
                            String.format(Locale.US, this.codeFormat, code),
                            getUnicodeMapper()
                    )
            );
            this.ostream.write(eol);
            // Each group adds two lines, one for the code and one for the value, in line with the
            // two-line reading in DxfGroupAccess.
            this.nrLines++;
            this.ostream.write(Unicode.unicodeToBytes(value, getUnicodeMapper()));
            this.ostream.write(eol);
            this.nrLines++;
        }
        catch (IOException ex)
        {
            throw new AcException(ex, "err!ioWrite", ex.getMessage());
        }
    }

    /**
     * Liefert die Anzahl der schon geschriebenen Zeilen.
     *
     * @return Anzahl der schon geschriebenen Zeilen
     */
    public int getNumberLines()
    {
        return this.nrLines;
    }

    /**
     * Leert den Schreiber, falls noch Daten vorhanden sind.
     * @exception IOException Wenn das Flushen des Stroms bemängelt wird.
     */
    public void flush() throws IOException
    {
        this.ostream.flush();
    }

    /**
     * Schließt den Schreiber (und die ganze Kette drunter).
     * @exception IOException Wenn das Schließen des Stroms bemängelt wird.
     */
    public void close() throws IOException
    {
        this.ostream.close();
    }

    /**
     * Schreibt ein {@link Drawing} in eine Datei.
     * @param drawing die zu schreibende Zeichnung
     * @param targetFileName der Zieldateiname
     * @throws IOException wenn schreiben nicht möglich ist.
     * @throws AcException allgemeinere Ursache.
     */
    public static void write(@NotNull final Drawing drawing, @NotNull final String targetFileName)
            throws AcException, IOException
    {
        try (final OutputStream os = Files.newOutputStream(Paths.get(targetFileName)))
        {
            write(drawing, os);
        }
    }

    /**
     * Schreibt ein {@link Drawing} in einen gegebenen Output Stream.
     * @param drawing die zu schreibende Zeichnung
     * @param outputStream the output stream
     * @throws AcException allgemeinere Ursache.
     * @throws IOException wenn schreiben nicht möglich ist.
     */
    public static void write(@NotNull final Drawing drawing, @NotNull OutputStream outputStream)
            throws AcException, IOException
    {
        // An unbuffered stream is wrapped here. The flush at the end pushes the buffer into the
        // caller's stream but does not close it.
        if (!(outputStream instanceof BufferedOutputStream))
        {
            outputStream = new BufferedOutputStream(outputStream);
        }

        final DxfTextFileWriter writer = new DxfTextFileWriter((BufferedOutputStream) outputStream,
                drawing.getVersion(),
                drawing.getCodePage()
        );

        drawing.write(writer);

        outputStream.flush();
    }
}
