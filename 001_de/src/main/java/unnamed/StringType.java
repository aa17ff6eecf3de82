package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.fonts.FontFormat;
import de.torrino.ac.fonts.FontFormatType;

/**
 * Represents the string value type.
 */

class StringType extends AbstractGroupType
{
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
        // Streamed strings use the document's default text style, whereas decode takes its style
        // from the caller.
        final FontFormat format = FontFormatType.of(cxt.getDocument().getUnits().getDecoder());

        return handler.onString(groupCode, readString(reader, format), cxt);
    }

    @Override
    public boolean writeTo(GroupValue value, ReadContext cxt, GroupHandler handler)
    {
        // valueString throws for null values; ObjectValue overrides it to give "0".
        return handler.onString(value.getGroupCode(), value.valueString(), cxt);
    }

    @Override
    public GroupValue decode(DataReader data, TextStyle textStyle, short groupCode)
        throws AppException
    {
        return new StringValue2(groupCode, readString(data, textStyle.getFontFormat()));
    }

    /**
     * Subclasses override this to change how text is decoded.
     */
    protected String readString(DataReader data, FontFormat format)
        throws AppException
    {
        return data.readText(format);
    }
}
