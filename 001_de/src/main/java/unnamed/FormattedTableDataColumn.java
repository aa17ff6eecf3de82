/*
 * Wraps a column-type TableFormat in a nested reader framed by the FORMATTEDTABLEDATACOLUMN begin
 * and end markers. Group 1 with TABLEFORMAT_BEGIN pushes the format so it reads the following
 * groups, and group 309 with the end marker pops this reader. Byte groups are forwarded to the
 * format only while the reader attribute TABLEFORMAT holds Boolean.TRUE. All other numeric groups
 * are refused. Copying, validation, entity visits and writing all delegate to the wrapped format.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class FormattedTableDataColumn implements ResultResolver<FormattedTableDataColumn>,
                                                                      NestedReader
{
   /**
    * Final and never null: built with the Column cell type, or resolved from the source when
    * copying.
    */
   private final TableFormat column;

   public FormattedTableDataColumn()
   {
      this.column = new TableFormat(TableCellType.Column);
   }

   protected FormattedTableDataColumn(FormattedTableDataColumn rhs, CopyContext cc)
   {
      this.column = rhs.column.resolve(cc);
   }

   @Override
   public FormattedTableDataColumn resolve(CopyContext cc)
   {
      return new FormattedTableDataColumn(this, cc);
   }

   @Override
   public boolean onEnd(ReadContext reader)
   {
      return column.onEnd(reader);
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
               ReaderStacks.pushStack(reader, column);
               return true;
            }
            break;
         }
         case 300:
         {
            // Consumed only when the text matches the column format's alignment label; any other
            // text is refused.
            return text.equals(column.getAlign().getLabel());
         }
         case 309:
         {
            if (DATACELL_ENDTABLECOLUMN_END.equals(text))
            {
               // Pops this reader once its end marker arrives, so later groups go to the handler
               // below.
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
      // The comparison is by identity, so only the canonical Boolean.TRUE instance matches, for
      // example an autoboxed true. A missing attribute or any other value leaves the bytes
      // unconsumed.
      if (reader.getAttribute(DATACELL_TABLEFORMAT) == Boolean.TRUE)
      {
         return column.onBytes(code, bytes, reader);
      }
      return false;
   }

   @Override
   public void visitEntity(ChangeListener listener)
   {
      column.visitEntity(listener);
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writer.addString(1, DATACELL_ENDTABLECOLUMN_BEG);
      column.visitTable(writer);
      writer.addString(309, DATACELL_ENDTABLECOLUMN_END);
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   public TableFormat getColumn()
   {
      return column;
   }

   protected static final String DATACELL_ENDTABLECOLUMN_BEG = "FORMATTEDTABLEDATACOLUMN_BEGIN";
   protected static final String DATACELL_ENDTABLECOLUMN_END = "FORMATTEDTABLEDATACOLUMN_END";
   protected static final String DATACELL_TABLEFORMAT = "TABLEFORMAT";
   protected static final String DATACELL_TABLEFORMAT_BEG = "TABLEFORMAT_BEGIN";
}
