package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Description of a clipboard format.
 * Read from an {@code CompObj} Clipboard format specification.
 */
public class ClipboardFormat {
    /**
     * Format ids -1 and -2 mark a following standard format id instead of a name.
     */
    private static final int SPECIAL2 = -2;
    private static final int SPECIAL1 = -1;

    /** The standard format. This is {@code null} for user defined formats. */
    private final StandardFormat standardFormat;

    /** An "unknown" format defined by its string. */
    private final String userFormat;

    /**
     * Construction.
     * The data stream must be positioned at the beginning of the clipboard format specifier.
     *
     * @param dataStream the stream to read from.
     * @param utf16 whether to read the string in Unicode variant. Otherwise ISO8859-1 is used.
     * @throws IOException on errors.
     */
    public ClipboardFormat(@NotNull final ByteBuffer dataStream, boolean utf16) throws IOException {
        // Either a marker or the name length in characters, including any terminating NUL.
        int fmtId = dataStream.getInt();

        switch (fmtId) {
            case SPECIAL1: // fall through
            case SPECIAL2:
                fmtId = dataStream.getInt();
                standardFormat = StandardFormat.fromInternal(fmtId);
                if (standardFormat == null) {
                    throw new IOException("Undefined standard clipboard format " + fmtId + "!");
                }
                userFormat = null;
                break;
            // A zero length yields an empty name, which isValid treats as invalid.
            case 0: // means "no name"
                standardFormat = null;
                userFormat = "";
                break;
            default:
                standardFormat = null;
                // Rejects negative lengths and lengths beyond the remaining buffer, measured in
                // chars for UTF-16, before allocating.
                if (fmtId < 0 ||
                    (utf16 ? fmtId > dataStream.remaining() / 2 : fmtId > dataStream.remaining())) {
                    throw new IOException("Invalid clipboard format name length " + fmtId + "!");
                }
                if (utf16) {
                    final char[] dst = new char[fmtId];
                    for (int i = 0; i < dst.length; ++i) {
                        // Reads in the buffer's own byte order.
                        dst[i] = dataStream.getChar();
                    }
                    // fmtId is positive here, so the last element exists; a trailing NUL is
                    // dropped and other text is kept as is.
                    if (dst[dst.length - 1] == '\0') {
                        userFormat = new String(dst, 0, dst.length - 1);
                    } else {
                        userFormat = new String(dst);
                    }
                } else {
                    byte[] dst;
                    dst = new byte[fmtId];
                    dataStream.get(dst);
                    if (dst[dst.length - 1] == 0) {
                        userFormat = new String(dst, 0, dst.length - 1, "ISO8859-1");
                    } else {
                        userFormat = new String(dst, "ISO8859-1");
                    }
                }
                break;
        }
    }

    /**
     * Returns whether the clipboard format definition is valid.
     *
     * @return {@code true} iff the definition is valid.
     */
    public boolean isValid() {
        // True for any standard format or a non-empty user name.
        return (standardFormat != null) || ((userFormat != null) && !userFormat.isEmpty());
    }

    @Nullable
    public StandardFormat getStandardFormat() {
        return standardFormat;
    }

    /**
     * Returns the user defined format.
     * If that is set, the format ID is {@code null} and the result cannot be interpreted as standard format.
     *
     * @return the format string, or {@code null}.
     */
    @Nullable
    public String getUserFormat() {
        return userFormat;
    }

    public String toString() {
        // Standard formats print in brackets, e.g. "[BitMap]".
        return userFormat != null ? userFormat : String.format("[%s]", standardFormat);
    }

    public enum StandardFormat {
        BitMap(2),
        MetaFilePict(3),
        DeviceIndependentBitMap(8),
        EnhancedMetaFile(14),
        ;

        private final int cfConstant;

        StandardFormat(int cfConstant) {
        this.cfConstant = cfConstant;
        }

        public int getCfConstant() {
            return cfConstant;
        }

        /**
         * Only the four listed ids are recognised; any other id gives null, which the constructor
         * reports as an error.
         */
        @Nullable
        public static StandardFormat fromInternal(final int id) {
            switch (id) {
                case 2:
                    return BitMap;
                case 3:
                    return MetaFilePict;
                case 8:
                    return DeviceIndependentBitMap;
                case 14:
                    return EnhancedMetaFile;
                default:
                    return null;
            }
        }
    }
}
