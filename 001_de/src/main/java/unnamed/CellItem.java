/*
 * Stands in for a cell value until group 90 tells which kind of content it holds. It then creates
 * a CellContent, FieldContent or BlockCellContent and puts that in its own place on the reader
 * stack, so the new content reads the remaining groups. Both the content type and writing are
 * delegated to that content, and both throw until it exists.
 */
package unnamed;

import de.torrino.autocad.CadRuntimeException;
import de.torrino.ac.database.CopyContext;

public class CellItem extends CellValue<CellItem>                                     
{
   private CellValue<?> content;

   public CellItem()
   {
   }

   protected CellItem(CellItem rhs, CopyContext cc)
   {
      super(rhs, cc);
      if (rhs.content != null)
      {
         this.content = (CellValue<?>)rhs.content.resolve(cc);
      }
   }

   @Override
   public CellItem resolve(CopyContext cc)
   {
      return new CellItem(this, cc);
   }

   @Override
   public CellContentType getContentType()
   {
      // content is set only by group 90 or by copying, so a null here means reading never reached
      // that group.
      if (content == null)
      {
         throw new CadRuntimeException("Unfinished reading!");
      }
      return content.getContentType();
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   @Override
   public boolean onInt(short code, int value, ReadContext reader)
   {
      switch (code)
      {
         case 90:
         {
            EnumFlags<CellContentType> contentType = CellContentType.fromFlags(value);
            // Flags are tested in the order Value, Field, Block, and the first match wins; a value
            // with both Value and Field set yields a CellContent.
            if (contentType.contains(CellContentType.Value))
            {
               content = new CellContent();
            }
            else if (contentType.contains(CellContentType.Field))
            {
               content = new FieldContent();
            }
            else if (contentType.contains(CellContentType.Block))
            {
               content = new BlockCellContent();
            }
            else
            {
               throw new CadRuntimeException("Unknown content type: " + value);
            }
            // Replacing rather than pushing means this item receives no further groups once the
            // content type is known.
            ReaderStacks.replaceStack(reader, content);
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean onEnd(ReadContext reader)
   {
      return true;
   }

   @Override
   protected void writeBody(CountingWriter writer)
   {
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      if (content == null)
      {
         throw new CadRuntimeException("Unfinished reading!");
      }
      content.visitTable(writer);
   }
}
