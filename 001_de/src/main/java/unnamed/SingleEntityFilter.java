/*
 * Matches only the node whose resolved object is the target instance, compared by identity, and
 * prunes descent below it; every other node fails and descent continues. enter and exit keep no
 * state.
 */
package unnamed;

import de.torrino.ac.database.DbObject;

/**
 * Filter that only accepts the argument entity.
 */
public class SingleEntityFilter<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final EntityResolver<T> resolver;
   private final DbObject<?> target;

   public SingleEntityFilter(EntityResolver<T> resolver, DbObject<?> target)
   {
      this.resolver = resolver;
      this.target = target;
   }

   @Override
   public MatchResult evaluate(T node)
   {
      return resolver.getEntity(node) == target
         ? MatchResult.MatchPrune
         : MatchResult.FailContinue;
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
