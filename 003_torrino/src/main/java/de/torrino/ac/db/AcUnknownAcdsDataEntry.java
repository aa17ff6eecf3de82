/*
 * Keeps an ACDS data entry whose record name is not otherwise interpreted, preserving every group
 * the base class does not consume so that the entry can be written back. Each typed setGroup first
 * offers the group to the base class. When the base declines it, the value is wrapped in a
 * matching DxfGroup and appended to a list in arrival order. write starts the record and replays
 * that list in the same order. addToDrawing registers the entry with the drawing's ACDS data as an
 * unknown entry.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfByteArrayGroup;
import de.torrino.ac.db.groups.DxfFloatGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfInt32Group;
import de.torrino.ac.db.groups.DxfInt64Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.EnumBitMask;

import java.util.LinkedList;
import java.util.List;

public class AcUnknownAcdsDataEntry extends AcDsDataEntry
{
   @NotNull
   private final String entryName;
   /**
    * Groups are kept in arrival order, and that order is the output order of write.
    */
   @NotNull
   private final List<DxfGroup> groups = new LinkedList<>();

   /**
    * Constructs a new UnknownAcdsDataEntry
    *
    * @param drawing   the drawing
    * @param entryName the entry name
    */
   public AcUnknownAcdsDataEntry(@NotNull Drawing drawing, @NotNull String entryName)
   {
      super(drawing);
      this.entryName = entryName;
   }

   /**
    * Constructs a copy of an UnknownAcdsDataEntry for another drawing
    *
    * @param source the entry to copy
    * @param drawing     the drawing
    */
   public AcUnknownAcdsDataEntry(@NotNull AcUnknownAcdsDataEntry source, @NotNull Drawing drawing)
   {
      super(source, drawing);
      this.entryName = source.entryName;
      // The new list holds the same group objects as the source list.
      this.groups.addAll(source.groups);
   }

   @NotNull
   @Override
   public String getDxfRecordName()
   {
      return this.entryName;
   }

   @Override
   public void write(@NotNull ExtendedDxfWriter writer) throws AcException
   {
      writer.startWrite(this);
      for (DxfGroup group : this.groups)
      {
         writer.write(group);
      }
   }

   @Override
   public boolean setGroup(short code, double value, @NotNull DxfReadState context)
   {
      // Always returns true: every group counts as handled, either by the base class or by being
      // stored here. The same holds for each overload below.
      if (!super.setGroup(code, value, context))
      {
         this.groups.add(new DxfFloatGroup(code, value));
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, short value, @NotNull DxfReadState context)
   {
      if (!super.setGroup(code, value, context))
      {
         // Short values go through the DxfGroup.makeGroup factory, while the other overloads build
         // a fixed group class.
         this.groups.add(DxfGroup.makeGroup(code, value));
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, int value, @NotNull DxfReadState context)
   {
      if (!super.setGroup(code, value, context))
      {
         this.groups.add(new DxfInt32Group(code, value));
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, long value, @NotNull DxfReadState context)
   {
      if (!super.setGroup(code, value, context))
      {
         this.groups.add(new DxfInt64Group(code, value));
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState context)
   {
      if (!super.setGroup(code, value, context))
      {
         this.groups.add(new DxfStringGroup(code, value));
      }
      return true;
   }

   @Override
   public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState context)
   {
      if (!super.setGroup(code, value, context))
      {
         this.groups.add(new DxfByteArrayGroup(code, value));
      }
      return true;
   }

   @Override
   public void addToDrawing()
   {
      // Requires the drawing to have ACDS data; the assert only checks this when assertions are
      // enabled.
      AcDsData acDsData = getDrawing().getAcdsData();
      assert acDsData != null;
      acDsData.addUnknownEntry(this);
   }

   @NotNull
   @Override
   public MissingSeverity getMissingSeverity()
   {
      return MissingSeverity.Venial;
   }

   @NotNull
   @Override
   public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
   {
      return PrivacyLeakFlags.ALL;
   }

   @NotNull
   @Override
   public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
   {
      return PrivacyLeakFlags.ALL;
   }
}
