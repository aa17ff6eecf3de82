package unnamed;

import java.util.regex.Matcher;

/**
 * A part in a substitution pattern. Gives a method to expand itself to some string.
 */
public interface Substitution {

    /**
     * Returns the replacement of the template wih respect to
     * the current matcher's group state.
     *
     * @param matcher the actually active regular expression pattern matcher
     * @return the expansion or an empty string, never null
     */
    public String expand(Matcher matcher);
}
