/*
 * Base for nodes of a tree in which each node may carry a LayoutFlag handle. The collection
 * constructor copies the children and sets their parent, and the no-argument form makes a leaf
 * with no child list. Colour, layer reference and document are resolved recursively from the root
 * down. Each node applies its handle to its parent's result, or passes the result on unchanged
 * when it has no handle. getGeometry resolves a node's handle against the handles of its
 * ancestors, and collectLeaves gathers every node without children.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.LayerRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Node in a geometry tree.
 */
public abstract class TreeNode2
{
   private TreeNode2 parent;
   private List<TreeNode2> children;

   protected TreeNode2(Collection<? extends TreeNode2> children)
   {
      this.children = new ArrayList<TreeNode2>(children);

      for (TreeNode2 child : children)
      {
         // Parents are set only here, and this class never changes the child list afterwards.
         child.parent = this;
      }
   }

   /**
    * Create leaf node.
    */
   protected TreeNode2()
   {
   }

   public TreeNode2 getParent()
   {
      return parent;
   }

   public List<TreeNode2> getChildren()
   {
      // Leaves built with the no-argument constructor have a null list and report an empty one.
      return children != null
         ? Collections.unmodifiableList(children)
         : Collections.<TreeNode2>emptyList();
   }

   public abstract LayoutFlag<?> getHandle();

   public TreeNode2[] getPath()
   {
      List<TreeNode2> path = new LinkedList<TreeNode2>();

      path.add(this);

      for (TreeNode2 parent = getParent(); parent != null; parent = parent.getParent())
      {
         path.add(parent);
      }

      // Collected from this node upward and then reversed, so index 0 is the root and the last
      // entry is this node.
      Collections.reverse(path);

      return path.toArray(new TreeNode2[path.size()]);
   }

   public Colour getColour()
   {
      TreeNode2 parent = getParent();

      // At the root, the colour starts as byBlock.
      Colour parentColour = parent != null
         ? parent.getColour()
         : Colour.byBlock;

      LayoutFlag handle = getHandle();

      return handle != null
         ? handle.resolveColor(parentColour, getReference())
         : parentColour;
   }

   public LayerRecord getReference()
   {
      TreeNode2 parent = getParent();

      // At the root, the reference starts as null.
      LayerRecord parentReference = parent != null
         ? parent.getReference()
         : null;

      LayoutFlag handle = getHandle();

      return handle != null
         ? handle.resolveLayer(parentReference)
         : parentReference;
   }

   public Clip getGeometry()
   {
      LayoutFlag handle = getHandle();

      if (handle != null)
      {
         TreeNode2[] path = getPath();
         // The last path entry is this node itself and is skipped. Example: for path root, a, b
         // with no handle on root, only a's handle is passed.
         List<LayoutFlag> blocks = new ArrayList<LayoutFlag>(path.length - 1);

         for (int i = 0 ; i < path.length - 1 ; ++i)
         {
            LayoutFlag pathHandle = path[i].getHandle();

            if (pathHandle != null)
            {
               blocks.add(pathHandle);
            }
         }

         return handle.resolveChain(
            blocks.toArray(new LayoutFlag[blocks.size()]),
            getReference());
      }

      // A node without a handle has no geometry.
      return null;
   }

   public Document getDocument()
   {
      TreeNode2 parent = getParent();

      // Returns null unless some ancestor overrides this, as DocumentNode does.
      return parent != null
         ? parent.getDocument()
         : null;
   }

   public static void collectLeaves(TreeNode2 node, Collection<TreeNode2> collector)
   {
      List<TreeNode2> children = node.getChildren();

      if (children.isEmpty())
      {
         collector.add(node);
      }
      else
      {
         for (TreeNode2 child : children)
         {
            collectLeaves(child, collector);
         }
      }
   }
}
