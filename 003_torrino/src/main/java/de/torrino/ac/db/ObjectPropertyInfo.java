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
 * Provides a pair of <code>AcObject</code> property name and value.
 *
 */
public class ObjectPropertyInfo implements PropertyInfo {

    /** The name of the property. */
    @NotNull
    private final String propertyName;

    /** The current value of the property. */
    private final Object propertyValue;

    /** The group codes the property belongs to. */
    private short[] propertyGroups;

    /** The linked property info provider. */
    private final PropertyInfoProvider linkedProvider;

    /**
     * Provides a pair of <code>AcObject</code> property name and value,
     * as well as an optional property provider.
     *
     * @param name     The name of the property.
     * @param value    The current value of the property.
     * @param groups   The property group(s).
     * @param linked   The linked property info provider.
     */
    ObjectPropertyInfo(@NotNull String name, @Nullable Object value, @Nullable short[] groups,
                              @Nullable PropertyInfoProvider linked) {
        // The groups array is stored as given, not copied, so a caller that later changes it also
        // changes what getGroups returns.
        propertyName = name;
        propertyValue = value;
        propertyGroups = groups;
        linkedProvider = linked;
    }

    /**
     * Provides a pair of <code>AcObject</code> property name and value.
     *
     * @param name     The name of the property.
     * @param value    The current value of the property.
     * @param groups   The property group(s).
     */
    ObjectPropertyInfo(@NotNull String name, @Nullable Object value, @Nullable short[] groups) {
        // Without a linked provider, getLinked returns null.
        this(name, value, groups, null);
    }

    /**
     * The name is looked up by the i18n key, and the info has no group codes, so getGroupsString
     * returns an empty string.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object value) {
        return new ObjectPropertyInfo(I18n.getString(key), value, null);
    }

    /**
     * A boolean is turned into the localized "valTrue" or "valFalse" text, so the stored value is
     * a String, not a Boolean.
     */
    public static ObjectPropertyInfo get(@NotNull String key, boolean value) {
        return get(key, value ? I18n.getString("valTrue") : I18n.getString("valFalse"));
    }

    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object value, @Nullable PropertyInfoProvider linked) {
        return new ObjectPropertyInfo(I18n.getString(key), value, null, linked);
    }

    /**
     * An empty varargs call gives a zero-length groups array, not null, so toString then prints
     * "[]" after the name.
     */
    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object value, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.getString(key), value, intArrayToShortArray(groups));
    }

    /**
     * Creates an ObjectPropertyInfo with a linked PropertyInfoProvider.
     *
     * @param key    The key to get the name of the property from.
     * @param value  The current value of the property.
     * @param linked The linked PropertyInfoProvider.
     * @param groups The group codes the property belongs to.
     * @return A new ObjectPropertyInfo with the given name, value and group(s).
     */
    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key,
                                               @Nullable Object value,
                                               @Nullable PropertyInfoProvider linked,
                                               @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.getString(key), value, intArrayToShortArray(groups), linked);
    }

    /**
     * Each int is narrowed to short, and values outside -32768..32767 wrap around; for example
     * 40000 becomes -25536.
     */
    @NotNull
    private static short[] intArrayToShortArray(@NotNull int[] intArray) {
        short[] shortArray = new short[intArray.length];
        for (int k = 0; k < intArray.length; k++) {
            shortArray[k] = (short) intArray[k];
        }
        return shortArray;
    }

    /**
     * The handle itself is the value, and the object it resolves to becomes the linked provider,
     * so the referenced object can be browsed. A null handle gives a null value and no link.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable AcHandle handle, int group) {
        return get(key, handle, (handle == null ? null : handle.getObject()), group);
    }

    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable Object value, @Nullable PropertyInfoProvider linked, int group) {
        // This is the only get overload with a linked provider and a single group; it wraps the
        // group into a one-element array directly.
        return new ObjectPropertyInfo(I18n.getString(key), value, new short[] {(short) group}, linked);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, boolean value, int group) {
        // The single group is packed into an array so that the varargs overload does the short
        // conversion.
        return get(key, value ? I18n.getString("valTrue") : I18n.getString("valFalse"), new int[] { group });
    }


    /** Creates an <code>ObjectPropertyInfo</code> for a 3D point.
     *
     * @param key   The key to get the name of the property from.
     * @param point The current value of the property.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable IPoint3D point, int groups) {
        // A 3D point spans three group codes spaced by 10, one per coordinate; for group 10 these
        // are 10, 20 and 30.
        return new ObjectPropertyInfo(I18n.getString(key), point, new short[] { (short) groups, (short) (groups + 10), (short) (groups + 20) });
    }

    /** Creates an <code>ObjectPropertyInfo</code> for a 3D vector.
     *
     * @param key   The key to get the name of the property from.
     * @param vector The current value of the property.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable IVector3D vector, int groups) {
        return new ObjectPropertyInfo(I18n.getString(key), vector, new short[] { (short) groups, (short) (groups + 10), (short) (groups + 20) });
    }

    /** Creates an <code>ObjectPropertyInfo</code> for a 2D point.
     *
     * @param key   The key to get the name of the property from.
     * @param point The current value of the property.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable IPoint2D point, int groups) {
        // A 2D point uses two codes, the given one and that plus 10; for example 10 and 20.
        return new ObjectPropertyInfo(I18n.getString(key), point, new short[] { (short) groups, (short) (groups + 10) });
    }

    /** Creates an <code>ObjectPropertyInfo</code> for a 2D vector.
     *
     * @param key    The key to get the name of the property from.
     * @param vector The current value of the property.
     * @param groups The group code of the first coordinate, the second one uses <code>groups + 10</code>.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @Nullable Vector2D vector, int groups) {
        // This overload takes the concrete Vector2D, while its formatted counterpart takes
        // IVector2D, so an IVector2D passed here binds elsewhere.
        return new ObjectPropertyInfo(I18n.getString(key), vector, new short[] { (short) groups, (short) (groups + 10) });
    }

    /**
     * The name is built by formatting the i18n key with the arguments, and the boolean becomes the
     * localized true or false text with no group codes.
     */
    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments, boolean value) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), value ? I18n.getString("valTrue") : I18n.getString("valFalse"), null);
    }

    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments, @Nullable Object value, @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), value, intArrayToShortArray(groups));
    }

    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments, @Nullable AcHandle handle, @NotNull int... groups) {
        return get(key, formatArguments, handle, (handle == null ? null : handle.getObject()), groups);
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments,
                                         @Nullable Object value,
                                         @Nullable PropertyInfoProvider linked,
                                         @NotNull int... groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), value, intArrayToShortArray(groups), linked);
    }

    @NotNull public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments, @Nullable AcHandle handle, int group) {
        // The single group is wrapped in an array so that the handle overload with a linked
        // provider can be reused.
        return get(key, formatArguments, handle, (handle == null ? null : handle.getObject()), new int[] { group });
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments,
                                         @Nullable IPoint3D point, int groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), point, new short[] { (short) groups, (short) (groups + 10), (short) (groups + 20) });
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments,
                                         @Nullable IVector3D point, int groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), point, new short[] { (short) groups, (short) (groups + 10), (short) (groups + 20) });
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments,
                                         @Nullable IPoint2D point, int groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), point, new short[] { (short) groups, (short) (groups + 10) });
    }

    @NotNull
    public static ObjectPropertyInfo get(@NotNull String key, @NotNull Object[] formatArguments,
                                         @Nullable IVector2D vector, int groups) {
        return new ObjectPropertyInfo(I18n.format(key, formatArguments), vector, new short[] { (short) groups, (short) (groups + 10) });
    }
                                
    /** Creates an <code>ObjectPropertyInfo</code> where the name is not derived from a
     * i18n string, but given directly (for example, a handle number).
     *
     * @param key   The name of the property.
     * @param value The current (integral) value of the property.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo getDirect(@NotNull String key, int value) {
        // The key is used as the name as it stands, without any i18n lookup, and the int is
        // autoboxed to an Integer value.
        return new ObjectPropertyInfo(key, value, null);
    }

    /** Creates an <code>ObjectPropertyInfo</code> where the name is not derived from a
     * i18n string, but given directly (for example, a handle number).
     *
     * @param key   The name of the property.
     * @param value The current value of the property.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object value) {
        return new ObjectPropertyInfo(key, value, null);
    }

   /**
     * Creates an ObjectPropertyInfo where the name is not derived from a
     * i18n string, but given directly, with a linked PropertyInfoProvider.
     *
     * @param key    The name of the property.
     * @param value  The current value of the property.
     * @param linked The linked PropertyInfoProvider.
     * @return A new ObjectPropertyInfo with the given name and value.
     */
    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object value, @Nullable PropertyInfoProvider linked) {
        return new ObjectPropertyInfo(key, value, null, linked);
    }

    /**
     * Creates an ObjectPropertyInfo where the name is given directly, with group codes.
     *
     * @param key    The name of the property.
     * @param value  The current value of the property.
     * @param groups The group codes the property belongs to.
     * @return A new ObjectPropertyInfo with the given name, value and group(s).
     */
    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object value, @NotNull int... groups) {
        return new ObjectPropertyInfo(key, value, intArrayToShortArray(groups), null);
    }

    /**
     * Creates an ObjectPropertyInfo where the name is given directly, with a linked
     * PropertyInfoProvider and group codes.
     *
     * @param key    The name of the property.
     * @param value  The current value of the property.
     * @param linked The linked PropertyInfoProvider.
     * @param groups The group codes the property belongs to.
     * @return A new ObjectPropertyInfo with the given name, value and group(s).
     */
    @NotNull
    public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable Object value, @Nullable PropertyInfoProvider linked, @NotNull int... groups) {
        return new ObjectPropertyInfo(key, value, intArrayToShortArray(groups), linked);
    }

    /** Creates an <code>ObjectPropertyInfo</code> which uses the linked provider as its value.
     *
     * @param key   The name of the property.
     * @param linked The linked PropertyInfoProvider.
     * @return A new <code>ObjectPropertyInfo</code> with the given value.
     */
    @NotNull public static ObjectPropertyInfo getDirect(@NotNull String key, @Nullable PropertyInfoProvider linked) {
        // The provider serves both as the displayed value and as the link to follow.
        return new ObjectPropertyInfo(key, linked, null, linked);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull public String getName() {
        return propertyName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public Object getValue() {
        return propertyValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public short[] getGroups() {
        return propertyGroups;
    }

    /*package*/
    void setGroup(int group) {
        // Any earlier groups, including multi-coordinate ones, are replaced by this single code.
        propertyGroups = new short[] { (short) group };
    }

    @NotNull
    public String getGroupsString() {
        // Codes are joined by commas with no spaces, for example "10,20,30". No groups gives an
        // empty string.
        if (propertyGroups != null) {
            StringBuilder result = new StringBuilder();
            for (int k = 0; k < propertyGroups.length; k++) {
                if (k > 0) {
                    result.append(',');
                }
                result.append(propertyGroups[k]);
            }
            return result.toString();
        } else {
            return "";
        }
    }

    @Override
    @Nullable
    public PropertyInfoProvider getLinked() {
        return linkedProvider;
    }


    /**
     * {@inheritDoc}
     */
    public String toString() {
        // The format is name[groups]=value, for example "Center[10,20,30]=..."; the brackets are
        // left out when there are no groups.
        StringBuilder result = new StringBuilder(getName());
        if (propertyGroups != null) {
            result.append('[');
            for (int k = 0; k < propertyGroups.length; k++) {
                if (k > 0) {
                    result.append(',');
                }
                result.append(propertyGroups[k]);
            }
            result.append(']');
        }
        result.append('=').append(propertyValue);
        return result.toString();
    }
}
