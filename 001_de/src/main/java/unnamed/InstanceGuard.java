/*
 * Combines InstanceFilter with another filter. Only nodes whose object is an AcadEntity reach the
 * child filter, and a child match always prunes descent below that entity. Non-instances fail
 * while descent continues. enter and exit are passed on to the child, so its path state keeps up
 * with the traversal.
 */
package unnamed;

/**
 * Filter wrapper that ensures instance filtering in addition to given filter.
 */
public class InstanceGuard<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final InstanceFilter<T> instanceFilter;
   private final NodeFilter<T> child;

   public InstanceGuard(EntityResolver<T> resolver, NodeFilter<T> child)
   {
      instanceFilter = new InstanceFilter<T>(resolver);
      this.child = child;
   }

   @Override
   public MatchResult evaluate(T node)
   {
      if (instanceFilter.isInstance(node))
      {
         MatchResult result = child.evaluate(node);

         switch (result)
         {
            case FailContinue:
            case FailPrune:
               return result;

            case MatchContinue:
               return MatchResult.MatchPrune;

            case MatchPrune:
               return result;
         }
      }

      return MatchResult.FailContinue;
   }

   @Override
   public void enter(T node)
   {
      child.enter(node);
   }

   @Override
   public void exit()
   {
      child.exit();
   }
}
