/*
 * Callback that ViewportTableRecord.onString gives to reader.awaitObject when a 345 handle is not
 * found yet. resolve stores the handle's object, fetched as Ucs, in visualStyleRefA.
 */
package de.torrino.ac.database;

class ViewportRefResolverA implements unnamed.ObjectResolver
{
   final ViewportTableRecord viewport;

   ViewportRefResolverA(ViewportTableRecord vp)
   {
      this.viewport = vp;
   }

   @Override
   public void resolve(Handle handle)
   {
      viewport.visualStyleRefA = handle.getObject(Ucs.class);
   }
}
