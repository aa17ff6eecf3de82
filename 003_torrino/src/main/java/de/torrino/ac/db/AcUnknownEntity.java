/*
 * Represents an entity of an unhandled type, keeping its entity type name and the first subclass
 * marker other than the generic entity marker. Its bounds come only from proxy graphics, and only
 * when the caller asks for them. Translation always fails, and visitors are dispatched to the
 * visit overload for this class. Writing passes through to the skipped-entity base unless the
 * drawing was read from DWG; in that case an error is logged and nothing is written. Copies are
 * made by create followed by deepCopyFrom.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.proxy.BoundsProxyGraphicsDisplay;
import de.torrino.ac.db.proxy.ProxyGraphics;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

public class AcUnknownEntity extends AcSkippedEntity<AcUnknownEntity>
{
   private String entityType;
   
   /**
    * Stays null until a group 100 other than "AcDbEntity" is read.
    */
   private String autocadClassName;
   
   public AcUnknownEntity(@NotNull Drawing drawing, @NotNull String entityType)
   {
      super(drawing);
      this.entityType = entityType;
   }

   @Override
   protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context)
   {
      super.deepCopyFrom(src, context);
      AcUnknownEntity source = (AcUnknownEntity) src;
      this.entityType = source.entityType;
      this.autocadClassName = source.autocadClassName;
   }

   @NotNull
   @Override
   protected AcUnknownEntity create(@NotNull Drawing drawing)
   {
      return new AcUnknownEntity(drawing, this.entityType);
   }

   @Override
   protected boolean needsClassRegister(@NotNull AcVersion version)
   {
      // Never needs class registration for any version; unlike AcUnknownObject, no class table
      // lookup is made.
      return false;
   }

   @NotNull
   @Override
   public String getApplicationName(@NotNull AcVersion version)
   {
      return AcClasses.getAcadApplicationName(version);
   }

   @Override
   public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState context)
   {
      // Only the first specific marker is kept. For a record with "AcDbEntity" followed by a more
      // specific marker, the specific one is stored, and any marker after it is ignored.
      if (code == 100 && !"AcDbEntity".equals(value) && this.autocadClassName == null)
      {
         this.autocadClassName = value;
      }
      return super.setGroup(code, value, context);
   }
   
   @NotNull
   @Override
   public String getEntityType()
   {
      return this.entityType;
   }

   @Nullable
   @Override
   public String getMainAutocadClassName()
   {
      return this.autocadClassName;
   }

   /**
    * Adds bounds of the entity to the bounds given as argument.
    * Note that the bounds handling of infinite and ray entities depends on {@code rayBoundsHandling}.
    *
    * @param bounds           the bounds to add to. Must not be {@code null}
    * @param position         the local-to-world transformation. Must not be {@code null}
    * @param rayBoundsHandling whether ray entities actually add bounds
    * @param useProxyGraphics whether proxy graphics are retrieved from {@link #getProxyGraphics}
    */
   @Override
   public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D position, @NotNull RayBoundsHandling rayBoundsHandling, boolean useProxyGraphics)
   {
      // When useProxyGraphics is false, or no proxy graphics exist, the bounds are left unchanged,
      // and the entity's own data adds nothing.
      if (useProxyGraphics)
      {
         ProxyGraphics proxyGraphics = getProxyGraphics();
         if (proxyGraphics != null)
         {
            // The proxy graphics are replayed into a BoundsProxyGraphicsDisplay built from the
            // bounds, position and ray handling passed in here.
            proxyGraphics.draw(new BoundsProxyGraphicsDisplay(this, bounds, position, rayBoundsHandling));
         }
      }
   }

   @Override
   public boolean isUnknownEntity()
   {
      return true;
   }

   @Override
   public String toString()
   {
      return String.format("%s (unknown)", super.toString());
   }

   @Override
   public void translate(double deltaX, double deltaY, double deltaZ) throws AcException
   {
      // Always throws, passing the entity type as the message argument.
      throw new AcException("err!NoTranslation", this.entityType);
   }

   @Override
   public void accept(@NotNull AcEntityVisitor visitor)
   {
      visitor.visit(this);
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

   @Override
   public void write(@NotNull ExtendedDxfWriter writer) throws AcException
   {
      // An unknown entity from a DWG read is not written: the error is only logged, no exception
      // is raised, and the output lacks the entity.
      if (getDrawing().getReadFormat() == FileFormat.Dwg)
      {
         Debug.error("Cannot write unknown entity %0 read from DWG!", this.entityType);
      }
      else
      {
         super.write(writer);
      }
   }
}
