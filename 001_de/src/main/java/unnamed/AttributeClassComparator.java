/*
 * Orders print attributes by the fully qualified name of their class, ignoring case, so
 * PrintSettings.toString lists attributes in a stable order.
 */
package unnamed;

import java.util.Comparator;

import javax.print.attribute.Attribute;

/**
 * Vergleiche zwei Attribute.
 */
class AttributeClassComparator implements Comparator
{
    final PrintSettings printSettings;

    AttributeClassComparator(PrintSettings printSettings)
    {
        this.printSettings = printSettings;
    }

    public int compareByClassName(Attribute a1, Attribute a2)
    {
        return a1.getClass().getName().compareToIgnoreCase(a2.getClass().getName());
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Anything that is not an Attribute makes the cast throw ClassCastException.
        return compareByClassName((Attribute)o1, (Attribute)o2);
    }
}
