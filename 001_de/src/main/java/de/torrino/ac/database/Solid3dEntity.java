/*
 * Represents a 3DSOLID entity that holds one optional reference, acisData, to another entity. The
 * reference is filled in one of two ways: from a DWG handle through setShapeData, or from DXF
 * group 350 through a deferred lookup in the read context. On copy it is carried over as a
 * separately created object. It is written back as group 350 only in the new format. Drawing adds
 * nothing to the extents.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.ReadContext;
import unnamed.Transform3D;

/**
 * A 3D solid entity (DXF name {@code 3DSOLID}).
 */
public class Solid3dEntity extends ModelerGeometry<Solid3dEntity> {
   /**
    * Referenced entity. It is null when nothing was read or set, and in that case copying skips
    * it.
    */
   EntityBase<?> acisData;
   
   public Solid3dEntity(Document doc) {
      super(doc);
   }

   @Override
   protected void copyFrom(DbObject<?> srcObject, CopyContext context) {
      super.copyFrom(srcObject, context);
      Solid3dEntity src = (Solid3dEntity) srcObject;
      // When the source has no reference, nothing is copied and the new solid's acisData stays
      // null. Otherwise the copied object goes to a HandleRefCopier bound to this copy.
      if (src.acisData != null) {
         // copy referenced entity
         context.copyObject(src.acisData.getHandle(), CreateMode.SeparateCreate, new HandleRefCopier(this));
      }
   }

   @Override
   protected Solid3dEntity newCopy(Document doc) {
      return new Solid3dEntity(doc);
   }

   @Override
   protected boolean isSupported(DrawingVersion entityType) {
      // No class entry is needed in any version.
      return false;
   }

   /**
    * Sets the object referenced by group 350, as read from a DWG file.
    *
    * @param handle the handle of the object
    */
   public void setShapeData(Handle handle) {
      acisData = handle.getObject(EntityBase.class);
   }

   @Override
   public String getTypeName() {
      return "3DSOLID";
   }

   @Override
   public boolean onString(short groupCode, String value, ReadContext context) {
      switch (groupCode) {
         case 350:
            Long handle = Handle.parse(value);
            // A zero handle means no reference, so nothing is awaited, but the group still counts
            // as handled.
            if (handle.longValue() != 0) {
               context.awaitObject(handle, new AwaitedObjectHandler(this));
            }
            return true;
         default:
            return super.onString(groupCode, value, context);
      }
   }

   @Override
   public void visitTable(CountingWriter output) {
      super.visitTable(output);
      // Older formats write neither the AcDb3dSolid subclass marker nor the group 350 reference.
      if (getDocument().isNewFormat()) {
         output.addString(100, "AcDb3dSolid");
         output.writeEntityRef(350, acisData);
      }
   }

   @Override
   public void drawWithMode(BoundingBox extents,
                            Transform3D ow,
                            ReferenceLoadMode loadMode) {
      // empty
   }

   @Override
   public boolean isExtrusionFlipped() {
      return true;
   }

   @Override
   public void render(EntityVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public Severity getPersistence() {
      return Severity.Venial;
   }
}
