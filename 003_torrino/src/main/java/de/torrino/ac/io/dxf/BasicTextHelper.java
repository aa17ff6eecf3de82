/*
 * Escapes text for DXF values, and decodes it back, with a caret scheme. encode turns each
 * character below a space into a caret followed by that character plus 64, and a caret into a
 * caret and a space. decode reverses both. Each method copies into a StringBuilder only once the
 * first escape turns up, so text without one is returned as the same instance.
 */
package de.torrino.ac.io.dxf;

import de.torrino.ac.fonts.Unicode;
import de.torrino.annotation.NotNull;

/**
 * Basic implementation of the {@link TextHelper} interface.
 * <p>
 * Control characters and the caret itself are escaped with a leading caret.
 */
/* package */ class BasicTextHelper implements TextHelper {
    /**
     * The "magic" DXF control character.
     */
    public static final char CONTROL_CHARACTER = '^';

    /**
     * Constant to convert from/to DXF control characters.
     */
    private static final int CONTROL_OFFSET = 'A' - 1;

    @Override
    @NotNull
    public String encode(@NotNull final Unicode.UnicodeMapper mapper, @NotNull final String text) {
        StringBuilder sb = null;
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            // Characters 0 to 31 map to '@' through '_', the exact range decode accepts: a line
            // feed (10) becomes "^J", since 10 + 64 = 74 = 'J'.
            if (c < ' ' || c == CONTROL_CHARACTER) {
                if (sb == null) {
                    // The unescaped prefix before the first special character is copied once;
                    // later plain characters are appended one by one.
                    sb = new StringBuilder(text.substring(0, i));
                }
                if (c == CONTROL_CHARACTER) {
                    sb.append(CONTROL_CHARACTER).append(' ');
                } else {
                    sb.append(CONTROL_CHARACTER).append((char) (c + CONTROL_OFFSET));
                }
            } else {
                if (sb != null) {
                    sb.append(c);
                }
            }
        }
        return sb == null ? text : sb.toString();
    }

    @Override
    @NotNull
    public String decode(@NotNull final String codedText) {
        StringBuilder sb = null;
        final int length = codedText.length();
        for (int i = 0; i < length; i++) {
            char c = codedText.charAt(i);
            if (c == CONTROL_CHARACTER) {
                if (sb == null) {
                    sb = new StringBuilder(codedText.substring(0, i));
                }
                // A caret that is the last character has nothing after it to decode and is dropped
                // from the result.
                if (i < length - 1) {
                    i++;
                    c = codedText.charAt(i);
                    if (c == ' ') {
                        sb.append(CONTROL_CHARACTER);
                    } else if (c >= 64 /*'@'*/ && c < 96 /*'`'*/) {
                        // For example, "^J" gives 74 - 64 = 10, a line feed.
                        sb.append((char) (c - CONTROL_OFFSET));
                    } else {
                        // Any other character after a caret is not an escape, so both characters
                        // are kept.
                        sb.append(CONTROL_CHARACTER).append(c);
                    }
                }
            } else {
                if (sb != null) {
                    sb.append(c);
                }
            }
        }
        return sb == null ? codedText : sb.toString();
    }

}
