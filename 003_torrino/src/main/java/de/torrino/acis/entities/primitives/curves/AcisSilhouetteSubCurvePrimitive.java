package de.torrino.acis.entities.primitives.curves;

/**
 * Common base class for silhouette sub-curves.
 *
 */
abstract public class AcisSilhouetteSubCurvePrimitive extends AcisSubCurvePrimitive {
}
