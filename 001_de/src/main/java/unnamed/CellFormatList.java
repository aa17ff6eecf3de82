/*
 * Reads and writes a cell's formatted-content block: a begin marker in group 1, a flag in group
 * 170 that says whether a ContentFormat follows, and an end marker in group 309. While reading, a
 * nonzero flag creates the ContentFormat and pushes it onto the reader stack so the following
 * groups go to it. The end marker pops this reader. visitTable writes the same sequence back.
 * resolve makes a copy whose content is resolved through the CopyContext.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class CellFormatList implements ResultResolver<CellFormatList>,
                                                                      NestedReader
{
   /**
    * Stays null until group 170 carries a nonzero value, or until a copy is made from a list that
    * had content; every method checks for null before using it.
    */
   private ContentFormat content;

   public CellFormatList()
   {
   }

   protected CellFormatList(CellFormatList rhs, CopyContext cc)
   {
      if (rhs.content != null)
      {
         content = rhs.content.resolve(cc);
      }
   }

   @Override
   public CellFormatList resolve(CopyContext cc)
   {
      return new CellFormatList(this, cc);
   }

   @Override
   public boolean onEnd(ReadContext reader)
   {
      // With no content there is nothing left to validate, so reading counts as complete.
      return content == null || content.onEnd(reader);
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   @Override
   public boolean onDouble(short code, double value, ReadContext reader)
   {
      return false;
   }

   @Override
   public boolean onShort(short code, short value, ReadContext reader)
   {
      switch (code)
      {
         case 170:
         {
            // a CONTENTFORMAT follows if set
            if (value != 0)
            {
               // Any nonzero value announces a content format, which reads the groups that
               // follow. Zero leaves content null.
               content = new ContentFormat();
               ReaderStacks.pushStack(reader, content);
            }
            // Group 170 counts as consumed even when its value is zero.
            return true;
         }
      }
      return false;
   }

   @Override
   public boolean onInt(short code, int value, ReadContext reader)
   {
      return false;
   }

   @Override
   public boolean onLong(short code, long value, ReadContext reader)
   {
      return false;
   }

   @Override
   public boolean onString(short code, String value, ReadContext reader)
   {
      switch (code)
      {
         case 1:
         {
            if (FMTCELLCONTENT_BEG.equals(value))
            {
               // The content format, if any, is pushed once group 170 announces it.
               return true;
            }
            break;
         }
         case 300:
         {
            // Without content, group 300 is not consumed here.
            if (content != null)
            {
               // Consumed only when the text is CONTENTFORMAT; any other text returns false.
               return FMTCELLCONTENT_CONTENTFMT.equals(value);
            }
            break;
         }
         case 309:
         {
            if (FMTCELLCONTENT_END.equals(value))
            {
               // The end marker leaves this reader, so later groups go to whichever handler sits
               // below it on the stack.
               ReaderStacks.popStack(reader);
               return true;
            }
            break;
         }
      }
      return false;
   }

   @Override
   public boolean onBytes(short code, byte[] bytes, ReadContext reader)
   {
      return false;
   }

   @Override
   public void visitEntity(ChangeListener listener)
   {
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writer.addString(1, FMTCELLCONTENT_BEG);
      if (content != null)
      {
         // onShort treats any nonzero value in group 170 as the signal to create and read a
         // ContentFormat.
         writer.addBoolean(170, true);
         content.visitTable(writer);
      }
      else
      {
         writer.addBoolean(170, false);
      }
      writer.addString(309, FMTCELLCONTENT_END);
   }

   private static final String FMTCELLCONTENT_BEG = "FORMATTEDCELLCONTENT_BEGIN";
   private static final String FMTCELLCONTENT_END = "FORMATTEDCELLCONTENT_END";
   private static final String FMTCELLCONTENT_CONTENTFMT = "CONTENTFORMAT";
}
