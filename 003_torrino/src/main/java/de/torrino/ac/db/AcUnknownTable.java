/*
 * Represents a table record of an unhandled symbol table type, keeping the table type name, which
 * also serves as its DXF record name, and the last specific subclass marker read. Name clash
 * checks look for the unknown table collection whose name matches the type, ignoring case. A deep
 * clone is added to the target drawing, and the clone registered in the clone context is then
 * returned. getSameObject never reports a counterpart in another drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

public class AcUnknownTable extends IgnoredAcTable<AcUnknownTable>
{
   @NotNull
   private String tableType;

   private String autocadClassName;

   public AcUnknownTable(@NotNull String name, @NotNull Drawing drawing)
   {
      super(drawing);
      this.tableType = name;
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context)
   {
      super.deepCopyFrom(src, context);
      AcUnknownTable table = (AcUnknownTable) src;
      this.tableType = table.tableType;
      this.autocadClassName = table.autocadClassName;
   }

   @Nullable
   @Override
   public AcUnknownTable getSameObject(@NotNull Drawing other)
   {
      return null;
   }

   @NotNull
   @Override
   protected AcUnknownTable create(@NotNull Drawing drawing)
   {
      return new AcUnknownTable(tableType, drawing);
   }

   @Override
   public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState context)
   {
      // The base marker AcDbSymbolTableRecord is skipped, so the class name is the specific
      // subclass marker or null.
      if (code == 100 && !"AcDbSymbolTableRecord".equals(value))
      {
         // Unlike the other unknown classes, each specific marker overwrites the previous one, so
         // the last marker read wins.
         this.autocadClassName = value;
      }
      return super.setGroup(code, value, context);
   }

   @Override
   public boolean finishRead(@NotNull DxfReadState context)
   {
      return super.finishRead(context);
   }

   @Nullable
   @Override
   public String getMainAutocadClassName()
   {
      return this.autocadClassName;
   }

   @NotNull
   @Override
   public String getDxfRecordName()
   {
      return this.tableType;
   }

   @NotNull
   @Override
   public String getApplicationName(@NotNull AcVersion version)
   {
      return AcClasses.getAcadApplicationName(version);
   }

   @NotNull
   @Override
   public String getTableType()
   {
      return this.tableType;
   }

   @Override
   protected AcUnknownTable createAndRegisterDeepClone(@NotNull CloneContext context, @NotNull Drawing drawing)
   {
      // The clone is added to the target drawing's tables, and the result is read back from the
      // context rather than taken directly from getDeepClone.
      drawing.addTableEntry(getDeepClone(context));
      return context.getRegisteredClone(this);
   }

   @Override
   public void addToCollector(@NotNull AcTableEntryCollector collector)
   {
      collector.addTableEntry(this);
   }

   @Override
   public boolean removeFromCollector(@NotNull AcTableEntryCollector collector)
   {
      return collector.removeTableEntry(this);
   }

   @NotNull
   @Override
   public NamedObject.ClashStatus checkClash()
   {
      return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
   }

   @Override
   public boolean isClashing(@NotNull String name)
   {
      // The first collection whose name equals the table type, ignoring case, decides the result.
      // For example, type "FOO" matches a collection named "foo". When no collection matches,
      // there is no clash.
      for (AcTables.TableCollection table : getDrawing().getTables().getUnknownTables())
      {
         if (this.tableType.equalsIgnoreCase(table.getName()))
         {
            // The record name is checked with an exact contains on the collection's name keys.
            return table.getNameMap().keys().contains(name);
         }
      }
      return false;
   }

   @Override
   public String toString()
   {
      return String.format("%s (unknown)", super.toString());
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
