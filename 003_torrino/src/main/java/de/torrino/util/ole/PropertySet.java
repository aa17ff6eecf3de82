/*
 * Parses one property set section and keeps its properties for lookup by numeric identifier or by
 * dictionary name. The constructor reads the section's table of identifier and offset pairs, then
 * visits the special entries in a fixed order, because each shapes the next. The code page picks
 * the string decoder, the behavior entry decides whether name lookup ignores case, and the
 * dictionary supplies names for the remaining typed properties. All offsets are relative to where
 * the section starts. The typed getters fall back to a default (an empty string, FileTime.NULL or
 * zero) when a property is absent or holds another type.
 */
package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.debug.Debug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Property Set.
 * 
*/
public class PropertySet {

    /**
     * Non-negative identifiers sort first in ascending order and negative ones after them, as
     * defined by Property.ID_COMPARATOR.
     */
    @NotNull
    private final Map<Integer, Property> propertyById = new TreeMap<>(Property.ID_COMPARATOR);
    /**
     * Holds only properties whose identifier has a dictionary name. Ordering ignores case unless
     * the behavior property says otherwise.
     */
    @NotNull
    private final Map<String, TypedProperty> propertyByName;

    /**
     * Each special property is null when the section has no entry for it.
     */
    private final DictionaryProperty dictionaryProperty;
    private final LocaleProperty localeProperty;
    private final CodePageProperty codePageProperty;
    private final BehaviorProperty behaviorProperty;

    PropertySet(@NotNull ByteBuffer buffer) throws IOException {
        // Every property offset is added to this start position, so the buffer must be at the
        // section start when the constructor runs.
        final int startPosition = buffer.position();
        buffer.getInt(); // skipping section size
        int numProperties = buffer.getInt();
        // Each table entry is two ints, so e.g. 40 remaining bytes allow at most 5 entries;
        // dividing keeps a huge count from overflowing.
        if (numProperties > buffer.remaining() / (2 * Integer.BYTES)) {
            throw new BufferUnderflowException();
        }

        List<IdentifierAndOffset> properties = new ArrayList<>(numProperties);

        IdentifierAndOffset dictionary, locale, behavior, codePage;
        dictionary = locale = behavior = codePage = null;
        // When an identifier appears more than once, a later special entry replaces the earlier
        // one, and for ordinary ones the later put into propertyById wins.
        for (int i = 0; i < numProperties; i++) {
            IdentifierAndOffset prop = new IdentifierAndOffset(buffer);
            switch (prop.identifier) {
                case Property.IDENTIFIER_DICTIONARY:
                    dictionary = prop;
                    break;
                case Property.IDENTIFIER_LOCALE:
                    locale = prop;
                    break;
                case Property.IDENTIFIER_BEHAVIOR:
                    behavior = prop;
                    break;
                case Property.IDENTIFIER_CODEPAGE:
                    codePage = prop;
                    break;
                default:
                    properties.add(prop);
            }
        }
        // Strings are decoded with FALLBACK until a code page is read, and stay so if that code
        // page's encoding is unsupported.
        StringDecoder decoder = StringDecoder.FALLBACK;

        // first codepage
        if (codePage != null) {
            buffer.position(startPosition + codePage.offset);
            // The code page value itself is read with FALLBACK.
            codePageProperty = new CodePageProperty(buffer, decoder);
            try {
                decoder = new CodePageDecoder(codePageProperty.getCodePage());
            } catch (UnsupportedEncodingException e) {
                Debug.error(e);
            }
        } else {
            codePageProperty = null;
        }

        // then behavior - whatever it means...
        Behavior bh = Behavior.CaseInsensitive;
        // Behavior is read with the code page's decoder; Behavior.CaseInsensitive is kept when the
        // entry is absent.
        if (behavior != null) {
            buffer.position(startPosition + behavior.offset);
            behaviorProperty = new BehaviorProperty(buffer, decoder);
            bh = behaviorProperty.getBehavior();
        } else {
            behaviorProperty = null;
        }

        // the map used for properties
        this.propertyByName = bh == Behavior.CaseInsensitive ? new TreeMap<>(String.CASE_INSENSITIVE_ORDER) : new TreeMap<>();

        // and now dictionary
        Map<Integer, String> dict = Collections.emptyMap();
        if (dictionary != null) {
            buffer.position(startPosition + dictionary.offset);
            // Read once the decoder is settled, so dictionary names decode with the section's code
            // page.
            dictionaryProperty = new DictionaryProperty(buffer, decoder);
            dict = dictionaryProperty.getMapping();
        } else {
            dictionaryProperty = null;
        }

        // and now locale
        if (locale != null) {
            buffer.position(startPosition + locale.offset);
            localeProperty = new LocaleProperty(buffer, decoder);
        } else {
            localeProperty = null;
        }

        // and now the rest
        for (IdentifierAndOffset ident : properties) {
            // Properties without a dictionary entry get a null name and can only be reached by
            // identifier.
            String name = dict.get(ident.identifier);
            buffer.position(startPosition + ident.offset);
            TypedProperty value = new TypedProperty(ident.identifier, name, buffer, decoder);
            propertyById.put(value.getId(), value);
            if (name != null) {
                propertyByName.put(name, value);
            }
        }
    }

    @Nullable
    public DictionaryProperty getDictionaryProperty() {
        return dictionaryProperty;
    }

    @Nullable
    public LocaleProperty getLocaleProperty() {
        return localeProperty;
    }

    @Nullable
    public CodePageProperty getCodePageProperty() {
        return codePageProperty;
    }

    @Nullable
    public BehaviorProperty getBehaviorProperty() {
        return behaviorProperty;
    }

    @Nullable
    public Property getProperty(int identifier) {
        // Special identifiers are answered from their dedicated fields, which propertyById never
        // holds.
        switch (identifier) {
            case Property.IDENTIFIER_DICTIONARY:
                return dictionaryProperty;
            case Property.IDENTIFIER_LOCALE:
                return localeProperty;
            case Property.IDENTIFIER_BEHAVIOR:
                return behaviorProperty;
            case Property.IDENTIFIER_CODEPAGE:
                return codePageProperty;
            default:
                return propertyById.get(identifier);
        }
    }

    @Nullable
    public TypedProperty getProperty(@NotNull String name) {
        return propertyByName.get(name);
    }

    @NotNull
    public Set<Integer> getPropertyIdentifiers(boolean includeSpecial) {
        // Without specials this returns the live key set of propertyById, in its comparator order.
        if (!includeSpecial) return propertyById.keySet();

        // This set uses natural int order, so the negative locale and behavior identifiers sort
        // before zero here, unlike in propertyById.
        Set<Integer> result = new TreeSet<>();
        result.addAll(propertyById.keySet());
        if (dictionaryProperty != null) result.add(dictionaryProperty.getId());
        if (behaviorProperty != null) result.add(behaviorProperty.getId());
        if (codePageProperty != null) result.add(codePageProperty.getId());
        if (localeProperty != null) result.add(localeProperty.getId());

        return result;
    }

    @NotNull
    public Set<String> getPropertyNames() {
        return propertyByName.keySet();
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T> T getValue(int identifier, @NotNull T dflt) {
        Property p = getProperty(identifier);
        if (p != null) {
            try {
                // The default's runtime class selects the wanted type, e.g. getString passes "" so
                // the value must be a String. A mismatch or missing value is logged and the
                // default is returned.
                return p.getValueAs((Class<T>)(dflt.getClass()));
            } catch (ClassCastException | NullPointerException e) {
                // if there is a bug, there's no way around
                Debug.error(e);
            }
        }
        return dflt;
    }

    private static int getIntFromProperty(@Nullable Property p) {
        if (p != null) {
            final Object val = p.getValue();
            // Any Number is narrowed with intValue, so a long is truncated; non-numeric or null
            // values give 0.
            if (val instanceof Number) return ((Number)val).intValue();
        }
        return 0;
    }

    @NotNull
    public String getString(int identifier) {
        return getValue(identifier, "");
    }

    public FileTime getFileTime(int identifier) {
        return getValue(identifier, FileTime.NULL);
    }

    public int getInt(int identifier) {
        Property p = getProperty(identifier);
        return getIntFromProperty(p);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T> T getValue(@NotNull String name, @NotNull T dflt) {
        // Works like the identifier overload, but looks up through propertyByName, so special
        // properties are not found here.
        Property p = getProperty(name);
        if (p != null) {
            try {
                return p.getValueAs((Class<T>)(dflt.getClass()));
            } catch (ClassCastException | NullPointerException e) {
                // if there is a bug, there's no way around
                Debug.error(e);
            }
        }
        return dflt;
    }

    @NotNull
    public String getString(@NotNull String name) {
        return getValue(name, "");
    }

    public FileTime getFileTime(@NotNull String name) {
        return getValue(name, FileTime.NULL);
    }

    public int getInt(@NotNull String name) {
        Property p = getProperty(name);
        return getIntFromProperty(p);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("PropertySet ").append("{\n");

        // Specials are included, and getProperty(int) resolves each identifier, special or not.
        for (int identifier : getPropertyIdentifiers(true)) {
            buf.append("    ").append(getProperty(identifier)).append("\n");
        }
        buf.append("}");
        return buf.toString();
    }

    private static final class IdentifierAndOffset {
        private final int identifier;
        private final int offset;

        /**
         * Reads one table entry: the identifier, then the offset, four bytes each.
         */
        public IdentifierAndOffset(@NotNull ByteBuffer buffer) {
            this.identifier = buffer.getInt();
            this.offset = buffer.getInt();
        }
    }


}
