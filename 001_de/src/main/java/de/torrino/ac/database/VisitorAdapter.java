/*
 * Implements the entity visitor interface with empty bodies, so a subclass overrides only the
 * types it handles. Two methods do work. The group visit hands each item to its own accept
 * together with the same data, so the items reach whatever overrides exist. The catch-all for a
 * plain AcadEntity only logs a debug message.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.util.debug.Debug;

/**
 * An entity visitor with empty default implementations.
 * Using this class as base class allows you to only overload
 * each visitor method you are interested in.
 */
public abstract class VisitorAdapter<T> implements EntityTypes<T> {

    /**
     * Document-level hook, called without data and empty by default.
     */
    @Override
    public void visit(Document doc) {
    }

    @Override
    public void visit(Face3d pf, T data) {
    }

    @Override
    public void visit(Arc solid, T data) {
    }

    @Override
    public void visit(Block block, T data) {
    }

    @Override
    public void visit(CircleEntity arc, T data) {
    }

    @Override
    public void visit(Dimension<?> dim, T data) {
    }

    @Override
    public void visit(MultiInsert multiInsert, T data) {
    }

    @Override
    public void visit(ImageWipeout imageWipeout, T data) {
    }

    @Override
    public void visit(Line xline, T data) {
    }

    @Override
    public void visit(PointEntity pt, T data) {
    }

    @Override
    public void visit(Polyline2d attrib, T data) {
    }

    @Override
    public void visit(Polyline3d mtxt, T data) {
    }

    @Override
    public void visit(PolygonMesh polygonMesh, T data) {
    }

    @Override
    public void visit(PolyFaceMesh mesh, T data) {
    }

    @Override
    public void visit(ShapeSymbol shape, T data) {
    }

    @Override
    public void visit(SolidEntity solid, T data) {
    }

    @Override
    public void visit(Text text, T data) {
    }

    @Override
    public void visit(Trace pointCloud, T data) {
    }

    @Override
    public void visit(AttributeDefinition attrib, T data) {
    }

    @Override
    public void visit(Attribute face, T data) {
    }

    public void visit(EntityGroup<?> group, T data) {
        for (AcadEntity<?> ac : group.getItems()) {
            ac.accept(this, data);
        }
    }

    @Override
    public void visit(LwPolyline poly1, T data) {
    }

    @Override
    public void visit(Ellipse leader, T data) {
    }

    @Override
    public void visit(Spline spline, T data) {
    }

    @Override
    public void visit(MTextEntity mtxt, T data) {
    }

    @Override
    public void visit(Hatch shape, T data) {
    }

    @Override
    public void visit(RasterImage rimg, T data) {
    }

    @Override
    public void visit(Leader leader, T data) {
    }

    @Override
    public void visit(Viewport view, T data) {
    }

    @Override
    public void visit(Region body, T data) {
    }

    @Override
    public void visit(ToleranceEntity link, T data) {
    }

    @Override
    public void visit(Mline mg, T data) {
    }

    @Override
    public void visit(TableEntity table, T data) {
    }

    @Override
    public void visit(IdBlockReference idBlock, T data) {
    }

    @Override
    public void visit(OleFrame oleFrame, T data) {
    }

    @Override
    public void visit(OleEmbed ole, T data) {
    }

    @Override
    public void visit(SubDMesh mesh, T data) {
    }

    @Override
    public void visit(MultiLeader entity, T data) {
    }

    @Override
    public void visit(Ray entity, T data) {
    }

    @Override
    public void visit(XLine entity, T data) {
    }

    /**
     * Catch-all for entities that have no more specific overload; it only logs, so a subclass
     * overrides it to handle such entities.
     */
    @Override
    public void visit(AcadEntity<?> entity, T data) {
        Debug.message("Converting simple ENTITY!");
    }
}
