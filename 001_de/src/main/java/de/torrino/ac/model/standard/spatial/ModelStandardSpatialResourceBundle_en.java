package de.torrino.ac.model.standard.spatial;

/**
 * The english resource bundle for the standard spatial model.
 */
public class ModelStandardSpatialResourceBundle_en extends ModelStandardSpatialResourceBundle {

}
