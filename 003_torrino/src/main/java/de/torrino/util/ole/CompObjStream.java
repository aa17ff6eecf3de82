package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encapsulation of the CompObj stream.
 * If the ANSI variant and the Unicode variant are not in sync, we try to use the Unicode variant.
 *
 */
public class CompObjStream {
    /**
     * "\01" is the character U+0001, so the stream name starts with that control character.
     */
    public static final String NAME = "\01CompObj";
    public static final String PATH = "/\01CompObj";

    // --- Private data ---------------------------------------------------

    /** The ANSI variant of the UserType string. */
    @NotNull
    private final String ansiUserType;

    /** The ANSI variant of the clipboard format. */
    @NotNull
    private final ClipboardFormat ansiClipboardFormat;

    /**
     * The Unicode variant of the UserType string.
     * May be {@code null} if not present. If present and not empty, this should be preferred
     * to {@link #ansiUserType}
     */
    @Nullable
    private final String unicodeUserType;

    /**
     * The Unicode variant of the clipboard format.
     * May be {@code null} if not present. If present and valid, this should be preferred
     * to {@link #ansiClipboardFormat}
     */
    @Nullable
    private final ClipboardFormat unicodeClipboardFormat;

    // --- Construction ---------------------------------------------------

    public CompObjStream(@NotNull final ByteBuffer dataStream) throws IOException {
        // Skips the fixed 28-byte header; the user type string follows directly.
        OleUtil.advance(dataStream, 28);
        ansiUserType = OleUtil.readLengthPrefixedAnsiString(dataStream);
        ansiClipboardFormat = new ClipboardFormat(dataStream, false);
        final int unicodeInfoLen = dataStream.getInt();
        // A length outside 1..40 means no Unicode variants are read; both Unicode fields are then
        // null and the ANSI values are used.
        if ((unicodeInfoLen <= 0) || ( unicodeInfoLen > 40)) {
            unicodeUserType = null;
            unicodeClipboardFormat = null;
        } else {
            // Skips the given number of bytes, after which the marker must follow.
            OleUtil.advance(dataStream, unicodeInfoLen);
            final int UnicodeMarker = dataStream.getInt();
            // A wrong marker aborts the whole parse, not only the Unicode part.
            if (UnicodeMarker != 0x71B239F4) {
                throw new IOException(String.format("Invalid Unicode Marker 0x%08x!", UnicodeMarker));
            }
            unicodeUserType = OleUtil.readLengthPrefixedUnicodeString(dataStream);
            unicodeClipboardFormat = new ClipboardFormat(dataStream, true);
        }
    }

    // --- Public methods -------------------------------------------------

    @NotNull
    public String getUserType() {
        // An empty Unicode string falls back to the ANSI one.
        if ((unicodeUserType != null) && !unicodeUserType.isEmpty()) {
            return unicodeUserType;
        }
        return ansiUserType;
    }

    @NotNull
    public ClipboardFormat getClipboardFormat() {
        // Same rule for the format: an invalid Unicode format, such as a zero-length name, falls
        // back to ANSI.
        if ((unicodeClipboardFormat != null) && unicodeClipboardFormat.isValid()) {
            return unicodeClipboardFormat;
        }
        return ansiClipboardFormat;
    }

    /**
     * Generates a compound string containing all information.
     *
     * @return the string representation.
     */
    public String toString() {
        return "CompObjstram{\n" +
               "  UserType:        " + getUserType() + '\n' +
               "  ClipBoardFormat: " + getClipboardFormat() + '\n' +
               '}';
    }
}
