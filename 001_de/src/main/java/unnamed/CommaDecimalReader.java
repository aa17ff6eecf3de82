/*
 * Reads type-4 text values written with a comma decimal separator, turning each comma into a point
 * before parsing, so 1,5 gives 1.5; other value types behave as in TextValueReader.
 */
package unnamed;

import de.torrino.autocad.AppException;

/**
 * Text value reader which accepts a comma as decimal separator.
 */
class CommaDecimalReader extends TextValueReader
{
    final DxfStreamReader parent;

    CommaDecimalReader(DxfStreamReader reader)
    {
        super(reader);
        this.parent = reader;
    }

    @Override
    double readDouble() throws AppException
    {
        if (GroupValue.typeOf(groupCode).getTypeCode() == 4)
        {
            String text = toAsciiString().trim().replace(',', '.');
            return parseDouble(text);
        }
        else
        {
            throw DxfStreamReader.createReadError(parent.lineCount);
        }
    }

}
