/*
 * Matches nodes whose effective layer, resolved through the layers of enclosing nodes, is the
 * target layer. A layer-zero target selects a simple mode that matches any layer reporting
 * isZeroLayer. Any other target is first followed through XRef-dependent entries and then compared
 * by identity. enter pushes each node's resolved layer and exit pops it, and a match never prunes.
 */
package unnamed;

import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.TableFlags;
import de.torrino.util.debug.Debug;

import java.util.Stack;

public class PathStackFilter<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final boolean simple;
   private final LayerRecord target;
   private final LayerRecord root;
   private final Stack<LayerRecord> stack = new Stack<LayerRecord>();

   public PathStackFilter(LayerRecord target)
   {
      if (target.isZeroLayer())
      {
         simple = true;
      }
      else
      {
         simple = false;

         try
         {
            // follow XRef dependencies
            while (target.getFlags().contains(TableFlags.XRefDependent))
            {
               // Each step moves to the first entry. If getAt throws IndexOutOfBoundsException,
               // the loop stops and the last layer reached stays the target.
               target = Collections2.getAt(target.getEntries(), 0);
            }
         }
         catch (IndexOutOfBoundsException x)
         {
            Debug.d(x);
         }
      }

      this.target = target;
      this.root = target.getDocument().getDefaultLayer();
   }

   @Override
   public MatchResult evaluate(T node)
   {
      LayerRecord layer = resolveTarget(node);

      if (simple)
      {
         return layer.isZeroLayer()
            ? MatchResult.MatchContinue
            : MatchResult.FailContinue;
      }
      else
      {
         return target == layer
            ? MatchResult.MatchContinue
            : MatchResult.FailContinue;
      }
   }

   private LayerRecord resolveTarget(T node)
   {
      if (stack.isEmpty())
      {
         LayerRecord layer = node.getLayer();
         // At the top of the path, a node without its own layer falls back to the document's
         // default layer.
         return layer != null ? layer : root;
      }
      else
      {
         return node.resolveLayer(stack.peek());
      }
   }

   @Override
   public void enter(T node)
   {
      stack.push(resolveTarget(node));
   }

   @Override
   public void exit()
   {
      stack.pop();
   }
}
