/*
 * Overwrites the placeholder at the reserved index of the owner's object ids with the copied
 * target handle.
 */
package de.torrino.ac.database;

class ObjectIdReplacer
      implements ObjectCopier
{
   final int index;
   final FieldEntity owner;

   ObjectIdReplacer(FieldEntity owner, int idx)
   {
      this.owner = owner;
      this.index = idx;
   }

   @Override
   public void copyTo(Handle from, Handle to)
   {
      owner.objectIds.set(index, to);
   }
}
