/*
 * Receiver passed to resolveCopyOf in ViewportTableRecord.copyFrom; receive writes the given Ucs
 * into that viewport's visualStyleRefA.
 */
package de.torrino.ac.database;

class ViewportRefSetterA implements ObjectReceiver<Ucs>
{
   final ViewportTableRecord viewport;

   ViewportRefSetterA(ViewportTableRecord vp)
   {
      this.viewport = vp;
   }

   @Override
   public void receive(Ucs ucs)
   {
      viewport.visualStyleRefA = ucs;
   }
}
