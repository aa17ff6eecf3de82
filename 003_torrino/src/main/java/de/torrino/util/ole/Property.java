package de.torrino.util.ole;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

import java.util.Comparator;

/**
 * OLE Property.
 * 
*/
public interface Property {

    /**
     * Flag bits combined with a base value type.
     */
    public static final int VT_VECTOR = 0x1000;
    public static final int VT_ARRAY = 0x2000;

    public static final int IDENTIFIER_NORMAL_RANGE_START =    2;
    public static final int IDENTIFIER_DICTIONARY         =    0;
    public static final int IDENTIFIER_CODEPAGE           =    1;
    /**
     * As ints, 0x80000000 and 0x80000003 are negative, which ID_COMPARATOR relies on.
     */
    public static final int IDENTIFIER_LOCALE             = 0x80000000;
    public static final int IDENTIFIER_BEHAVIOR           = 0x80000003;

    /**
     * Non-negative ids come first in ascending order, then negative ids in ascending order. So 5
     * sorts before 0x80000000, which sorts before 0x80000003.
     */
    public static final Comparator<Integer> ID_COMPARATOR = (id1, id2) -> {

        if (id1 < 0) {
            if (id2 < 0) {
                return Integer.compare(id1,id2);
            } else {
                return  1;
            }
        } else {
            if (id2 < 0) {
                return  -1;
            } else {
                return Integer.compare(id1,id2);
            }
        }
    };

    /**
     * Gets the ID of the Property, as it is defined in the {@link SummaryInformation}
     * class.
     * 
     * @return The ID of the Property.
     */
    int getId();

    /**
     * Gets a human-readable description of the Property, if set.
     * 
     * @return The human-readable description of the Property, or {@code null} if
     * not set.
     */
    @Nullable
    String getName();

    /**
     * Gets the type of the property.
     * @return the type of the property.
     */
    @NotNull
    ValueType getType();

    /**
     * Gets the value of the Property.
     * 
     * @return The value of the Property, if set, {@code null} otherwise.
     * @see #getType()
     */
    @Nullable
    Object getValue();

    /**
     * Gets the value of the Property.
     * 
     * @return The value of the Property
     * @see #getType()
     */
    @NotNull Object getNonNullValue();


    /**
     * Gets the non-null value of the property as instance of the specified class.
     *
     * @param clazz the wanted class.
     * @param <T> the type of the wanted class.
     * @return the determined value
     * @throws ClassCastException if the value cannot be cast to an instance of the
     * specified class.
     * @throws NullPointerException if the Property does not have a value.
     */
    @NotNull <T> T getValueAs(@NotNull Class<T> clazz);

}
