package de.torrino.ac.database;

import unnamed.ObjectResolver;

/**
 * Sets the history object (group 350) of a 3DSOLID once its handle is read.
 */
class AwaitedObjectHandler implements ObjectResolver {
   final Solid3dEntity owner;

   AwaitedObjectHandler(final Solid3dEntity owner) {
      this.owner = owner;
   }

   /**
    * Stores the object behind the resolved handle on the owning solid as its acisData, looked up
    * as EntityBase.
    */
   @Override
   public void resolve(final Handle handle) {
      owner.acisData = handle.getObject(EntityBase.class);
   }
}
