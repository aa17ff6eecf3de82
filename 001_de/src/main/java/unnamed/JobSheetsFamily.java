/*
 * Lookup for JobSheets that maps a stored integer back to a standard JobSheets constant, for use
 * by PrintSettings.loadLookups.
 */
package unnamed;

import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.JobSheets;

class JobSheetsFamily extends JobSheets implements AttributeFamily
{
    public JobSheetsFamily()
    {
        super(Integer.MIN_VALUE);
    }

    @Override
    public String getClassName()
    {
        // Has the same "class <full name>" form that saveEnumSyntax stores under name + ".class".
        return JobSheets.class.toString();
    }

    @Override
    public Attribute getAttributeByValue(int value)
    {
        EnumSyntax[] syntaxes = getEnumValueTable();

        for (EnumSyntax syntax : syntaxes)
        {
            // The first match wins. No match returns null, which loadLookups treats as not found.
            if (syntax.getValue() == value)
            {
                return (Attribute)syntax;
            }
        }

        return null;
    }

    @Override
    public Object clone()
    {
        return this;
    }
}
