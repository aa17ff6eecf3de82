/*
 * Holds one named property value as a PropertyInfo, with optional group numbers and an optional
 * linked provider. The static get factories build the name through I18n, by key lookup or by
 * formatting with arguments, and turn booleans into localized true/false strings. The getDirect
 * factories use the key unchanged as the name. Point and vector factories expand one group into
 * two or three group numbers spaced by 10. Only setGroup changes an instance after construction.
 */
package de.torrino.ac.db;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Vector2D;

/**
 * Micro-implementation of {@link PropertyInfo}.
 */
public class ObjectPropertyInfo implements PropertyInfo {
    /**
     * Display name, either resolved through I18n or taken verbatim by getDirect.
     */
    @NotNull
    private final String propertyName;
    private final Object propertyValue;
    /**
     * Null means the property has no groups. The field is not final because setGroup replaces it.
     * getGroups hands out this array itself, so callers share it.
     */
    private short[] propertyGroups;
    /**
     * May be null; it is returned unchanged by getLinked.
     */
    private final PropertyInfoProvider linkedProvider;

    ObjectPropertyInfo(@NotNull String propName, @Nullable Object propValue, @Nullable short[] propGroups,
        @Nullable PropertyInfoProvider prov) {
        propertyName = propName;
        propertyValue = propValue;
        propertyGroups = propGroups;
        linkedProvider = prov;
    }

    /**
     * Convenience form for properties without a linked provider.
     */
    ObjectPropertyInfo(@NotNull String propName, @Nullable Object propValue, @Nullable short[] propGroups) {
        this(propName, propValue, propGroups, null);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object propValue) {
        return new ObjectPropertyInfo(I18n.getString(key), propValue, null);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, boolean propValue) {
        // The boolean is stored as a localized string ("valTrue"/"valFalse" key), not as a
        // Boolean.
        return get(key, propValue ? I18n.getString("valTrue") : I18n.getString("valFalse"));
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object propValue, @Nullable PropertyInfoProvider prov) {
        return new ObjectPropertyInfo(I18n.getString(key), propValue, null, prov);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object propValue, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.getString(key), propValue, intArrayToShortArray(groups));
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object propValue, @Nullable PropertyInfoProvider prov, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.getString(key), propValue, intArrayToShortArray(groups), prov);
    }

    /**
     * Each int is narrowed to short, which keeps only the low 16 bits, so 70000 becomes 4464. An
     * empty input gives an empty array, not null, so toString later prints "[]".
     */
    @NotNull
    private static short[] intArrayToShortArray(@NotNull int[] groups) {
        short[] gr = new short[groups.length];
        for (int i = 0; i < groups.length; i++) {
            gr[i] = (short) groups[i];
        }
        return gr;
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable AcHandle object, int group) {
        // The handle itself becomes the value and its getObject result becomes the linked
        // provider. A null handle gives a null value and no provider rather than throwing.
        return get(key, object, object == null ? null : object.getObject(), group);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object propValue, @Nullable PropertyInfoProvider prov, int group) {
        // Stores exactly one group, narrowed to short.
        return new ObjectPropertyInfo(I18n.getString(key), propValue, new short[]{(short)group}, prov);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, boolean propValue, int group) {
        // The single group is wrapped in an int array so the call resolves to the varargs
        // overload.
        return get(key, (propValue ? I18n.getString("valTrue") : I18n.getString("valFalse")), new int[]{group});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable IPoint3D point3D, int group) {
        // A 3D point gets three groups spaced by 10: group 3 yields 3, 13 and 23.
        return new ObjectPropertyInfo(I18n.getString(key), point3D, new short[]{(short)group, (short)(group + 10), (short)(group + 20)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable IVector3D vector3D, int group) {
        return new ObjectPropertyInfo(I18n.getString(key), vector3D, new short[]{(short)group, (short)(group + 10), (short)(group + 20)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable IPoint2D point2D, int group) {
        // A 2D value gets two groups, so group 3 yields 3 and 13.
        return new ObjectPropertyInfo(I18n.getString(key), point2D, new short[]{(short)group, (short)(group + 10)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Vector2D vector2D, int group) {
        return new ObjectPropertyInfo(I18n.getString(key), vector2D, new short[]{(short)group, (short)(group + 10)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, boolean propValue) {
        // The name comes from I18n.format, which fills args into the localized pattern. The
        // boolean becomes a localized string as in the key-only form.
        return new ObjectPropertyInfo(I18n.format(key, args), propValue ? I18n.getString("valTrue") : I18n.getString("valFalse"), null);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable Object propValue, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.format(key, args), propValue, intArrayToShortArray(groups));
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable AcHandle object, @NotNull int... groups) {
        // Same handle split as the single-group form, with the value being the handle and the
        // provider being its getObject result, but taking any number of groups.
        return get(key, args, object, object == null ? null : object.getObject(), groups);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable Object propValue, @Nullable PropertyInfoProvider prov, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.format(key, args), propValue, intArrayToShortArray(groups), prov);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable AcHandle object, int group) {
        // The single group is wrapped so the varargs overload with the provider does the work.
        return get(key, args, object, object == null ? null : object.getObject(), new int[]{group} );
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable IPoint3D point3D, int group) {
        return new ObjectPropertyInfo(I18n.format(key, args), point3D, new short[]{(short)group, (short)(group + 10), (short)(group + 20)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable IVector3D vector3D, int group) {
        return new ObjectPropertyInfo(I18n.format(key, args), vector3D, new short[]{(short)group, (short)(group + 10), (short)(group + 20)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable IPoint2D point2D, int group) {
        return new ObjectPropertyInfo(I18n.format(key, args), point2D, new short[]{(short)group, (short)(group + 10)});
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] args, @Nullable IVector2D vector2D, int group) {
        return new ObjectPropertyInfo(I18n.format(key, args), vector2D, new short[]{(short)group, (short)(group + 10)});
    }

    /**
     * The key is used as the name without I18n lookup, and the int is autoboxed to Integer.
     */
    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, int propValue) {
        return new ObjectPropertyInfo(key, propValue, null);
    }

    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object propValue) {
        return new ObjectPropertyInfo(key, propValue, null);
    }

    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object propValue, int... groups) {
        return new ObjectPropertyInfo(key, propValue, intArrayToShortArray(groups), null);
    }

    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object propValue, @Nullable PropertyInfoProvider prov) {
        return new ObjectPropertyInfo(key, propValue, null, prov);
    }

    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object propValue, @Nullable PropertyInfoProvider prov, int... groups) {
        return new ObjectPropertyInfo(key, propValue, intArrayToShortArray(groups), prov);
    }

    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable PropertyInfoProvider prov) {
        // The provider serves both as the value and as the link.
        return new ObjectPropertyInfo(key, prov, null, prov);
    }

    @Override
    @NotNull
    public String getName() {
        return propertyName;
    }

    @Override
    @Nullable
    public Object getValue() {
        return propertyValue;
    }

    @Override
    @Nullable
    public short[] getGroups() {
        return propertyGroups;
    }

    /**
     * Discards any earlier groups, including the 2 or 3 from point and vector factories, leaving a
     * single narrowed group. It is visible only within this package.
     */
    void setGroup(int group) {
        this.propertyGroups = new short[]{(short) group};
    }

    @Override
    @NotNull
    public String getGroupsString() {
        // Null groups yield the empty string, while {3, 13, 23} yields "3,13,23" with no spaces or
        // brackets.
        String groupString = "";
        if (propertyGroups != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < propertyGroups.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(propertyGroups[i]);
            }
            groupString = sb.toString();
        }
        return groupString;
    }

    @Override
    @Nullable
    public PropertyInfoProvider getLinked() {
        return linkedProvider;
    }

    /** Convert this into a string. Includes group attributes. */
    @Override
    public String toString() {
        // Builds name[g1,g2,...]=value, so a name "Length" with groups {5} and value 12.0 prints
        // "Length[5]=12.0". Without groups the brackets are omitted, and a null value prints as
        // "null".
        StringBuilder result = new StringBuilder(getName());

        if(propertyGroups != null) { // groups present ?
            short group;

            result.append('[');

            for(int i = 0; i < propertyGroups.length; i++) {
                if(i > 0) {
                    result.append(',');
                }
                group = propertyGroups[i];

                result.append(group);
            }

            result.append(']');
        }

        result.append('=').append(propertyValue);
        return result.toString();
    }
}
