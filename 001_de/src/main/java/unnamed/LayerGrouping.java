package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.util.debug.Debug;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Information about grouping layer names.<br>
 * This is done using a regular expression applied to the layer name.
 * There are two expansion pattern:
 * <ul><li>for the key used for grouping: a stringSource expression</li>
 * <li>for the name modification: a stringSource expression</li></ul>
 */
public class LayerGrouping {

    /**
     * Fallback grouping to be used if not default is defined. This will group by a "Prefix|Suffix" expression.
     */
    public static final LayerGrouping fallbackGrouping;
    /**
     * default grouping to be used if defined. This is defined by settings from the environment.
     */
    public static LayerGrouping defaultGrouping;

    static {
        // Both settings are needed for a default grouping. If either is missing, or the regexp
        // does not compile, defaultGrouping stays null.
        final String matchRegex = Settings.getString("layer.grouping.regexp", (String) null);
        final String substForm = Settings.getString("layer.grouping.subst", (String) null);

        if (matchRegex != null && substForm != null) {
            Debug.message("Creating default support with regexp \"%0\" and substitute \"%1\" ...", matchRegex, substForm);
            // The name template \0 is the whole match. matches() covers the entire name, so
            // grouped layers keep their full name.
            defaultGrouping = create(matchRegex, substForm, "\\0");
        } else {
            defaultGrouping = null;
        }

        // The greedy first group splits at the last '|', e.g. "A|B|C" gives key "A|B" and name
        // "C". A name with no '|', or with '|' only at the start or end, does not match.
        final String splitterRegex = "(^.+)" + Pattern.quote("|") + "(.+$)";
        final String otherForm = "\\1";
        final String nameForm = "\\2";
        fallbackGrouping = create(splitterRegex, otherForm, nameForm);
    }

    private final Pattern pattern;

    private final Collection<Substitution> keyParts;
    private final Collection<Substitution> valueParts;

    public LayerGrouping(final Pattern pattern, final Collection<Substitution> keyParts, final Collection<Substitution> valueParts) {
        this.pattern = pattern;
        // Copies, so later changes to the caller's collections do not alter this grouping.
        this.keyParts = new ArrayList<Substitution>(keyParts);
        this.valueParts = new ArrayList<Substitution>(valueParts);
    }

    /**
     * Groups all flags in the given collection.
     *
     * @param flags flags to group
     * @return a corresponding collection of groups
     */
    public Collection<LayerGroup> group(final Collection<Flag> flags) {
        // Group keys are ordered by Flag.NATURAL_ORDER. Each group is a TreeSet ordered by
        // NAME_ORDER, so flags that compare equal by that order collapse into one.
        final Map<String, Collection<Flag>> m = new TreeMap<String, Collection<Flag>>(Flag.NATURAL_ORDER);
        // put into groups
        for (Flag l : flags) {
            final String name = l.getName();
            final Matcher matcher = pattern.matcher(name);
            // A name that does not match is its own group key.
            final String key = matcher.matches() ? substitute(matcher, keyParts) : name;

            Collection<Flag> g = m.get(key);
            if (g == null) {
                g = new TreeSet<Flag>(Flag.NAME_ORDER);
                m.put(key, g);
            }

            if (matcher.matches()) {
                final String value = substitute(matcher, valueParts);
                // A flag is wrapped in a RenamedLayer only when the expanded name differs from the
                // original.
                if (!name.equals(value)) {
                    l = new RenamedLayer(this, l, value);
                }
            }
            g.add(l);
        }
        return Collections2.transform(m.entrySet(), new GroupMapper(this));
    }

    /**
     * Helper to construct a LayerGrouping object.
     *
     * @param pattern         regular expression pattern to apply
     * @param keyTemplate     template to create the key
     * @param replaceTemplate template to create the output name
     * @return an expressiong, or null on syntax errors
     */
    public static LayerGrouping create(final String pattern, final String keyTemplate, final String replaceTemplate) {
        Pattern p = null;
        Collection<Substitution> key = null;
        Collection<Substitution> replace = null;
        try {
            p = Pattern.compile(pattern);
            // Only Pattern.compile can throw PatternSyntaxException here. Template parsing does
            // not fail.
            key = Collections.unmodifiableCollection(parseTemplate(keyTemplate));
            replace = Collections.unmodifiableCollection(parseTemplate(replaceTemplate));
        } catch (PatternSyntaxException e) {
            Debug.error("Cannot evaluate pattern \"%0\":\n%1", pattern, e);
        }

        // Returns null on a bad pattern, so callers must check the result.
        return p != null && key != null && replace != null ? new LayerGrouping(p, key, replace) : null;
    }

    /**
     * This is used to apply substitute table to a matcher result.
     *
     * @param matcher the current regExp matcher
     * @param table   substitute table
     * @return to expanded string, never null
     */
    private String substitute(final Matcher matcher, final Iterable<Substitution> table) {
        // An empty table expands to "".
        final StringBuilder built = new StringBuilder();
        for (Substitution subst : table) {
            built.append(subst.expand(matcher));
        }

        return built.toString();
    }

    /**
     * Builds a grouping pattern template from some string.
     *
     * @param template character sequence of literal text and substitutes
     * @return corresponding collection of {@link Substitution}
     */
    public static Collection<Substitution> parseTemplate(final String template) {
        // After a backslash, one digit becomes a group reference and any other character is taken
        // literally. "a\1b" yields "a", group 1, "b". "\12" is group 1 followed by "2". A trailing
        // lone backslash is dropped.
        final Collection<Substitution> substitutions = new LinkedList<Substitution>();
        final StringBuilder b = new StringBuilder();

        boolean escape = false;

        final StringCharacterIterator it = new StringCharacterIterator(template);
        while (it.current() != CharacterIterator.DONE) {
            final char ch = it.current();
            if (escape) {
                if (Character.isDigit(ch)) {
                    if (b.length() > 0) {
                        substitutions.add(new LiteralText(b.toString()));
                        b.setLength(0);
                    }
                    final int group = Integer.parseInt(Character.toString(ch));
                    substitutions.add(new GroupReference(group));
                } else {
                    b.append(ch);
                }
                escape = false;
            } else if (ch == '\\') {
                escape = true;
            } else {
                b.append(ch);
            }
            it.next();
        }

        if (b.length() > 0) {
            substitutions.add(new LiteralText(b.toString()));
        }

        return substitutions;
    }
}
