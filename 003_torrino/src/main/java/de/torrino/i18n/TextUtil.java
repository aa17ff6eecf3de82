package de.torrino.i18n;

/**
 * Text utilities.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Escape the characters of a text which have a meaning in HTML.
     * @param text plain text
     * @return text to put into HTML
     */
    public static String toHtml(String text) {
        // 16 extra chars leave room for a few escapes before the builder grows.
        final StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); ++i) {
            final char ch = text.charAt(i);
            // Single quotes stay raw, so the result fits text and double-quoted attributes only;
            // e.g. a<b gives a&lt;b.
            switch (ch) {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
