/*
 * Appends each later-resolved handle to the owning field's object id list, in resolution order.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class ObjectIdAdder
      implements ObjectResolver
{
   final FieldEntity owner;

   ObjectIdAdder(FieldEntity owner)
   {
      this.owner = owner;
   }

   @Override
   public void resolve(Handle h)
   {
      owner.objectIds.add(h);
   }
}
