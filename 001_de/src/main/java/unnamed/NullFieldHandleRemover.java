/*
 * Removes every null entry from the owner's field handle list, which drops the placeholders that
 * the copy constructor left beside the inserted copies. ListIterator.remove works in place for
 * both the ArrayList and the LinkedList form.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.EntityTransferHandler;
import de.torrino.ac.database.Handle;

import java.util.ListIterator;

class NullFieldHandleRemover implements EntityTransferHandler
{
   final LinkedTableData owner;

   NullFieldHandleRemover(LinkedTableData data)                               { owner = data; }
   @Override public void transfer(Handle sourceOwnerHandle,
                                  Handle copiedOwnerHandle,
                                  CopyContext cc)
   {
      ListIterator<Handle> iter = owner.fieldHandles.listIterator();
      while (iter.hasNext())
      {
         if (iter.next() == null)
         {
            iter.remove();
         }
      }
   }
}
