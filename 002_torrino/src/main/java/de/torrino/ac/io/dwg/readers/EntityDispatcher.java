/*
 * Places each loaded drawing entity, through visitor callbacks, into the container named by the
 * parent handle given at construction. Most entity kinds go through addToBlock. It resolves the
 * handle to a block via ReadHelper.setBlockFromHandle, adds the entity there and passes on the
 * block's owner handle. An attribute goes to an INSERT when the handle yields one. Vertices of 2D,
 * 3D, mesh and poly-face polylines, and poly-face faces, go to the matching polyline type, with a
 * reader warning when the handle yields something else. Block and sequence-end objects are left
 * alone. Each instance is bound to one reader and one parent handle, so every entity visited
 * through it goes to the same owner.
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
import de.torrino.ac.db.AcLight;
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
import de.torrino.ac.db.AcPolyline2D;
import de.torrino.ac.db.AcPolyline3D;
import de.torrino.ac.db.AcProxyEntity;
import de.torrino.ac.db.AcRay;
import de.torrino.ac.db.AcSectionObject;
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
 * This class builds the entity structure from the loaded objects.
 * It takes care, that an entity is added to either a <code>BLOCK</code>,
 * or belongs to an <code>INSERT</code> block reference or is part of the
 * definition of a <code>POLYLINE</code> (i.e., is a <code>VERTEX</code> or
 * <code>SEQEND</code>).
 */
class EntityDispatcher implements GroupAcisBasedEntityVisitor, GroupDimensionsEntityVisitor, GroupOleFramesEntityVisitor,
        GroupSplineBasedEntityVisitor {
    /**
     * Needed both to resolve the parent block and to report handle references that do not point to
     * the expected owner.
     */
    @NotNull
    private final DwgReader reader;
    /**
     * The handle of the owning object. Each visit decides by the entity's type whether to treat it
     * as a block, an INSERT or a polyline.
     */
    @NotNull
    private final AcHandle parentHandle;

    /**
     * Both arguments are stored as given; no lookup happens until an entity is visited.
     */
    EntityDispatcher(@NotNull final DwgReader reader, @NotNull final AcHandle parentHandle) {
        this.reader = reader;
        this.parentHandle = parentHandle;
    }

    /**
     * Adds an AC entity to its parent block.
     *
     * @param entity the AC entity to add
     */
    private void addToBlock(@NotNull AcEntity<?> entity) {
        // The lambda receives the block that the parent handle resolves to; the entity is added to
        // that block and takes its owner from it.
        ReadHelper.setBlockFromHandle(reader, parentHandle, (AcBlock block) -> {
            block.addEntity(entity);
            AcHandle ownerHandle = block.getSoftHandleToOwnerObject();
            // The owner is only passed on when the block has a soft owner handle; otherwise the
            // entity keeps whatever owner it already had.
            if (ownerHandle != null) entity.acceptOwner(ownerHandle);
        });
    }

    /**
     * All four group callbacks (ACIS-based, dimension, OLE-frame and spline-based families) treat
     * every member of their family like a plain block entity.
     */
    @Override
    public void visitAcisEntity(@NotNull AcAcisBasedEntity<?> acisBasedEntity) {
        addToBlock(acisBasedEntity);
    }

    @Override
    public void visitDimension(@NotNull AcDimension<?> dimension) {
        addToBlock(dimension);
    }

    @Override
    public void visitOleFrame(@NotNull AcOleBase<?> oleBase) {
        addToBlock(oleBase);
    }

    @Override
    public void visitSplineBase(@NotNull AcSplineBase<?> splineBase) {
        addToBlock(splineBase);
    }

    @Override
    public void visit(@NotNull AcArc arc) {
        addToBlock(arc);
    }

    @Override
    public void visit(@NotNull Ac3dFace ac3dFace) {
        addToBlock(ac3dFace);
    }

    @Override
    public void visit(@NotNull AcAttributeDefinition subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcAttribute subject) {
        // Is it an attribute for an INSERT?
        AcInsert insert = parentHandle.getObjectAs(AcInsert.class);
        // When the parent handle yields an INSERT, the attribute joins that reference's attribute
        // list and is not placed in any block. Any other parent makes it an ordinary block member.
        if (insert != null ) {
            insert.addAttribute(subject);
        } else {
            // Just add to normal block
            addToBlock(subject);
        }
    }

    @Override
    public void visit(@NotNull AcTable subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcIdBlockReference subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcBlock subject) {
        // Nothing to do
    }

    @Override
    public void visit(@NotNull AcCircle subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcEllipse subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcEndBlock subject) {
        // The end-of-block marker is stored in the block like any drawn entity, unlike the
        // sequence end, which is dropped.
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcHatch subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcImage subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcInsert subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcLeader subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcLight subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcLine subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcLwPolyline subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcMesh subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcMLine subject) {
        addToBlock(subject);

    }

    @Override
    public void visit(@NotNull AcMText subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcMLeader subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPoint subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPolyFaceMesh subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPolyFaceMesh.Face subject) {
        // Faces go into the mesh's separate face collection, not its vertex list, so face and
        // vertex order are kept apart.
        AcPolyFaceMesh ownerEntity = parentHandle.getObjectAs(AcPolyFaceMesh.class);
        if (ownerEntity == null) {
            // If the handle does not yield a poly-face mesh, the face is not stored anywhere; only
            // the warning records it.
            reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
        } else {
            ownerEntity.getFaces().addEntity(subject);
        }

    }

    @Override
    public void visit(@NotNull AcPolyFaceMesh.Vertex subject) {
        // Poly-face vertices and faces share the same owner lookup but fill different lists of the
        // mesh.
        AcPolyFaceMesh ownerEntity = parentHandle.getObjectAs(AcPolyFaceMesh.class);
        if (ownerEntity == null) {
            reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
        } else {
            ownerEntity.addVertex(subject);
        }

    }

    @Override
    public void visit(@NotNull AcPolyline2D subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPolyline2D.Vertex subject) {
        // A 2D vertex is only accepted by an AcPolyline2D owner; any other result drops the vertex
        // and raises the warning.
        AcPolyline2D ownerEntity =parentHandle.getObjectAs(AcPolyline2D.class);
        if (ownerEntity == null) {
            reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
        } else {
            ownerEntity.addVertex(subject);
        }
    }

    @Override
    public void visit(@NotNull AcPolyline3D subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPolyline3D.Vertex subject) {
        // The same rule holds for 3D vertices: they need an AcPolyline3D owner or are dropped with
        // a warning.
        AcPolyline3D ownerEntity = parentHandle.getObjectAs(AcPolyline3D.class);
        if (ownerEntity == null) {
            reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
        } else {
            ownerEntity.addVertex(subject);
        }
    }

    @Override
    public void visit(@NotNull AcPolyMesh subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcPolyMesh.Vertex subject) {
        // Mesh vertices need an AcPolyMesh owner; otherwise they are dropped with the same
        // warning.
        AcPolyMesh ownerEntity = parentHandle.getObjectAs(AcPolyMesh.class);
        if (ownerEntity == null) {
            reader.showHandleReferenceWarning(parentHandle, "POLYLINE");
        } else {
            ownerEntity.addVertex(subject);
        }
    }

    @Override
    public void visit(@NotNull AcRay subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcSectionObject subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcSeqEnd subject) {
        // nothing to do
    }

    @Override
    public void visit(@NotNull AcShape subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcSolid subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcText subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcTolerance subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcTrace subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcViewport subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcWipeout subject) {
        addToBlock(subject);
    }

    @Override
    public void visit(@NotNull AcXLine subject) {
        addToBlock(subject);
    }

    /**
     * Proxy entities are placed in the block like any other entity, so their content stays
     * attached to its owner.
     */
    @Override
    public void visit(@NotNull AcProxyEntity subject) {
        addToBlock(subject);
    }

    /**
     * Entities of unrecognised type are still added to the parent block rather than dropped.
     */
    @Override
    public void visit(@NotNull AcUnknownEntity subject) {
        addToBlock(subject);
    }
}
