/*
 * Wraps a cell-type TableFormat in a nested reader. Group 1 with TABLEFORMAT_BEGIN pushes the
 * format so the following groups go to it. Group 300 is consumed only when it matches the format's
 * alignment label, and group 309 with FORMATTEDTABLEDATACELL_END pops this reader. Numeric and
 * byte groups are never consumed here. Copies resolve the format through the CopyContext.
 * Validation, entity visits and writing all delegate to the format, and writing frames it with
 * begin and end markers.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class FormattedTableDataCell implements ResultResolver<FormattedTableDataCell>,
                                                                      NestedReader
{
   /**
    * Final and never null: it is created in the public constructor or resolved from the source in
    * the copy constructor.
    */
   private final TableFormat cell;

   public FormattedTableDataCell()
   {
      this.cell = new TableFormat(TableCellType.Cell);
   }

   protected FormattedTableDataCell(FormattedTableDataCell rhs, CopyContext cc)
   {
      this.cell = rhs.cell.resolve(cc);
   }

   @Override
   public FormattedTableDataCell resolve(CopyContext cc)
   {
      return new FormattedTableDataCell(this, cc);
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   public boolean onDouble(short code, double value, ReadContext reader)
   {
      return false;
   }

   public boolean onShort(short code, short value, ReadContext reader)
   {
      return false;
   }

   public boolean onInt(short code, int value, ReadContext reader)
   {
      return false;
   }

   public boolean onLong(short code, long value, ReadContext reader)
   {
      return false;
   }

   public boolean onString(short code,
                             String text,
                             ReadContext reader)
   {
      switch (code)
      {
         case 1:
         {
            if (DATACELL_TABLEFORMAT_BEG.equals(text))
            {
               ReaderStacks.pushStack(reader, cell);
               return true;
            }
            break;
         }
         case 300:
         {
            // Any other text returns false, so the group stays unconsumed.
            return cell.getAlign().getLabel().equals(text);
         }
         case 309:
         {
            if (DATACELL_ENDTABLECELL_END.equals(text))
            {
               // Leaves the cell reader once its end marker arrives, which hands control back to
               // the handler below it.
               ReaderStacks.popStack(reader);
               return true;
            }
            break;
         }
      }
      return false;
   }

   public boolean onBytes(short code,
                            byte[] bytes,
                            ReadContext reader)
   {
      return false;
   }

   @Override
   public boolean onEnd(ReadContext reader)
   {
      return cell.onEnd(reader);
   }

   @Override
   public void visitEntity(ChangeListener listener)
   {
      cell.visitEntity(listener);
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writer.addString(1, DATACELL_ENDTABLECELL_BEG);
      cell.visitTable(writer);
      writer.addString(309, DATACELL_ENDTABLECELL_END);
   }

   public TableFormat getCell()
   {
      return cell;
   }

   protected static final String DATACELL_ENDTABLECELL_BEG = "FORMATTEDTABLEDATACELL_BEGIN";
   protected static final String DATACELL_ENDTABLECELL_END = "FORMATTEDTABLEDATACELL_END";
   protected static final String DATACELL_TABLEFORMAT_BEG = "TABLEFORMAT_BEGIN";
}
