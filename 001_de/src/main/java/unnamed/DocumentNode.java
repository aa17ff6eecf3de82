/*
 * Root tree node holding a Document. It has no handle of its own, shows the document's file name
 * as its text, and supplies the document and its default layer directly, so the recursive lookups
 * in TreeNode2 stop here.
 */
package unnamed;

import de.torrino.autocad.Document;
import de.torrino.ac.database.LayerRecord;

import java.util.Collection;

/**
 * Root node of a document view.
 */
public class DocumentNode extends TreeNode2
{
   private final Document document;

   public DocumentNode(Document document, TreeNode2... children)
   {
      this(document, Collections2.asList(children));
   }

   public DocumentNode(Document document, Collection<? extends TreeNode2> children)
   {
      super(children);

      this.document = document;
   }

   @Override
   public LayoutFlag<?> getHandle()
   {
      return null;
   }

   @Override
   public Document getDocument()
   {
      return document;
   }

   @Override
   public String toString()
   {
      return document.getFileName();
   }

   @Override
   public LayerRecord getReference()
   {
      return document.getDefaultLayer();
   }
}
