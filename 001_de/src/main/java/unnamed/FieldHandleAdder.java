/*
 * Callback given to awaitObject for group 360. Once the handle is resolved it is appended to the
 * owner's field handle list, and the list is created here if group 92 did not create it.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.util.debug.Debug;

import java.util.LinkedList;

class FieldHandleAdder implements ObjectResolver
{
   final LinkedTableData owner;
   FieldHandleAdder(LinkedTableData data)                             { owner = data; }
   @Override public void resolve(Handle hnd)
   {
      if (owner.fieldHandles == null)
      {
         Debug.d("Missing field handles init!");
         owner.fieldHandles = new LinkedList<>();
      }
      owner.fieldHandles.add(hnd);
   }
}
