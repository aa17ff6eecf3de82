/*
 * Adds Unicode escape handling around the basic helper, with encode and decode applying the two
 * steps in mirrored order.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

class UnicodeEscapesTextHelper extends BasicTextHelper {
    UnicodeEscapesTextHelper() {
    }

    @Override
    public @NotNull String encode(@NotNull Unicode.UnicodeMapper mapper, @NotNull String value) {
        return Unicode.insertUnicodeEscapes(mapper, super.encode(mapper, value));
    }

    @Override
    public @NotNull String decode(@NotNull String value) {
        // Escapes are resolved before basic decoding, which reverses encode's order.
        return super.decode(Unicode.unescapeUnicodeEscapes(value));
    }
}
