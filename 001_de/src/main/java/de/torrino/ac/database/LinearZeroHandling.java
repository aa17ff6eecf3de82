package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.EnumFlags;
import unnamed.EnumUtils;

/**
 * Linear unit zero handling
 */
public class LinearZeroHandling
{
    /**
     * The two low bits of the code select the zero suppression by ordinal, so the constant order
     * of ZeroSuppression must match the stored codes.
     */
    private final ZeroSuppression        zeroHandling;
    private final EnumFlags<ZeroHandlingFlags> precision;

    private LinearZeroHandling(int type)
    {
        this.zeroHandling = ZeroSuppression.values()[type & 0x03];
        this.precision = ZeroHandlingFlags.fromValue(type >>> 2);
    }

    short encode()
    {
        // Packs the zero suppression ordinal into bits 0 and 1 and shifts the precision bits up by
        // two.
        return (short) (zeroHandling.ordinal() | (precision.getBits().toInt() << 2));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        LinearZeroHandling that = (LinearZeroHandling) o;

        if (zeroHandling != that.zeroHandling)
        {
            return false;
        }
        if (!precision.equals(that.precision))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = zeroHandling.hashCode();
        result = 31 * result + precision.hashCode();
        return result;
    }

    public static final LinearZeroHandling ZERO = new LinearZeroHandling(0);

    /**
     * One shared instance per code 0 to 15 (zero suppression in the two low bits, the leading and
     * trailing zero flags above them), where the index equals the code. fromCode hands out these
     * instances and never creates new ones.
     */
    private static final LinearZeroHandling VALUES[] = new LinearZeroHandling[16];

    static
    {
        VALUES[0] = ZERO;
        for (int code = 1; code < VALUES.length; code++)
        {
            VALUES[code] = new LinearZeroHandling(code);
        }
    }

    /**
     * get a {@link LinearZeroHandling} from an numeric code
     *
     * @param code the code
     * @return the {@link LinearZeroHandling} or {@code null}
     */
    public static LinearZeroHandling fromCode(int code)
    {
        // Codes outside 0 to 15 give null, as documented above.
        return EnumUtils.getByOrdinal(VALUES, code);
    }

    /**
     * get a {@link LinearZeroHandling} from an numeric code
     *
     * @param code         the code
     * @param defaultValue the default if no matching {@link LinearZeroHandling} could be found
     * @return the {@link LinearZeroHandling} or {@code defaultValue}
     */
    public static LinearZeroHandling fromCodeOrDefault(int code, LinearZeroHandling defaultValue)
    {
        final LinearZeroHandling result = fromCode(code);
        if (result == null)
        {
            // An unknown code is logged rather than thrown, and the caller's default is returned.
            Debug.warn("Unknown LinearZeroHandling value %0!", code);
            return defaultValue;
        }
        return result;
    }
}
