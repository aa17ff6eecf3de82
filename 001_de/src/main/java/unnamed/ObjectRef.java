/*
 * Reference to another object, with a start row, a start column and an end column. Reading takes
 * the handle from group 340 and the numbers from groups 93, 94 and 96; group 96 also pops this
 * reader, so it must come last. visitTable writes 340, 93, 94 and 96 in that order. A copy asks
 * the CopyContext for a copy of the referenced object and keeps the numbers.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ResultResolver;

public class ObjectRef implements ResultResolver<ObjectRef>,
                                                                      NestedReader
{
   /**
    * Set by setHandle. Reading and copying do not assign it directly; they pass this object to
    * OwnerSetter and OwnerSetterListener callbacks instead.
    */
   Handle handle;
   private int rowFrom;
   private int colFrom;
   private int colTo;

   public ObjectRef()
   {
   }

   protected ObjectRef(ObjectRef rhs, CopyContext cc)
   {
      if (rhs.handle != null)
      {
         // A source without a handle produces a copy without one.
         cc.copyObject(rhs.handle, CreateMode.SharedCreate, new OwnerSetterListener(this));
      }
      this.rowFrom = rhs.rowFrom;
      this.colFrom = rhs.colFrom;
      this.colTo = rhs.colTo;
   }

   @Override
   public ObjectRef resolve(CopyContext cc)
   {
      return new ObjectRef(this, cc);
   }

   @Override
   public void onChildPopped(ReadContext reader, NestedReader child)
   {
   }

   public boolean onEnd(ReadContext reader)
   {
      // No check is made on read, so any combination of groups counts as complete.
      return true;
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
      switch (code)
      {
         case 93:
         {
            rowFrom = value;
            return true;
         }
         case 94:
         {
            colFrom = value;
            return true;
         }
         case 96:
         {
            colTo = value;
            // Group 96 ends the reference, so any group after it goes to the parent handler.
            ReaderStacks.popStack(reader);
            return true;
         }
      }
      return false;
   }

   public boolean onLong(short code,
                           long value,
                           ReadContext reader)
   {
      return false;
   }

   public boolean onString(short code,
                             String text,
                             ReadContext reader)
   {
      switch (code)
      {
         case 340:
         {
            // The parsed handle is passed to awaitObject together with an OwnerSetter for this
            // reference instead of being stored here.
            reader.awaitObject(Handle.parse(text), new OwnerSetter(this));
            return true;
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
   public void visitEntity(ChangeListener listener)
   {
   }

   @Override
   public void visitTable(CountingWriter writer)
   {
      writer.writeReference(340, handle);
      writer.addInt(93, rowFrom);
      writer.addInt(94, colFrom);
      writer.addInt(96, colTo);
   }

   public void setHandle(Handle handle)
   {
      this.handle = handle;
   }

   public void setRowFrom(int rowFrom)
   {
      this.rowFrom = rowFrom;
   }

   public void setColFrom(int colFrom)
   {
      this.colFrom = colFrom;
   }

   public void setColTo(int colTo)
   {
      this.colTo = colTo;
   }
}
