package de.torrino.ac.io.dxf;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

/**
 * Encodes strings for writing to DXF and decodes them when reading.
 */
public interface TextHelper {
    /**
     * Defines a basic {@link TextHelper} implementation.
     */
    TextHelper BASIC_TEXT_HELPER = new BasicTextHelper();

    /**
     * Defines a basic {@link TextHelper} implementation enhanced with encoding unicode escapes.
     */
    TextHelper ENHANCED_TEXT_HELPER = new UnicodeEscapesTextHelper();

    /**
     * Transforms the incoming character sequence into the appropriate encoded form for DXF files.
     * @param mapper the {@link Unicode.UnicodeMapper} to be used for storing the string
     * @param value the character sequence to be encoded
     * @return the (possibly) modified {@link String}
     */
    @NotNull String encode(@NotNull Unicode.UnicodeMapper mapper, @NotNull String value);

    /**
     * Transforms the incoming character sequence from the encoded DXF form back into a "natural" normal character
     * sequence.
     * @param value the encoded character sequence to be decoded
     * @return the (possibly) modified {@link String}
     */
    @NotNull String decode(@NotNull String value);
}
