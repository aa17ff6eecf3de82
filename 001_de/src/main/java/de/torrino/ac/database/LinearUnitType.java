package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * linear unit type
 */
public enum LinearUnitType
{
    Scientific(1),
    Decimal(2),
    Engineering(3),
    ArchitecturalStacked(4),
    FractionalStacked(5),
    Architectural(6),
    Fractional(7),
    WindowsDefault(8);

    /**
     * Maps each stored code to its constant, filled once in the static block. Codes must stay
     * unique, or a later constant replaces an earlier one in the map.
     */
    private static final Map<Short, LinearUnitType> VALUES_BY_CODE;

    static
    {
        VALUES_BY_CODE = new HashMap<Short, LinearUnitType>();
        for (LinearUnitType e : values())
        {
            VALUES_BY_CODE.put(e.getCode(), e);
        }
    }

    private final short code;

    LinearUnitType(int code)
    {
        this.code = (short) code;
    }

    /**
     * get the code
     *
     * @return the code
     */
    public short getCode()
    {
        return code;
    }

    /**
     * get a {@link LinearUnitType} from an numeric code
     *
     * @param code the code
     * @return the {@link LinearUnitType} or {@code null}
     */
    public static LinearUnitType fromCode(short code)
    {
        // The short is boxed to a Short key. Any code outside 1 to 8, including 0, gives null.
        return VALUES_BY_CODE.get(code);
    }

    /**
     * get a {@link LinearUnitType} from an numeric code
     *
     * @param code         the code
     * @param defaultValue the default if no matching {@link LinearUnitType} could be found
     * @return the {@link LinearUnitType} or {@code defaultValue}
     */
    public static LinearUnitType fromCodeOrDefault(short code, LinearUnitType defaultValue)
    {
        final LinearUnitType result = fromCode(code);
        // A null defaultValue makes this behave like fromCode.
        return result != null ? result : defaultValue;
    }

    /**
     * The default/fallback linear unit type
     */
    public static final LinearUnitType DEFAULT = Decimal;
}
