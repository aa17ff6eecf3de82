package de.torrino.acis.entities.attr;

import de.torrino.acis.entities.AcisAttribute;

/**
 * A &quot;Pro-ENGINEER&quot; ACIS attribute.
 */
public abstract class AcisSgAttribute extends AcisAttribute {
    /**
     * The name for this ACIS entity class.
     */
    public static final String TAG_NAME = combineClass("sg", "attrib");

}
