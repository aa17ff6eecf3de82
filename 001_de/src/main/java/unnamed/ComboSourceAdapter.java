/*
 * Minimal ItemManager bound to a DrawingView. reload resets the view and getView returns it. The
 * model and the selection are reported as null and the item list as EMPTY. Adds and listener
 * changes are ignored.
 */
package unnamed;

import javax.swing.ComboBoxModel;

public class ComboSourceAdapter implements ItemManager
{
   private final DrawingView owner;

   public ComboSourceAdapter(DrawingView owner)
   {
      this.owner = owner;
   }

   @Override
   public void reload()
   {
      owner.resetView();
   }

   @Override
   public ComboBoxModel<? extends ClearEvent> getModel()
   {
      return null;
   }

   @Override
   public void add(ClearEvent selected)
   {

   }

   @Override
   public ClearEvent getSelected()
   {
      return null;
   }

   @Override
   public ClearEvent[] getItems()
   {
      return EMPTY;
   }

   @Override
   public void addListener(ClearListener listener)
   {

   }

   @Override
   public void removeListener(ClearListener listener)
   {

   }

   @Override
   public DrawingView getView()
   {
      return owner;
   }
}
