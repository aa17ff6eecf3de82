package unnamed;

import javax.swing.ComboBoxModel;

/**
 * Passes only refresh and getOwner to the host; the other methods do nothing or return null.
 */
public class ComboSourceAdapter implements ComboSource
{
   private final ZoomHost owner;

   public ComboSourceAdapter(ZoomHost owner)
   {
      this.owner = owner;
   }

   @Override
   public void refresh()
   {
      owner.reset();
   }

   @Override
   public ComboBoxModel<? extends ClearEvent> getModel()
   {
      return null;
   }

   @Override
   public void setSelected(ClearEvent selected)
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
      return items;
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
   public ZoomHost getOwner()
   {
      return owner;
   }
}
