/*
 * Matches nodes whose resolved line type name equals the target record's entry name, ignoring
 * case. Two stacks track the line type and the layer in effect along the current path. They are
 * seeded with the document's continuous line type and default layer. enter pushes the values
 * resolved for a node and exit pops them, so calls must come in pairs. A match never prunes.
 */
package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.LayerRecord;
import de.torrino.ac.database.LinetypeSource;

import java.util.Stack;

public class NameFilter<T extends LayoutFlag<T>> implements NodeFilter<T>
{
   private final String name;
   private final Stack<LayerRecord> nodeStack = new Stack<LayerRecord>();
   private final Stack<LinetypeSource> refStack = new Stack<LinetypeSource>();

   public NameFilter(LinetypeTableRecord target)
   {
      name = target.getEntryName();
      refStack.push(target.getDocument().getContinuousLinetype());
      nodeStack.push(target.getDocument().getDefaultLayer());
   }

   @Override
   public MatchResult evaluate(T node)
   {
      LinetypeSource transform = resolveName(node);

      if (transform.getName().equalsIgnoreCase(this.name))
      {
         return MatchResult.MatchContinue;
      }
      else
      {
         return MatchResult.FailContinue;
      }
   }

   private LayerRecord currentTarget(T node)
   {
      if (nodeStack.isEmpty())
      {
         // Reached only after unpaired exit calls have emptied the seeded stack.
         return node.getLayer();
      }
      else
      {
         return node.resolveLayer(nodeStack.peek());
      }
   }

   private LinetypeSource resolveName(T node)
   {
      return node.resolveLineWeight(refStack.peek(), nodeStack.peek());
   }

   @Override
   public void enter(T node)
   {
      // The line type is resolved before the layer is pushed, so it is resolved against the
      // parent's layer.
      refStack.push(resolveName(node));
      nodeStack.push(currentTarget(node));
   }

   @Override
   public void exit()
   {
      nodeStack.pop();
      refStack.pop();
   }
}
