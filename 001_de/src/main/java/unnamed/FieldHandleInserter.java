/*
 * Copy callback that inserts the copied handle at a fixed index of the owner's field handle list;
 * add(index, copy) shifts the element already at that index one place to the right instead of
 * replacing it.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ObjectCopier;

class FieldHandleInserter implements ObjectCopier
{
   final int index;
   final LinkedTableData owner;

   FieldHandleInserter(LinkedTableData table, int idx)
   {
      owner = table; index = idx;
   }

   @Override public void copyTo(Handle origin, Handle copy)
   {
      owner.fieldHandles.add(index, copy);
   }
}
