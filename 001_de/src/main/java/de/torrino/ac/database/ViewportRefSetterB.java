package de.torrino.ac.database;

/**
 * Callback that stores the copied second reference back into its viewport.
 */
class ViewportRefSetterB implements Callback<Ucs>
{
   final Viewport2 viewport;

   ViewportRefSetterB(Viewport2 vp)
   {
      this.viewport = vp;
   }

   @Override
   public void accept(Ucs ucs)
   {
      viewport.visualStyleRefB = ucs;
   }
}
