/*
 * Adds the AcDbFormattedTableData section on top of the linked table data: a TableFormat and a
 * list of cell ranges read from groups 90 to 94. Its read methods act only while that section is
 * current and no nested handler is on the stack; all other groups go to LinkedTableData. The
 * current range index is kept as a reader attribute, so it carries over between separate onInt
 * calls. visitTable writes the parent's groups, then the section marker, the format, the range
 * count and each range.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.DbObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class FormattedTableData extends LinkedTableData
{
   /**
    * Created with the FormattedTableData cell type; a copy replaces it with the resolved format of
    * the source.
    */
   private TableFormat data = new TableFormat(TableCellType.FormattedTableData);
   private List<Insets2> rows2 = new LinkedList<>();
   /**
    * Count announced by group 90; it caps how many ranges group 91 may create.
    */
   private int declaredRanges;

   protected FormattedTableData(DbObject<?> owner)
   {
      super(owner);
   }

   protected FormattedTableData(DbObject<?> owner, FormattedTableData rhs, CopyContext cc)
   {
      super(owner, rhs, cc);
      data = rhs.data.resolve(cc);
      // An empty source gets a LinkedList, as a freshly built object does; otherwise each range is
      // copied into an ArrayList of matching size.
      if (rhs.rows2.isEmpty())
      {
         this.rows2 = new LinkedList<>();
      }
      else
      {
         this.rows2 = new ArrayList<>(rhs.rows2.size());
         for (Insets2 row : rhs.rows2)
         {
            this.rows2.add(row.copy());
         }
      }
   }

   @Override public boolean onString(short code, String value, ReadContext reader)
   {
      if (SECTION_FORMATTEDTABLEDATA.equals(reader.getSectionName()) && ReaderStacks.peekStack(reader) == null)
      {
         switch (code)
         {
            case 1:
               if (TABLEFORMAT_BEG.equals(value))
               {
                  ReaderStacks.pushStack(reader, data);
                  return true;
               }
               break;
            case 300:
               // Group 300 is consumed only when it equals the format's alignment label.
               return value.equals(data.getAlign().getLabel());
         }
      }
      return super.onString(code, value, reader);
   }

   @Override public boolean onInt(short code, int value, ReadContext reader)
   {
      if (SECTION_FORMATTEDTABLEDATA.equals(reader.getSectionName()) && ReaderStacks.peekStack(reader) == null)
      {
         switch (code)
         {
            case 90:
            {
               // A count of zero still consumes the group, but it leaves the ranges and the index
               // attribute untouched, so later groups 91 to 94 fall through to the parent.
               if (value > 0)
               {
                  this.rows2 = new ArrayList<>();
                  this.declaredRanges = value;
                  // The index starts at -1 so that the first group 91 moves it to 0.
                  reader.putAttribute("AcFormattedTableData.CurrentCellRangeIndex", Integer.valueOf(-1));
               }
               return true;
            }
            case 91: // starts the next cell range
            case 92:
            case 93:
            case 94:
            {
               Integer integer = (Integer)reader.getAttribute("AcFormattedTableData.CurrentCellRangeIndex");
               if (integer != null)
               {
                  int i = integer.intValue();
                  if (code == 91)
                  {
                     reader.putAttribute("AcFormattedTableData.CurrentCellRangeIndex", ++i);
                     // Grows the list up to the new index but never past the declared count.
                     // Example: with 2 declared, the first and second group 91 create ranges 0 and
                     // 1. A third moves the index to 2, adds nothing, and falls through to the
                     // parent.
                     while (rows2.size() <= i && rows2.size() < declaredRanges)
                     {
                        rows2.add(new Insets2());
                     }
                  }
                  assert i >= 0;
                  if (i < rows2.size())
                  {
                     // Groups 92 to 94 leave the index unchanged, so they go to the range selected
                     // by the latest group 91.
                     return rows2.get(i).onInt(code, value, reader);
                  }
               }
            }
            //$FALL-THROUGH$
         }
      }
      return super.onInt(code, value, reader);
   }

   @Override public boolean onEnd(ReadContext reader)
   {
      // Uses & rather than &&, so the format and every range are validated even after one of them
      // fails.
      return super.onEnd(reader) &
         data.onEnd(reader) &
         Collections2.fold(rows2, Boolean.TRUE, new ValidityReducer(this, reader)).booleanValue();
   }

   @Override public void visitEntity(ChangeListener listener)
   {
      super.visitEntity(listener);
      data.visitEntity(listener);
      for (Insets2 i : rows2)
      {
         i.visitEntity(listener);
      }
   }

   @Override public void visitTable(CountingWriter writer)
   {
      super.visitTable(writer);
      writer.addString(100, SECTION_FORMATTEDTABLEDATA);
      data.visitTable(writer);
      writer.addInt(90, rows2.size());
      for (Insets2 i : rows2)
      {
         i.visitTable(writer);
      }
   }

   public TableFormat getData() { return data; }
   public List<Insets2> getRows() { return rows2; }

   protected static final String SECTION_FORMATTEDTABLEDATA = "AcDbFormattedTableData";
   protected static final String TABLEFORMAT_BEG = "TABLEFORMAT_BEGIN";
}
