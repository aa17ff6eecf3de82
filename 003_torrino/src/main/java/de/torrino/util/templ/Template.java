package de.torrino.util.templ;

import de.torrino.annotation.NotNull;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text template with variables.
 * <p>
 * A variable is written {@code %{NAME}}. Alternatives are separated by {@code |}: each is either a
 * variable name or a literal text in angle brackets, e.g. {@code %{USER|<Jane Doe>}}; the first
 * one which has a value is used.
 */
public final class Template {

    /** Literal texts (String) and variables (String[] of alternatives), in order. */
    private final List<Object> parts;

    private Template(@NotNull List<Object> parts) {
        this.parts = parts;
    }

    /**
     * Parse a template.
     * @param text template text
     * @return template
     * @throws ParseException if a variable is not closed or empty
     */
    @NotNull
    public static Template from(@NotNull String text) throws ParseException {
        final List<Object> parts = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            // Text with no further "%{" becomes a literal part. Empty text gives no parts, and
            // apply then returns "".
            final int start = text.indexOf("%{", pos);
            if (start < 0) {
                parts.add(text.substring(pos));
                break;
            }
            if (start > pos) {
                parts.add(text.substring(pos, start));
            }
            // The first '}' after "%{" closes the variable, so a literal alternative cannot
            // contain '}'.
            final int end = text.indexOf('}', start + 2);
            if (end < 0) {
                // The error offset is the position of the unclosed "%{".
                throw new ParseException("Unclosed variable", start);
            }
            // The limit -1 keeps trailing empty strings, so "%{A|}" is rejected instead of being
            // read as "%{A}". "%{USER|<Jane Doe>}" gives the alternatives "USER" and "<Jane Doe>".
            final String[] alternatives = text.substring(start + 2, end).split("\\|", -1);
            for (String alternative : alternatives) {
                if (alternative.isEmpty()) {
                    throw new ParseException("Empty variable", start);
                }
            }
            parts.add(alternatives);
            // Scanning goes on after the '}', e.g. "Hi %{N}!" gives the parts "Hi ", {"N"} and
            // "!".
            pos = end + 1;
        }
        return new Template(parts);
    }

    /**
     * Fill the template.
     * @param namesAndValues variable names, each followed by its value
     * @return resulting text
     * @throws IllegalArgumentException if the arguments don't come in pairs, or a variable has no
     *                                  value and no literal alternative
     */
    @NotNull
    public String apply(@NotNull String... namesAndValues) {
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Names and values need to come in pairs!");
        }
        final Map<String, String> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // If a name is given twice, its later value wins.
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        final StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof String) {
                sb.append((String) part);
            } else {
                sb.append(resolve((String[]) part, values));
            }
        }
        return sb.toString();
    }

    @NotNull
    private static String resolve(@NotNull String[] alternatives, @NotNull Map<String, String> values) {
        for (String alternative : alternatives) {
            // Once a literal is reached it always wins, so any alternatives after it are never
            // used. "<>" gives an empty text.
            if (alternative.startsWith("<") && alternative.endsWith(">")) {
                return alternative.substring(1, alternative.length() - 1);
            }
            // An empty string is a value; only a name with no value at all falls through to the
            // next alternative.
            final String value = values.get(alternative);
            if (value != null) {
                return value;
            }
        }
        throw new IllegalArgumentException("No value for variable " + String.join("|", alternatives));
    }
}
