/*
 * Callback that ViewportTableRecord.onString gives to reader.awaitObject when a 346 handle is not
 * found yet. resolve stores the handle's object, fetched as Ucs, in visualStyleRefB.
 */
package de.torrino.ac.database;

class ViewportRefResolverB implements unnamed.ObjectResolver
{
   final ViewportTableRecord viewport;

   ViewportRefResolverB(ViewportTableRecord vp)
   {
      this.viewport = vp;
   }

   @Override
   public void resolve(Handle handle)
   {
      viewport.visualStyleRefB = handle.getObject(Ucs.class);
   }
}
