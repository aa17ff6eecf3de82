/*
 * Called when a handle is resolved: it looks up the LinetypeTableRecord behind the handle and
 * stores it in the owner's lineTypeRef.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

class BinderCallback implements ObjectResolver
{
   final LeaderLine source;
   final EntityProperties owner;

   BinderCallback( EntityProperties owner, LeaderLine source )
   {
      this.owner = owner;
      this.source = source;
   }

   @Override
   public void resolve( Handle hNewLayer )
   {
      owner.lineTypeRef = hNewLayer.getObject( LinetypeTableRecord.class );
   }
}
