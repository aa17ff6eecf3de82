/*
 * Appends a resolved handle's object to the owner's child fields when it is a FieldEntity; other
 * object types are logged and skipped.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.ObjectResolver;

class ChildFieldAdder
      implements ObjectResolver
{
   final FieldEntity owner;

   ChildFieldAdder(FieldEntity owner)
   {
      this.owner = owner;
   }

   @Override
   public void resolve(Handle h)
   {
      FieldEntity child = h.getObject(FieldEntity.class);
      if (child == null) {
         Debug.d("Not a FIELD: %0", h.describe());
      } else {
         owner.childFields.add(child);
      }
   }
}
