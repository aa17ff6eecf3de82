/*
 * Represents a non-entity drawing object whose DXF record type is not otherwise handled, keeping
 * the record name it was read under and the first subclass marker seen. While reading, setGroup
 * captures the first group 100 value before passing every string group on to the skipped-object
 * base. finishRead queues a completion step that registers the object as an extension object when
 * it has no owner that resolves to a dictionary. Copies are made by create followed by
 * deepCopyFrom. needsClassRegister consults the drawing's class table only for R13 and newer
 * versions.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

public class AcUnknownObject extends AcSkippedObject<AcUnknownObject>
{
   @NotNull
   private String objectType;

   /**
    * Stays null until a group 100 is read, and only the first such value is kept.
    */
   private String autocadClassName;

   public AcUnknownObject(@NotNull Drawing drawing, @NotNull String objectType)
   {
      super(drawing);
      this.objectType = objectType;
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context)
   {
      super.deepCopyFrom(src, context);
      AcUnknownObject source = (AcUnknownObject) src;
      this.objectType = source.objectType;
      this.autocadClassName = source.autocadClassName;
   }

   @Nullable
   @Override
   public AcUnknownObject getSameObject(@NotNull Drawing drawing)
   {
      // Returning null means no matching object in another drawing is ever reported for an unknown
      // object.
      return null;
   }

   @NotNull
   @Override
   protected AcUnknownObject create(@NotNull Drawing drawing)
   {
      return new AcUnknownObject(drawing, this.objectType);
   }

   @Override
   protected boolean needsClassRegister(@NotNull AcVersion version)
   {
      if (!version.isR13orNewer())
      {
         return false;
      }
      // Registration is needed only when the drawing has a class table and that table has an entry
      // for this record name; with no class table the result is false.
      AcClasses classes = getDrawing().getClasses();
      return classes != null && classes.getClass(this.objectType) != null;
   }

   @Override
   public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState context)
   {
      // The first subclass marker wins, and later ones are ignored here. Every group, including
      // the captured one, still reaches the base class.
      if (code == 100 && this.autocadClassName == null)
      {
         this.autocadClassName = value;
      }
      return super.setGroup(code, value, context);
   }

   @NotNull
   @Override
   public String getDxfRecordName()
   {
      return this.objectType;
   }

   @Nullable
   @Override
   public String getMainAutocadClassName()
   {
      return this.autocadClassName;
   }

   @NotNull
   @Override
   public String getApplicationName(@NotNull AcVersion version)
   {
      return AcClasses.getAcadApplicationName(version);
   }

   @NotNull
   @Override
   public String getObjectType()
   {
      return this.objectType;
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
      // Every privacy flag is reported for both formats, because the object's content is kept
      // without being examined.
      return PrivacyLeakFlags.ALL;
   }

   @NotNull
   @Override
   public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
   {
      return PrivacyLeakFlags.ALL;
   }

   @Override
   public boolean finishRead(@NotNull DxfReadState context)
   {
      // The owner check runs as a completion step rather than here, so it sees the owner as it
      // stands after the rest of the drawing has been read.
      context.addCompletionRunner(() -> {
         if (getOwnerAs(AcDictionary.class) == null)
         {
            AcObjects objects = context.getDrawing().getObjects();
            assert objects != null;
            objects.registerExtensionObjectIfUnknown(this);
         }
      });
      return super.finishRead(context);
   }
}
