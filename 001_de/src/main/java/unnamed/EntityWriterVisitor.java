/*
 * Places each entity read at one handle into the structure it belongs to. Most entity types go to
 * writeEntity, which asks DwgObjectDispatcher to resolve the block for the handle. Through
 * AttachedCallback it then adds the entity to that block and copies the block's owner. Attributes,
 * sequence ends, faces and vertices are instead added to the object of the matching type found
 * through the handle, and when none is found the reader gets a one-time warning. Block entities
 * themselves are ignored.
 */
package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.AlignedDimension;
import de.torrino.ac.database.AngularThreePointDimension;
import de.torrino.ac.database.CircleEntity;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.BlockEnd;
import de.torrino.ac.database.Region;
import de.torrino.ac.database.BodyEntity;
import de.torrino.ac.database.Ray;
import de.torrino.ac.database.DiameterDimension;
import de.torrino.ac.database.EntityHost;
import de.torrino.ac.database.EntityVisitor;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.ImageWipeout;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.ToleranceEntity;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Polyline3d;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Mline;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OrdinateDimension;
import de.torrino.ac.database.Trace;
import de.torrino.ac.database.PointEntity;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.Face3d;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.XLine;
import de.torrino.ac.database.RadialDimension;
import de.torrino.ac.database.RasterImage;
import de.torrino.ac.database.RotatedDimension;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.Arc;
import de.torrino.ac.database.Solid3dEntity;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.Text;
import de.torrino.ac.database.TwoLineAngularDimension;
import de.torrino.ac.database.UnknownEntity;
import de.torrino.ac.database.Vertex2d;
import de.torrino.ac.database.Vertex3d;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.Line;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Sends each entity either into an owner that is already open and found through the handle, or
 * into a block via DwgObjectDispatcher.
 */
class EntityWriterVisitor implements EntityVisitor {
    /**
     * Passed to the dispatcher for block resolution and used for warnOnce when no owner is found.
     */
    private final DwgFormatReader out;
    /**
     * Handle of the object being placed; getObject on it returns an object of the requested type
     * or null, as the null checks below rely on.
     */
    private final Handle    handle;

    public EntityWriterVisitor(DwgFormatReader out, Handle handle) {
        this.out = out;
        this.handle = handle;
    }

    /**
     * The entity reaches a block only through AttachedCallback, which adds it and copies the
     * block's owner handle.
     */
    private void writeEntity(AcadEntity<?> entity) {
        DwgObjectDispatcher.resolveBlockHandle(this.out, this.handle, new AttachedCallback(this, entity));
    }

    @Override
    public void visit(TwoLineAngularDimension entity) {
        // Dimension types, like most entities here, need no owner lookup and go straight to a
        // block.
        this.writeEntity(entity);
    }

    @Override
    public void visit(Face3d entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AngularThreePointDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Solid3dEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AlignedDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Arc entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AttributeDefinition entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Attribute entity) {
        // An attribute inside an open insert becomes part of it rather than standing alone.
        MultiInsert i = this.handle.getObject(MultiInsert.class);
        if (i != null) {
            i.addAttribute(entity);
            return;
        }

        // Reached only when no MultiInsert is found at the handle, so the attribute becomes a free
        // entity in a block.
        this.writeEntity(entity);
    }

    @Override
    public void visit(TableEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(IdBlockReference entity) {
        this.writeEntity(entity);
    }

    /**
     * Block entities are ignored: nothing is added and no warning is given.
     */
    @Override
    public void visit(Block entity) {
    }

    @Override
    public void visit(BodyEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(CircleEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(DiameterDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Ellipse entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(BlockEnd entity) {
        // BlockEnd is placed in a block like an ordinary entity, unlike SeqEnd, which needs an
        // owner.
        this.writeEntity(entity);
    }

    @Override
    public void visit(Hatch entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(RasterImage entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MultiInsert entity) {
        // The insert itself goes to a block; Attribute and SeqEnd visits can later find it through
        // the handle.
        this.writeEntity(entity);
    }

    @Override
    public void visit(Leader entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Line entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(LwPolyline entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(SubDMesh entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MultiLeader entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(RotatedDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Mline entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MTextEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(OleFrame entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(OleEmbed entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(OrdinateDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(PointEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(PolyFaceMesh entity) {
        // The mesh itself goes to a block; its faces and PolygonMeshVertex entries are added to it
        // through the handle.
        this.writeEntity(entity);
    }

    @Override
    public void visit(FaceRecord entity) {
        // A face with no open mesh is reported at this handle and is not added anywhere.
        PolyFaceMesh m = this.handle.getObject(PolyFaceMesh.class);
        if (m == null) {
            this.out.warnOnce(this.handle, "POLYLINE");
        } else {
            // Faces go straight into the vertex list rather than through addVertex.
            m.getVertices().add(entity);
        }
    }

    @Override
    public void visit(PolygonMeshVertex entity) {
        // A PolygonMeshVertex is added to a PolyFaceMesh; MeshVertex is the type that goes to a
        // PolygonMesh.
        PolyFaceMesh m = this.handle.getObject(PolyFaceMesh.class);
        if (m == null) {
            // warnOnce gets the handle and the name of the owner type that was expected.
            this.out.warnOnce(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(PolygonMesh entity) {
        // The mesh goes to a block; its MeshVertex entries are added to it through the handle.
        this.writeEntity(entity);
    }

    @Override
    public void visit(MeshVertex entity) {
        PolygonMesh m = this.handle.getObject(PolygonMesh.class);
        if (m == null) {
            this.out.warnOnce(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(RadialDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Ray entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Region entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(SeqEnd entity) {
        // The sequence end goes to the open owner (a polyline or an insert with attributes), which
        // keeps it apart from its children; without one the handle is reported.
        EntityHost iOwner = this.handle.getObject(EntityHost.class);
        // EntityHost is tried first, so an object that is both an EntityHost and a MultiInsert
        // takes the sequence end as a host.
        if (iOwner != null) {
            iOwner.add(entity);
            return;
        }
        MultiInsert i = this.handle.getObject(MultiInsert.class);
        if (i != null) {
            i.add(entity);
            return;
        }
        // Neither owner type was found, so the warning names both.
        this.out.warnOnce(this.handle, "INSERT/POLYLINE");
    }

    @Override
    public void visit(ShapeSymbol entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(SolidEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Polyline2d entity) {
        // The polyline goes to a block; its Vertex2d entries are later added to it through the
        // handle.
        this.writeEntity(entity);
    }

    @Override
    public void visit(Vertex2d entity) {
        // Vertices without an open polyline likewise are only reported.
        Polyline2d m = this.handle.getObject(Polyline2d.class);
        if (m == null) {
            this.out.warnOnce(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(Polyline3d entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Vertex3d entity) {
        // Only a Polyline3d takes a Vertex3d; any other object at the handle leads to the warning.
        Polyline3d m = this.handle.getObject(Polyline3d.class);
        if (m == null) {
            this.out.warnOnce(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(Text entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(ToleranceEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Trace entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Viewport entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(ImageWipeout entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(XLine entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(UnknownEntity entity) {
        // Unknown entities are kept and placed in a block like known ones, rather than dropped.
        this.writeEntity(entity);
    }

    @Override
    public void visit(Spline entity) {
        // Spline, like the other plain entity types, needs no owner lookup.
        this.writeEntity(entity);
    }
}
