/*
 * Reads and writes the AcDbLinkedTableData section: a count and list of columns (groups 90 and
 * 300), a count and list of rows (91 and 301), and a count and list of field handles (92 and 360).
 * The section marker in group 100 creates the reader stack. From then on every group is first
 * offered to the handler on top of the stack, and counts and names are taken here only while the
 * stack is empty. Remaining counts live in reader attributes, and each named column or row is
 * pushed so it reads its own groups. The copy constructor resolves columns and rows and rebuilds
 * field handles with placeholders that NullFieldHandleRemover strips later.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.DbObject;
import de.torrino.ac.database.EntityTransferHandler;
import de.torrino.ac.database.Handle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class LinkedTableData extends LinkedData
{
   private final DbObject<?> owner;
   private List<TableColumnObject> columns;
   private List<RowGroup> rows;
   /**
    * Stays null until group 92 announces handles, a handle is added, or a copy brings some.
    * visitTable, addFieldHandle and FieldHandleAdder each check for null.
    */
   List<Handle> fieldHandles = null;

   protected LinkedTableData(DbObject<?> owner)
   {
      this.owner = owner;
      // Both lists start as LinkedLists; group 90 or 91 swaps in an ArrayList when it announces a
      // positive count.
      this.columns = new LinkedList<>();
      this.rows = new LinkedList<>();
   }

   protected LinkedTableData(DbObject<?> owner, LinkedTableData rhs, CopyContext cc)
   {
      super(rhs);
      this.owner = owner;
      // An empty source list keeps a LinkedList, as a fresh object does; a nonempty one is
      // resolved element by element into a sized ArrayList.
      if (rhs.columns.isEmpty())
      {
         this.columns = new LinkedList<>();
      }
      else
      {
         this.columns = new ArrayList<>(rhs.columns.size());
         for (TableColumnObject col : rhs.columns)
         {
            columns.add(col.resolve(cc));
         }
      }
      if (rhs.rows.isEmpty())
      {
         this.rows = new LinkedList<>();
      }
      else
      {
         this.rows = new ArrayList<>(rhs.rows.size());
         for (RowGroup row : rhs.rows)
         {
            this.rows.add(row.resolve(cc));
         }
      }
      if (rhs.fieldHandles != null && !rhs.fieldHandles.isEmpty())
      {
         this.fieldHandles = new ArrayList<>(rhs.fieldHandles.size());
         for (Handle h : rhs.fieldHandles)
         {
            // A null result adds a null placeholder and requests a copy, and FieldHandleInserter
            // inserts that copy at the placeholder's index. Example: for handles h0 and h1 with no
            // copies yet, the list is [null, null]. Inserting c0 at 0 and then c1 at 1 gives [c0,
            // c1, null, null], and the remover then leaves [c0, c1].
            Handle f = cc.getObject(h);
            fieldHandles.add(f);
            if (f == null)
            {
               cc.copyObject(h, CreateMode.SharedCreate, new FieldHandleInserter(this, fieldHandles.size() - 1));
            }
         }

         // Registered against the owner's handle, so NullFieldHandleRemover.transfer removes all
         // placeholders in one pass.
         EntityTransferHandler nullFHRemove =
            new NullFieldHandleRemover(this);
         cc.attachObject(owner.getHandle(), nullFHRemove);
      }
   }
   
   @Override public boolean onString(short code, String text, ReadContext reader)
   {
      // While a nested handler is active it receives every string group, including 100, 300 and
      // 301.
      GroupHandler stack = ReaderStacks.peekStack(reader);
      if (stack != null)
      {
         return stack.onString(code, text, reader);
      }
      switch (code)
      {
         case 100: // section name
            if (text.equals(SECTION_LINKEDTABLEDATA))
            {
               // Only this marker creates the stack; without it the column, row and handle
               // branches below are never reached.
               ReaderStacks.createStack(reader);
            }
            return super.onString(code, text, reader);
         default:
            if (ReaderStacks.hasStack(reader))
            {
               switch (code)
               {
                  case 300: // column name
                  {
                     // Relies on group 90 having set the counter. Each name decrements it, so once
                     // it reaches zero, further 300 groups go to LinkedData as a label.
                     Integer left = (Integer)reader.getAttribute(COLUMNS_LEFT);
                     assert left != null;
                     if (left.intValue() > 0)
                     {
                        TableColumnObject col = new TableColumnObject(text);
                        columns.add(col);
                        reader.putAttribute(COLUMNS_LEFT, Integer.valueOf(left.intValue() - 1));
                        // The new column is pushed so the groups after its name go to it until it
                        // pops itself.
                        ReaderStacks.pushStack(reader, col);
                        return true;
                     }
                  }
                  break;
                  case 301: // row name
                  {
                     // Rows are counted the same way, driven by the count from group 91.
                     Integer left = (Integer)reader.getAttribute(ROWS_LEFT);
                     assert left != null;
                     if (left.intValue() > 0)
                     {
                        RowGroup row = new RowGroup(text);
                        this.rows.add(row);
                        reader.putAttribute(ROWS_LEFT, Integer.valueOf(left.intValue() - 1));
                        ReaderStacks.pushStack(reader, row);
                        return true;
                     }
                  }
                  break;
                  case 360: // field handle
                  {
                     // The handle may not be loaded yet, so FieldHandleAdder appends it to
                     // fieldHandles once the reader resolves it.
                     reader.awaitObject(Handle.parse(text), new FieldHandleAdder(this));
                     return true;
                  }
               }
            }
            return super.onString(code, text, reader);
      }
   }

   @Override public boolean onInt(short code, int value, ReadContext reader)
   {
      if (ReaderStacks.hasStack(reader))
      {
         GroupHandler stack = ReaderStacks.peekStack(reader);
         if (stack != null)
         {
            return stack.onInt(code, value, reader);
         }
         switch (code)
         {
            case 90: // number of columns
               if (value > 0)
               {
                  // A zero count leaves the counter unset and keeps the existing list; a positive
                  // count replaces the list so the counted names fill a fresh one.
                  reader.putAttribute(COLUMNS_LEFT, Integer.valueOf(value));
                  columns = new ArrayList<>();
               }
               return true;
            case 91: // number of rows
               if (value > 0)
               {
                  reader.putAttribute(ROWS_LEFT, Integer.valueOf(value));
                  rows = new ArrayList<>();
               }
               return true;
            case 92: // number of field handles (group code 360)
               if (value > 0)
               {
                  // A positive count starts a fresh list for the handles that group 360 delivers.
                  reader.putAttribute(FIELDS_LEFT, Integer.valueOf(value));
                  fieldHandles = new ArrayList<>();
               }
               return true;
         }
      }
      // Numeric groups that arrive before the section marker are not consumed.
      return false;
   }

   @Override public boolean onBytes(short code, byte[] bytes, ReadContext reader)
   {
      if (ReaderStacks.hasStack(reader))
      {
         GroupHandler stack = ReaderStacks.peekStack(reader);
         if (stack != null)
         {
            return stack.onBytes(code, bytes, reader);
         }
      }
      return false;
   }

   @Override public boolean onDouble(short code, double value, ReadContext reader)
   {
      if (ReaderStacks.hasStack(reader))
      {
         GroupHandler stack = ReaderStacks.peekStack(reader);
         if (stack != null)
         {
            return stack.onDouble(code, value, reader);
         }
      }
      return false;
   }

   @Override public boolean onShort(short code, short value, ReadContext reader)
   {
      if (ReaderStacks.hasStack(reader))
      {
         GroupHandler stack = ReaderStacks.peekStack(reader);
         if (stack != null)
         {
            return stack.onShort(code, value, reader);
         }
      }
      return false;
   }

   @Override public boolean onLong(short code, long value, ReadContext reader)
   {
      if (ReaderStacks.hasStack(reader))
      {
         GroupHandler stack = ReaderStacks.peekStack(reader);
         if (stack != null)
         {
            return stack.onLong(code, value, reader);
         }
      }
      return false;
   }

   @Override public boolean onEnd(ReadContext reader)
   {
      // Every column and row is checked even after one fails, so each of them gets its onEnd call.
      boolean valid = true;
      for (TableColumnObject col : columns)
      {
         if (!col.onEnd(reader))
         {
            valid = false;
         }
      }
      for (RowGroup row : rows)
      {
         if (!row.onEnd(reader))
         {
            valid = false;
         }
      }
      return valid;
   }

   @Override public void visitEntity(ChangeListener listener)
   {
      for (TableColumnObject col : columns)
      {
         col.visitEntity(listener);
      }
      for (RowGroup row : rows)
      {
         row.visitEntity(listener);
      }
   }

   @Override public void visitTable(CountingWriter writer)
   {
      // The write order matches the read order: LinkedData groups, the section marker, then
      // columns, rows and field handles, each preceded by its count.
      super.visitTable(writer);
      writer.addString(100, SECTION_LINKEDTABLEDATA);
      writer.addInt(90, columns.size());  // columns
      for (TableColumnObject col : columns)
      {
         col.visitTable(writer);
      }
      writer.addInt(91, rows.size());  // rows
      for (RowGroup row : rows)
      {
         row.visitTable(writer);
      }
      // A null list and an empty list both write a count of 0 and no 360 groups.
      if (fieldHandles == null || fieldHandles.isEmpty())
      {
         writer.addInt(92, 0);
      }
      else
      {
         writer.addInt(92, fieldHandles.size());
         for (Handle h : fieldHandles)
         {
            writer.writeReference(360, h);
         }
      }
   }

   public void addColumn(TableColumnObject col)
   {
      columns.add(col);
   }

   public void addRow(RowGroup row)
   {
      rows.add(row);
   }

   public void addFieldHandle(Handle hnd)
   {
      // The list is created on first use when neither a count nor a copy has created it.
      if (fieldHandles == null)
      {
         fieldHandles = new LinkedList<>();
      }
      fieldHandles.add(hnd);
   }

   private static final String COLUMNS_LEFT = "AcLinkedTableData#ColumnsLeft";
   private static final String ROWS_LEFT = "AcLinkedTableData#RowsLeft";
   private static final String FIELDS_LEFT = "AcLinkedTableData#FieldsLeft";
   protected static final String SECTION_LINKEDTABLEDATA = "AcDbLinkedTableData";
}
