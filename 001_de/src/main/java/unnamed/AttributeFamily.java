/*
 * Attribute that names its class and maps stored integers back to attributes.
 */
package unnamed;

import javax.print.attribute.Attribute;

/**
 * Unterfamilienobjekt
 */
interface AttributeFamily extends Attribute
{
    public String getClassName();

    public Attribute getAttributeByValue(int value);
}
