/*
 * Keyword/entity string type (type code 2) that reads its text with data.readString() and ignores
 * the passed text format.
 */
package unnamed;

import de.torrino.autocad.AppException;
import de.torrino.ac.fonts.FontFormat;

/**
 * Represents the entity/keyword value type.
 */

class EntityType extends StringType
{
    public EntityType(String name)
    {
        super(name, (byte) 2);
    }

    @Override
    protected String readString(DataReader data, FontFormat format)
        throws AppException
    {
        // This override also serves readTo inherited from StringType, so streamed keywords ignore
        // the document's code page too.
        return data.readString();
    }

    @Override
    public GroupValue decode(DataReader data, FontFormat format, short groupCode) throws AppException
    {
        return new StringGroupValue(groupCode, readString(data, format));
    }
}
