/*
 * Receiver passed to resolveCopyOf in ViewportTableRecord.copyFrom; receive writes the given Ucs
 * into that viewport's visualStyleRefB.
 */
package de.torrino.ac.database;

class ViewportRefSetterB implements ObjectReceiver<Ucs>
{
   final ViewportTableRecord viewport;

   ViewportRefSetterB(ViewportTableRecord vp)
   {
      this.viewport = vp;
   }

   @Override
   public void receive(Ucs ucs)
   {
      viewport.visualStyleRefB = ucs;
   }
}
