/*
 * String group type (type code 1, variable size) that reads text either from a stream, using the
 * document's code page, or from a DataReader with a caller-supplied format. Both paths go through
 * readString, so subclasses change decoding in one place. Writing hands the value's valueString to
 * onString.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;

/**
 * Represents the string value type.
 */

class StringType extends AbstractGroupType
{
    /**
     * For subclasses that need their own type code; size is 0 because strings have no fixed
     * length.
     */
    protected StringType(String name, byte typeCode)
    {
        super(name, typeCode, (short) 0);
    }

    public StringType(String name)
    {
        this(name, (byte) 1);
    }

    @Override
    public boolean readTo(final DxfStreamReader reader,
                          final short groupCode, ReadContext cxt, GroupHandler handler)
        throws AppException
    {
        // Streamed strings use the document's code page, whereas decode takes its text format
        // from the caller.
        final FontFormat format = FontFormatType.of(cxt.getDocument().getCodePage().getDecoder());

        // readString is the overridable step; EntityType replaces it, and that also changes this
        // streamed path.
        return handler.onString(groupCode, readString(reader, format), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // Uses valueString rather than a String cast, so non-string values such as ObjectValue
        // handles pass too; a null handle is sent as "0".
        return handler.onString(value.getGroupCode(), value.valueString(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode)
        throws AppException
    {
        return new StringGroupValue(groupCode, readString(data, format));
    }

    protected String readString(DataReader data, FontFormat format)
        throws AppException
    {
        // Decodes with the given format, unlike EntityType, which ignores it.
        return data.readText(format);
    }
}
