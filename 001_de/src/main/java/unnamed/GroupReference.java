package unnamed;

import de.torrino.util.debug.Debug;

import java.util.regex.Matcher;

/**
 * Part of a template sequence. This represents a back reference to a matched group,
 * to be used in a template definition.
 */
public class GroupReference implements Substitution {

    private final int groupIndex;

    GroupReference(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    @Override
    public String expand(Matcher matcher) {
        try {
            final String g = matcher.group(groupIndex);
            // A group that took no part in the match expands to "". A group index beyond the
            // pattern's groups is logged and also yields "".
            return g == null ? "" : g;
        } catch (IndexOutOfBoundsException e) {
            Debug.error("RegExp group substitute mismatch: %0", e);
            return "";
        }
    }
}
