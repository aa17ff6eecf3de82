/*
 * Matches a node when its resolved database object is an AcadEntity and then prunes descent below
 * it; other nodes fail and descent continues. enter and exit keep no state.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;

/**
 * Predicate matching nodes that represent entity instances.
 */
public class InstanceFilter<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final EntityResolver<T> resolver;

   public InstanceFilter(EntityResolver<T> resolver)
   {
      this.resolver = resolver;
   }

   @Override
   public MatchResult evaluate(T node)
   {
      return isInstance(node) ? MatchResult.MatchPrune : MatchResult.FailContinue;
   }

   public boolean isInstance(T node)
   {
      return resolver.getEntity(node) instanceof AcadEntity;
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
