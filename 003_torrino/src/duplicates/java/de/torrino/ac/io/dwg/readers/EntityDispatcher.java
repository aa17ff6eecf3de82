/*
 * Attaches each entity read from a DWG file to the object that owns it, which is named by the
 * parent handle given at construction. Most visit methods route through addToBlock, which hands
 * the entity to the block resolved from that handle and copies the block's owner handle onto it.
 * Attributes prefer an owning insert. Polyline and mesh vertices and faces go straight into their
 * owning polyline or mesh, and sequence ends go to a polyline or an insert. When the expected
 * owner is absent, a handle reference warning is reported instead, and block entities are ignored.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.Ac3dFace;
import de.torrino.ac.db.AcAcisBasedEntity;
import de.torrino.ac.db.AcArc;
import de.torrino.ac.db.AcAttribute;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlock;
import de.torrino.ac.db.AcCircle;
import de.torrino.ac.db.AcDimension;
import de.torrino.ac.db.AcEllipse;
import de.torrino.ac.db.AcEndBlock;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHatch;
import de.torrino.ac.db.AcIdBlockReference;
import de.torrino.ac.db.AcImage;
import de.torrino.ac.db.AcInsert;
import de.torrino.ac.db.AcLeader;
import de.torrino.ac.db.AcLine;
import de.torrino.ac.db.AcLwPolyline;
import de.torrino.ac.db.AcMLeader;
import de.torrino.ac.db.AcMLine;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcMesh;
import de.torrino.ac.db.AcOleBase;
import de.torrino.ac.db.AcPoint;
import de.torrino.ac.db.AcPolyFaceMesh;
import de.torrino.ac.db.AcPolyMesh;
import de.torrino.ac.db.AcPolyline;
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcProxyEntity;
import de.torrino.ac.db.AcRay;
import de.torrino.ac.db.AcSeqEnd;
import de.torrino.ac.db.AcShape;
import de.torrino.ac.db.AcSolid;
import de.torrino.ac.db.AcSplineBase;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcText;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.db.AcTrace;
import de.torrino.ac.db.AcUnknownEntity;
import de.torrino.ac.db.AcViewport;
import de.torrino.ac.db.AcWipeout;
import de.torrino.ac.db.AcXLine;
import de.torrino.ac.db.GroupAcisBasedEntityVisitor;
import de.torrino.ac.db.GroupDimensionsEntityVisitor;
import de.torrino.ac.db.GroupOleFramesEntityVisitor;
import de.torrino.ac.db.GroupSplineBasedEntityVisitor;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * One instance serves one parent handle, and both fields are final, so every entity visited
 * through an instance is attached under the same parent.
 */
class EntityDispatcher implements
                       GroupAcisBasedEntityVisitor,
                       GroupDimensionsEntityVisitor,
                       GroupOleFramesEntityVisitor,
                       GroupSplineBasedEntityVisitor
{
  @NotNull
  private final DwgReader reader;

  /**
   * Handle of the object that owns the visited entities; depending on the entity kind it is read
   * as a block, an insert, a polyline or a mesh.
   */
  @NotNull
  private final AcHandle parentHandle;

  EntityDispatcher(@NotNull DwgReader reader, @NotNull AcHandle parentHandle) {
    this.reader = reader;
    this.parentHandle = parentHandle;
  }

  /**
   * Block lookup is left to ReadHelper.setBlockFromHandle, which calls back with the block. The
   * entity is added first and then takes the block's soft owner handle as its own owner; if the
   * block has no such handle, the entity's owner is left untouched.
   */
  private void addToBlock(@NotNull AcEntity<?> entity) {
    ReadHelper.setBlockFromHandle(reader, parentHandle, block -> {
      block.addEntity(entity);
      final AcHandle softHandleToOwnerObject = block.getSoftHandleToOwnerObject();
      if (softHandleToOwnerObject != null) {
        entity.acceptOwner(softHandleToOwnerObject);
      }
    });
  }

  /**
   * Grouped kinds (ACIS-based, dimensions, OLE frames, splines) each have one method per group,
   * and all of them go straight into the parent block.
   */
  @Override
  public void visitAcisEntity(@NotNull AcAcisBasedEntity<?> entity) {
    addToBlock(entity);
  }

  // from GroupDimensionsEntityVisitor
  @Override
  public void visitDimension(@NotNull AcDimension<?> entity) {
    addToBlock(entity);
  }

  // from GroupOleFramesEntityVisitor
  @Override
  public void visitOleFrame(@NotNull AcOleBase<?> ole) {
    addToBlock(ole);
  }

  // from GroupSplineBasedEntityVisitor
  @Override
  public void visitSplineBase(@NotNull AcSplineBase<?> entity) {
    addToBlock(entity);
  }

  // from EntityVisitor
  @Override
  public void visit(@NotNull AcArc entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull Ac3dFace entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcAttributeDefinition entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcAttribute entity) {
    // An attribute under an insert joins that insert's attribute list, not the block; only when
    // the parent handle yields no AcInsert does it fall back to the block.
    AcInsert insert = parentHandle.getObjectAs(AcInsert.class);
    if (insert != null) {
      insert.addAttribute(entity);
    } else {
      addToBlock(entity);
    }
  }

  @Override
  public void visit(@NotNull AcTable entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcIdBlockReference entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcBlock entity) {
    // blocks are not added to their parent
  }

  @Override
  public void visit(@NotNull AcCircle entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcEllipse entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcEndBlock entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcHatch entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcImage entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcInsert entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcLeader entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcLine entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcLwPolyline entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcMesh entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcMLine entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcMText entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcMLeader entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPoint entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPolyFaceMesh entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPolyFaceMesh.Face entity) {
    // Polyface faces go into the mesh's face container rather than the block; if the parent handle
    // yields no AcPolyFaceMesh, a warning is reported and the face is kept nowhere.
    final AcPolyFaceMesh mesh = parentHandle.getObjectAs(AcPolyFaceMesh.class);
    if (mesh == null)
      reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
    else
      mesh.getFaces().addEntity(entity);
  }

  @Override
  public void visit(@NotNull AcPolyFaceMesh.Vertex entity) {
    // Vertices follow the same rule as faces but are added through addVertex; the same POLYLINE
    // warning label is used for each polyline and mesh vertex kind.
    final AcPolyFaceMesh mesh = parentHandle.getObjectAs(AcPolyFaceMesh.class);
    if (mesh == null)
      reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
    else
      mesh.addVertex(entity);
  }

  @Override
  public void visit(@NotNull AcPolyline2D entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPolyline2D.Vertex entity) {
    final AcPolyline2D polyline = parentHandle.getObjectAs(AcPolyline2D.class);
    if (polyline == null)
      reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
    else
      polyline.addVertex(entity);
  }

  @Override
  public void visit(@NotNull AcPolyline3D entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPolyline3D.Vertex entity) {
    final AcPolyline3D polyline = parentHandle.getObjectAs(AcPolyline3D.class);
    if (polyline == null)
      reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
    else
      polyline.addVertex(entity);
  }

  @Override
  public void visit(@NotNull AcPolyMesh entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcPolyMesh.Vertex entity) {
    final AcPolyMesh polyline = parentHandle.getObjectAs(AcPolyMesh.class);
    if (polyline == null)
      reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
    else
      polyline.addVertex(entity);
  }

  @Override
  public void visit(@NotNull AcRay entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcSeqEnd entity) {
    // The polyline check runs first and returns, so a sequence end gets at most one owner; the
    // insert is tried only when the parent handle yields no AcPolyline.
    final AcPolyline polyline = parentHandle.getObjectAs(AcPolyline.class);
    if (polyline != null) {
      polyline.addEntity(entity); // add to linked entities
      return;
    }

    final AcInsert insert = parentHandle.getObjectAs(AcInsert.class);
    if (insert != null) {
      insert.addEntity(entity);
    } else {
      // Neither owner type was found, so the warning names both expected kinds and the sequence
      // end is dropped.
      reader.showHandleReferenceWarning(parentHandle, "INSERT/POLYLINE");
    }

  }

  @Override
  public void visit(@NotNull AcShape entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcSolid entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcText entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcTolerance entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcTrace entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcViewport entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcWipeout entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcXLine entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcProxyEntity entity) {
    addToBlock(entity);
  }

  @Override
  public void visit(@NotNull AcUnknownEntity entity) {
    // Entities of unknown kind are still added to the block like any other.
    addToBlock(entity);
  }
}
