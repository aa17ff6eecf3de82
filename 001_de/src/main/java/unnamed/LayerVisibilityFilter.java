/*
 * Matches nodes whose object is an AcadEntity by looking up the entity's type in a map copied at
 * construction; types missing from the map use defaultVisible. A match never prunes, so descent
 * continues either way, and nodes without an entity fail. enter and exit keep no state.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.EntityType;

import java.util.HashMap;
import java.util.Map;

public class LayerVisibilityFilter<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final Map<EntityType, Boolean> visibility;
   private final boolean defaultVisible;

   public LayerVisibilityFilter(Map<EntityType, Boolean> visibility, boolean defaultVisible)
   {
      this.visibility = new HashMap<EntityType, Boolean>(visibility);
      this.defaultVisible = defaultVisible;
   }

   @Override
   public MatchResult evaluate(T node)
   {
      Object object = node.getEntity();

      if (object != null && object instanceof AcadEntity)
      {
         AcadEntity entity = (AcadEntity)object;

         // A null entry is treated like a missing key and falls back to defaultVisible.
         Boolean result = visibility.get(entity.getEntityType());

         return (result == null ? defaultVisible : result)
            ? MatchResult.MatchContinue
            : MatchResult.FailContinue;
      }

      return MatchResult.FailContinue;
   }

   @Override
   public void enter(T node)
   {
   }

   @Override
   public void exit()
   {
   }
}
