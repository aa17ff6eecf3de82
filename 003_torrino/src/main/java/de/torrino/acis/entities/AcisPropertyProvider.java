package de.torrino.acis.entities;

import de.torrino.annotation.NotNull;

/**
 * Provides a list of properties. This list does not have to be constant over the lifetime of an object.
 *
 */
public interface AcisPropertyProvider {

    /**
     * Dumps a set of named properties of this object.
     * The set number should give a hint about how much detail is put into the properties.
     *
     * @param setNumber the number of the property set to dump is a hint for the implementation to
     *                  choose the amount of properties to deliver.
     * @return a list of named properties
     */
    @NotNull NamedPropertyList dumpProperties(int setNumber);
}
