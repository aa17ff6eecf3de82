/*
 * Sorts layers into named groups by matching each layer name against a regular expression. On a
 * full match, the group name and the display name are built by concatenating literal text and
 * captured groups from two parsed substitution templates; a layer that does not match forms a
 * group named after itself. Groups are kept ordered by name, and the layers within them by the
 * layer comparator. Instances are built from strings by createLayerGroupingSupport, which parses
 * the templates with getSubstitutes. A static block sets up a configurable default instance and a
 * fixed instance for names containing '|'.
 */
package de.torrino.ac.view;

import de.torrino.ac.db.Layer;
import de.torrino.ac.db.LayerWrapper;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.Utility;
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
 * Layer grouping support.
 * Layers are grouped by a group name which is created from their names
 * using a regexp and a group substitute.
 * Groups will be ordered by their group names and layers within groups will
 * be ordered by the layer comparator.
 * <br>
 * The display names of matching layers can be changed using a layer substitute.
 */
public class LayerGroupingSupport {

    static final String KEY_LAYER_GROUPING_OPENED = "layer.grouping.opened";
    private static final String KEY_LAYER_GROUPING_REGEXP = "layer.grouping.regexp";
    private static final String KEY_LAYER_GROUPING_SUBST = "layer.grouping.subst";

    public static final LayerGroupingSupport XREF_SUPPORT;
    @Nullable
    public static LayerGroupingSupport DEFAULT_SUPPORT;

    static {

        // The default instance exists only when both parameters are set. Its layer template is a
        // whole-match reference, so matching layers keep their names and are not wrapped.
        final String defaultRegExp = Utility.getStringParameter(KEY_LAYER_GROUPING_REGEXP, null);
        final String defaultGroupSubst = Utility.getStringParameter(KEY_LAYER_GROUPING_SUBST, null);

        if (defaultRegExp != null && defaultGroupSubst != null) {
            Debug.message("Creating default support with regexp \"%0\" and substitute \"%1\" ...", defaultRegExp, defaultGroupSubst);
            DEFAULT_SUPPORT = createLayerGroupingSupport(defaultRegExp, defaultGroupSubst, "\\0");
        } else {
            DEFAULT_SUPPORT = null;
        }

        // Pattern.quote keeps the bar literal instead of meaning alternation. The first group is
        // greedy, so the split happens at the last bar: "a|b|c" goes into group "a|b" and is shown
        // as "c".
        XREF_SUPPORT = createLayerGroupingSupport("(^.+)" + Pattern.quote("|") + "(.+$)", "\\1", "\\2");
    }

    @NotNull
    public static Collection<MatcherSubstitute> getSubstitutes(@NotNull String def) {
        Collection<MatcherSubstitute> result = new LinkedList<MatcherSubstitute>();
        StringBuilder sb = new StringBuilder();
        boolean escapeMode = false;
        StringCharacterIterator i = new StringCharacterIterator(def);
        // A backslash followed by a digit refers to that capture group; followed by any other
        // character, it yields that character literally, so a doubled backslash gives one
        // backslash. Only a single digit is read, so "\12" means group 1 followed by the text "2".
        // Example: "x\1y" parses to text "x", group 1, text "y".
        while (i.current() != CharacterIterator.DONE) {
            char ch = i.current();
            if (escapeMode) {
                if (Character.isDigit(ch)) {
                    if (sb.length() > 0) {
                        result.add(new TextSubstitute(sb.toString()));
                        sb.setLength(0);
                    }
                    int groupIndex = Integer.parseInt(Character.toString(ch));
                    result.add(new GroupSubstitute(groupIndex));
                } else {
                    sb.append(ch);
                }
                escapeMode = false;
            } else if (ch == '\\') {
                escapeMode = true;
            } else {
                sb.append(ch);
            }
            i.next();
        }
        // Flushes trailing text. A lone backslash at the end is dropped, and an empty template
        // yields no substitutes, which substitute to the empty string.
        if (sb.length() > 0) {
            result.add(new TextSubstitute(sb.toString()));
        }
        return result;
    }

    @NotNull
    private final Pattern pattern;
    @NotNull
    private final Collection<MatcherSubstitute> groupSubstitutes;
    @NotNull
    private final Collection<MatcherSubstitute> layerSubstitutes;

    public LayerGroupingSupport(
            @NotNull Pattern pattern,
            @NotNull Collection<MatcherSubstitute> groupSubstitutes,
            @NotNull Collection<MatcherSubstitute> layerSubstitutes) {
        this.pattern = pattern;
        // Copied, so later changes to the argument collections do not affect this instance.
        this.groupSubstitutes = new ArrayList<MatcherSubstitute>(groupSubstitutes);
        this.layerSubstitutes = new ArrayList<MatcherSubstitute>(layerSubstitutes);
    }

    @NotNull
    public Collection<LayerVisibilityManager.LayerGroup> getLayerGroups(
            @NotNull Collection<Layer> layers) {

        // Group names are sorted by the layer-name comparator; keys that compare equal share one
        // group.
        Map<String, Collection<Layer>> groups =
                new TreeMap<String, Collection<Layer>>(Layer.LAYER_NAME_COMPARATOR);
        for (Layer layer : layers) {
            final String layerName = layer.getName();
            final Matcher matcher = pattern.matcher(layerName);
            final String groupName = matcher.matches() ? doSubstitution(matcher, groupSubstitutes) : layerName;
            Collection<Layer> c = groups.get(groupName);
            if (c == null) {
                // A TreeSet, so among layers that the layer comparator ranks equal, only the first
                // one added is kept.
                c = new TreeSet<Layer>(Layer.LAYER_COMPARATOR);
                groups.put(groupName, c);
            }
            if (matcher.matches()) {
                final String newName = doSubstitution(matcher, layerSubstitutes);
                // Only a layer whose display name actually differs is wrapped, and the wrapper
                // overrides nothing but the display name.
                if (!layerName.equals(newName)) {
                    // wrap the layer
                    layer = new LayerWrapper(layer) {
                        @Override
                        @NotNull
                        public String getDisplayName() {
                            return newName;
                        }
                    };
                }
            }
            c.add(layer);
        }

        return Types.map(groups.entrySet(),
                entry -> new LayerVisibilityManager.LayerGroup(entry.getKey(), entry.getValue()));
    }

    @Nullable
    public static LayerGroupingSupport createLayerGroupingSupport(@NotNull String regExp, @NotNull String groupSubstitute, @NotNull String layerSubstitute) {
        Pattern pattern = null;
        Collection<MatcherSubstitute> groupSubstitutes = null;
        Collection<MatcherSubstitute> layerSubstitutes = null;
        try {
            pattern = Pattern.compile(regExp);
            groupSubstitutes = Collections.unmodifiableCollection(getSubstitutes(groupSubstitute));
            layerSubstitutes = Collections.unmodifiableCollection(getSubstitutes(layerSubstitute));
        } catch (PatternSyntaxException e) {
            Debug.error("Cannot evaluate pattern \"%0\":\n%1", regExp, e);
        }
        return ((pattern != null && groupSubstitutes != null && layerSubstitutes != null) ?
                new LayerGroupingSupport(pattern, groupSubstitutes, layerSubstitutes) : null);
    }

    @NotNull
    private String doSubstitution(@NotNull Matcher matcher, @NotNull Iterable<MatcherSubstitute> substitutes) {
        StringBuilder sb = new StringBuilder();
        for (MatcherSubstitute substitute : substitutes) {
            sb.append(substitute.getSubstitute(matcher));
        }
        return sb.toString();
    }

    public interface MatcherSubstitute {
        @NotNull
        String getSubstitute(@NotNull Matcher matcher);

        boolean isVariable();
    }

    private static class TextSubstitute implements MatcherSubstitute {
        private final String text;

        private TextSubstitute(@NotNull String text) {
            this.text = text;
        }

        @NotNull
        public String getSubstitute(@NotNull Matcher matcher) {
            return text;
        }

        public boolean isVariable() {
            return false;
        }
    }

    public static class GroupSubstitute implements MatcherSubstitute {
        private final int groupNumber;

        private GroupSubstitute(int groupNumber) {
            this.groupNumber = groupNumber;
        }

        @NotNull
        public String getSubstitute(@NotNull Matcher matcher) {
            try {
                final String s = matcher.group(groupNumber);
                // A group that did not take part in the match, such as an unused optional group,
                // becomes the empty string.
                return (s == null) ? "" : s;
            } catch (IndexOutOfBoundsException e) {
                Debug.error("RegExp group substitute mismatch: %0", e);
                return "";
            }
        }

        public boolean isVariable() {
            return true;
        }
    }
}
