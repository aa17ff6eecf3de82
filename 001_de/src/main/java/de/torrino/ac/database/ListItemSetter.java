/*
 * Receives the copy of a child field and stores it in the owner's childFields at the index
 * reserved when copying started.
 */
package de.torrino.ac.database;

class ListItemSetter
      implements ObjectReceiver<FieldEntity>
{
   final int index;

   final FieldEntity owner;

   ListItemSetter(FieldEntity owner, int index)
   {
      this.owner = owner;
      this.index = index;
   }

   @Override
   public void receive(FieldEntity value)
   {
      owner.childFields.set(index, value);
   }
}
