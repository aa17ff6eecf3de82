/*
 * Appends each copy's target handle to the new hatch boundary's source entities; the original
 * handle is ignored.
 */
package de.torrino.ac.database;

class BoundaryEntityReplacer
      implements ObjectCopier
{
   final HatchBoundary boundary;

   BoundaryEntityReplacer(HatchBoundary boundary)
   {
      this.boundary = boundary;
   }

   @Override
   public void copyTo(Handle from, Handle to)
   {
      boundary.sourceEntities.add(to);
   }
}
