package de.torrino.ac.database;

/**
 * Sets the history object (group 350) of a copied 3DSOLID to the copy of the source's object.
 */
class HandleRefCopier implements ObjectCopier {
   final Solid3dEntity owner;

   HandleRefCopier(final Solid3dEntity owner) {
      this.owner = owner;
   }

   @Override
   public void copyTo(final Handle oldHandle, final Handle newHandle) {
      // A copy that is not an EntityBase leaves acisData null.
      owner.acisData = newHandle.getObject(EntityBase.class);
   }
}
