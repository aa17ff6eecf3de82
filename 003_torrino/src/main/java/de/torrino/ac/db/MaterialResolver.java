package de.torrino.ac.db;

/**
 * Small interface for custom determination of {@link AcMaterial}
 */
public interface MaterialResolver {
   /**
    * Gets the material for an entity.
    *
    * @param entityUser     the entity
    * @param materialHandle the material
    * @return material
    */
   AcMaterial getMaterial(final AcEntity<?> entityUser, final AcMaterial materialHandle);
}
