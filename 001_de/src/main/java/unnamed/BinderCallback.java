package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;

class BinderCallback implements ObjectResolver
{
   final DimensionStyleOverrides source;
   final EntityProperties owner;

   BinderCallback( EntityProperties owner, DimensionStyleOverrides source )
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
