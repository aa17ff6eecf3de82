/*
 * Transfer handler attached during FieldEntity copying. On transfer it drops every null left in
 * the owner's child field and object id lists, scanning backwards so that removals do not shift
 * indices still to be checked.
 */
package de.torrino.ac.database;

class FieldCleanup
      implements EntityTransferHandler
{
   final FieldEntity owner;

   FieldCleanup(FieldEntity owner)
   {
      this.owner = owner;
   }

   @Override
   public void transfer(Handle oldHandle,
                        Handle newHandle,
                        CopyContext ctx)
   {
      for (int i = owner.childFields.size() - 1; i >= 0; i--) {
         if (owner.childFields.get(i) == null) {
            owner.childFields.remove(i);
         }
      }
      for (int i = owner.objectIds.size() - 1; i >= 0; i--) {
         if (owner.objectIds.get(i) == null) {
            owner.objectIds.remove(i);
         }
      }
   }
}
