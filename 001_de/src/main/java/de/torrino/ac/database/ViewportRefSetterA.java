package de.torrino.ac.database;

/**
 * Callback that stores the copied first reference back into its viewport.
 */
class ViewportRefSetterA implements Callback<Ucs>
{
   final Viewport2 viewport;

   ViewportRefSetterA(Viewport2 vp)
   {
      this.viewport = vp;
   }

   @Override
   public void accept(Ucs ucs)
   {
      viewport.visualStyleRefA = ucs;
   }
}
