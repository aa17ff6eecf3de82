package unnamed;

import de.torrino.ac.database.AcadEntity;
import de.torrino.ac.database.AlignedDimension;
import de.torrino.ac.database.Arc;
import de.torrino.ac.database.Attribute3;
import de.torrino.ac.database.Attribute2;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.AttributeText;
import de.torrino.ac.database.Block;
import de.torrino.ac.database.Body;
import de.torrino.ac.database.Circle;
import de.torrino.ac.database.DetailView;
import de.torrino.ac.database.Dimension2;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.EntityVisitor;
import de.torrino.ac.database.Face;
import de.torrino.ac.database.Face3D;
import de.torrino.ac.database.FaceRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.Image;
import de.torrino.ac.database.ImageWipeout;
import de.torrino.ac.database.Insert;
import de.torrino.ac.database.InsertOwner;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Link;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.MText;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MeshVertex;
import de.torrino.ac.database.MultiInsert;
import de.torrino.ac.database.MultiLeader;
import de.torrino.ac.database.MultiLeaderGroup;
import de.torrino.ac.database.OleEmbed;
import de.torrino.ac.database.OleFrame;
import de.torrino.ac.database.OrdinateDimension;
import de.torrino.ac.database.PointCloud;
import de.torrino.ac.database.PointEntity;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.Polyface;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.PolygonMeshVertex;
import de.torrino.ac.database.ProxyEntity;
import de.torrino.ac.database.RasterImage;
import de.torrino.ac.database.Region;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.ShapeSymbol;
import de.torrino.ac.database.Solid;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.Table;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TextEntity2;
import de.torrino.ac.database.Trace;
import de.torrino.ac.database.UnknownEntity;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.XLine;
import de.torrino.ac.io.dwg.DwgStream;

/**
 * Sends each entity either into an owner that is already open and found through the handle, or
 * into a block via DimStyleLinkReader.
 */
class EntityWriterVisitor implements EntityVisitor {
    private final DwgStream out;
    private final Handle    handle;

    public EntityWriterVisitor(DwgStream out, Handle handle) {
        this.out = out;
        this.handle = handle;
    }

    private void writeEntity(AcadEntity<?> entity) {
        // The entity is added to the block only when the callback is invoked, not by this call
        // itself.
        DimStyleLinkReader.resolveBlockHandle(this.out, this.handle, new AttachedCallback(this, entity));
    }

    @Override
    public void visit(Solid entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Polyface entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Ellipse entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AttributeDefinition entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Face entity) {
        // A Face inside an open MultiInsert becomes part of it rather than standing alone.
        MultiInsert i = this.handle.findEntity(MultiInsert.class);
        if (i != null) {
            i.addFace(entity);
            return;
        }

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
     * Blocks are not written here.
     */
    @Override
    public void visit(Block entity) {
    }

    @Override
    public void visit(Hatch entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Arc entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Leader entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Region entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(ShapeEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(RasterImage entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MultiInsert entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MultiLeader entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(XLine entity) {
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
    public void visit(MultiLeaderGroup entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MTextEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Table entity) {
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
    public void visit(PointEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(PolyFaceMesh entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(FaceRecord entity) {
        // A vertex with no open mesh makes the stream open a POLYLINE record at this handle and is
        // not added anywhere.
        PolyFaceMesh m = this.handle.getObject(PolyFaceMesh.class);
        if (m == null) {
            this.out.openRecord(this.handle, "POLYLINE");
        } else {
            m.getVertices().add(entity);
        }
    }

    @Override
    public void visit(PolygonMeshVertex entity) {
        PolyFaceMesh m = this.handle.getObject(PolyFaceMesh.class);
        if (m == null) {
            this.out.openRecord(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(Attribute2 entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Attribute3 entity) {
        // Attributes without an open Attribute2 likewise fall back to opening a POLYLINE record.
        Attribute2 m = this.handle.getObject(Attribute2.class);
        if (m == null) {
            this.out.openRecord(this.handle, "POLYLINE");
        } else {
            m.addAttribute(entity);
        }
    }

    @Override
    public void visit(MText entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AttributeText entity) {
        MText m = this.handle.getObject(MText.class);
        if (m == null) {
            this.out.openRecord(this.handle, "POLYLINE");
        } else {
            m.addSegment(entity);
        }
    }

    @Override
    public void visit(PolygonMesh entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(MeshVertex entity) {
        PolygonMesh m = this.handle.getObject(PolygonMesh.class);
        if (m == null) {
            this.out.openRecord(this.handle, "POLYLINE");
        } else {
            m.addVertex(entity);
        }
    }

    @Override
    public void visit(DetailView entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Body entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Insert entity) {
        // InsertOwner is checked before MultiInsert, so an insert goes to only one container, and
        // an InsertOwner wins when both are open.
        InsertOwner iOwner = this.handle.findEntity(InsertOwner.class);
        if (iOwner != null) {
            iOwner.addInsert(entity);
            return;
        }

        MultiInsert i = this.handle.findEntity(MultiInsert.class);
        if (i != null) {
            i.addInsert(entity);
            return;
        }

        this.out.openRecord(this.handle, "INSERT/POLYLINE");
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
    public void visit(Spline entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(TextEntity2 entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Link entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(PointCloud entity) {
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
    public void visit(ProxyEntity entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Dimension2 entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Circle entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(AlignedDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Trace entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Face3D entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(OrdinateDimension entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(Image entity) {
        this.writeEntity(entity);
    }

    @Override
    public void visit(UnknownEntity entity) {
        this.writeEntity(entity);
    }

}
