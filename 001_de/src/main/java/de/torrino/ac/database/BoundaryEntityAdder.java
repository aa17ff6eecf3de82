/*
 * Appends each handle that resolves later during reading to the owning hatch boundary's source
 * entity collection.
 */
package de.torrino.ac.database;

import unnamed.ObjectResolver;

class BoundaryEntityAdder
      implements ObjectResolver
{
   final HatchBoundary boundary;

   BoundaryEntityAdder(HatchBoundary boundary)
   {
      this.boundary = boundary;
   }

   @Override
   public void resolve(Handle h)
   {
      boundary.sourceEntities.add(h);
   }
}
