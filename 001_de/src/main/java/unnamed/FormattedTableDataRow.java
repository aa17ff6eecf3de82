/*
 * Wraps a row-type TableFormat in a nested reader framed by the FORMATTEDTABLEDATAROW begin and
 * end markers. Group 1 with TABLEFORMAT_BEGIN pushes the format so the following groups go to it.
 * Group 309 with the end marker pops this reader. Numeric and byte groups are never consumed here.
 * Copying resolves the format, and validation, entity visits and writing delegate to it.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class FormattedTableDataRow implements ResultResolver<FormattedTableDataRow>,
                                                                      NestedReader
{
   /**
    * Final and never null: built with the Row cell type, or resolved from the source in the copy
    * constructor.
    */
   private final TableFormat row;

   public FormattedTableDataRow()
   {
      this.row = new TableFormat(TableCellType.Row);
   }

   protected FormattedTableDataRow(FormattedTableDataRow rhs, CopyContext cc)
   {
      this.row = rhs.row.resolve(cc);
   }

   @Override
   public FormattedTableDataRow resolve(CopyContext cc)
   {
      return new FormattedTableDataRow(this, cc);
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writer.addString(1, DATAROW_ENDTABLECOLUMN_BEG);
      row.visitTable(writer);
      writer.addString(309, DATAROW_ENDTABLECOLUMN_END);
   }

   @Override
   public void visitEntity(ChangeListener listener)
   {
      row.visitEntity(listener);
   }

   public boolean onString(short code,
                             String text,
                             ReadContext reader)
   {
      switch (code)
      {
         case 1:
         {
            if (text.equals(DATAROW_TABLEFORMAT_BEG))
            {
               ReaderStacks.pushStack(reader, row);
               return true;
            }
            break;
         }
         case 300:
         {
            // Unlike the cell and column readers, group 300 is matched against the fixed text
            // TABLEFORMAT rather than the format's alignment label.
            return DATAROW_TABLEFORMAT.equals(text);
         }
         case 309:
         {
            if (text.equals(DATAROW_ENDTABLECOLUMN_END))
            {
               // The end marker leaves this reader, so the groups after it reach the enclosing
               // handler.
               ReaderStacks.popStack(reader);
               return true;
            }
            break;
         }
      }
      return false;
   }

   public boolean onLong(short code, long value, ReadContext reader)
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

   public boolean onDouble(short code, double value, ReadContext reader)
   {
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
      return row.onEnd(reader);
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   public TableFormat getRow()
   {
      return row;
   }

   protected static final String DATAROW_ENDTABLECOLUMN_BEG = "FORMATTEDTABLEDATAROW_BEGIN";
   protected static final String DATAROW_ENDTABLECOLUMN_END = "FORMATTEDTABLEDATAROW_END";
   protected static final String DATAROW_TABLEFORMAT = "TABLEFORMAT";
   protected static final String DATAROW_TABLEFORMAT_BEG = "TABLEFORMAT_BEGIN";
}
