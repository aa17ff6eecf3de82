package de.torrino.ac.db.ds;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcFileObject;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;

/**
 * This DS value contains a string
 */
public class StringDsValue implements DsValue<String>
{
    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE_END = (short) 2;
    /**
     * The group code used to export this value to DXF
     */
    public static final short GROUP_CODE_CONT = (short) 3;

    /**
     * The value of this string
     */
    @NotNull
    private final String value;

    /**
     * Constructor this string value
     *
     * @param value the value
     */
    public StringDsValue(@NotNull String value)
    {
        this.value = value;
    }

    @NotNull
    @Override
    public DsValueType getValueType()
    {
        return DsValueType.String;
    }

    @NotNull
    @Override
    public String getData()
    {
        return value;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator w)
    {
        // nothing to do here
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException
    {
        // Both codes go to the shared extended string helper. 2 is the end code and 3 the
        // continuation code, so the text may span more than one group.
        AcFileObject.writeExtendedString(writer, GROUP_CODE_END, GROUP_CODE_CONT, value);
    }

    @Override
	@SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Requiring the exact class means a subclass never equals a plain string value, which
        // keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        StringDsValue that = (StringDsValue) o;

        if (!value.equals(that.value))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Matches equals, which compares only the string.
        return value.hashCode();
    }
}
