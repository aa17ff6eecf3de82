package unnamed;

import java.util.regex.Matcher;

/**
 * Part of template sequence, an literal fixed text to be inserted in the expanded string.
 */
class LiteralText implements Substitution {

    private final String text;

    LiteralText(final String text) {
        this.text = text;
    }

    @Override
    public String expand(Matcher matcher) {
        // Ignores the matcher and always yields the same text.
        return text;
    }
}
