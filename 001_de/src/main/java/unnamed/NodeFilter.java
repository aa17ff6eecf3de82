package unnamed;

/**
 * A filter applied to the nodes of a tree while it is walked: each node is evaluated, and the
 * filter is told when the walk enters and leaves a node's children.
 *
 * @param <T> the node type
 */
public interface NodeFilter<T extends LayoutFlag<T>>
{
   /**
    * Evaluates a node.
    *
    * @param node the node
    * @return whether the node matches, and whether the walk continues below it
    */
   MatchResult evaluate(T node);

   /**
    * Called when the walk descends into the children of a node.
    *
    * @param node the node
    */
   void enter(T node);

   /**
    * Called when the walk leaves the children of the node last entered.
    */
   void exit();
}
