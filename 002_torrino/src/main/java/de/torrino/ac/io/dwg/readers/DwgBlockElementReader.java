/*
 * Base reader shared by block grips, actions and parameters. After the expression fields it reads
 * the element name, a major and a minor version number and an integer kept as group1071, in that
 * stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockElement;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Base class for the far too many block element readers.
 *
 * @param <T> the type of block element
 */
abstract class DwgBlockElementReader<T extends AcBlockElement<T>> extends DwgEvalExprReader<T>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull T o) throws IOException
    {
        // The evaluation expression fields are stored before the element fields, so super runs
        // first.
        super.readObjectData(reader, ori, o);

        // The element name is a variable text string and is the first element-specific field.
        final String elementName = reader.readVariableText();
        o.setElementName(elementName);

        // The major version is read before the minor one; both are BitLong values.
        final int versionMajor = reader.readBitLong();
        o.setBlockElementVersionMajor(versionMajor);
        final int versionMinor = reader.readBitLong();
        o.setBlockElementVersionMinor(versionMinor);

        final int group1071 = reader.readBitLong();
        o.setGroup1071(group1071);
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockElement";
    }
}
