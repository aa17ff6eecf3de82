package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.Point2;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Vector3;

/**
 * {@code 3DFACE} entity: a plane figure of three or four corners in world coordinates, with
 * edges that may be hidden.
 */
public class Face3d extends AcadEntity<Face3d> {

    /** The corners; a face with less than four corners has null slots at the end. */
    private final Point2[] corners = new Point2[4];
    /** Bit i set means edge i (from corner i to the next corner) is hidden. */
    private short invisibleEdges;

    public Face3d(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject from, CopyContext context) {
        super.copyFrom(from, context);
        final Face3d other = (Face3d) from;
        // The corner points themselves are shared with the source face, not duplicated.
        System.arraycopy(other.corners, 0, corners, 0, corners.length);
        invisibleEdges = other.invisibleEdges;
    }

    /**
     * An entity has no counterpart in another document.
     */
    @Override
    public Face3d newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected Face3d newCopy(Document destinationDb) {
        return new Face3d(destinationDb);
    }

    @Override
    protected Face3d newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    /**
     * Sets the corners; slots not given are cleared.
     *
     * @param corners one to four corners
     */
    public void setCorners(Point2... corners) {
        // Zero corners or more than four are rejected before any slot changes.
        if (corners.length == 0 || corners.length > this.corners.length) {
            throw new IllegalArgumentException("Need 1 to 4 corners!");
        }
        for (int i = 0; i < this.corners.length; i++) {
            // For example, three corners leave slot 3 null.
            this.corners[i] = i < corners.length ? corners[i] : null;
        }
    }

    /**
     * Returns the hidden edges mask: bit i set means edge i is hidden.
     *
     * @return the mask
     */
    public int getFlags() {
        return invisibleEdges;
    }

    public void setInvisibleEdges(short invisibleEdges) {
        // An event is fired only when the mask actually changes. Loading through onShort sets it
        // without an event.
        if (invisibleEdges != this.invisibleEdges) {
            final short oldValue = this.invisibleEdges;
            this.invisibleEdges = invisibleEdges;
            firePropertyChange("3DFACE.invisibleEdges", oldValue, invisibleEdges);
        }
    }

    /**
     * Returns the corners up to the last one set.
     *
     * @param force4 if {@code false}, a face with less than four corners is padded with its last
     *               corner to four corners
     * @return the corners
     */
    public List<Point2> getPoints(boolean force4) {
        // Only trailing empty slots are cut. A null before the last set corner stays in the list.
        int count = corners.length;
        while (count > 0 && corners[count - 1] == null) {
            count--;
        }
        // An immutable empty list is returned when no corner is set.
        if (count == 0) {
            return Collections.emptyList();
        }
        final List<Point2> result = new ArrayList<>(corners.length);
        for (int i = 0; i < count; i++) {
            result.add(corners[i]);
        }
        if (!force4) {
            for (int i = count; i < corners.length; i++) {
                // For example, corners a, b, c give a, b, c, c.
                result.add(corners[count - 1]);
            }
        }
        return result;
    }

    // Load

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 10: case 11: case 12: case 13:
            case 20: case 21: case 22: case 23:
            case 30: case 31: case 32: case 33: {
                // The last digit selects the corner: 22 is the y of corner 2.
                final int index = code % 10;
                // Each coordinate comes in its own group, so the corner built so far is copied and
                // extended. This keeps x when y arrives, in either order.
                final Vector3 corner = corners[index] != null ? new Vector3(corners[index]) : new Vector3();
                setCodeValue(corner, code, value);
                corners[index] = corner;
                return true;
            }
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        if (code == 70) {
            invisibleEdges = value;
            return true;
        }
        return super.onShort(code, value, context);
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        writeEntityAs(writer, "AcDbFace");
        for (int i = 0; i < corners.length; i++) {
            if (corners[i] != null) {
                // Corner i is written at code 10 + i, so corner 2 goes to 12. Empty slots are
                // skipped.
                writer.writePoint3d(10 + i, corners[i]);
            }
        }
        writer.writeIntIfChanged(70, invisibleEdges, 0);
    }

    @Override
    public void drawWithMode(BoundingBox zoomTracker, Transform3D transform, ReferenceLoadMode xrefMode) {
        // Drawing stops at the first empty slot, so corners after a gap do not reach the bounding
        // box.
        for (Point2 corner : corners) {
            if (corner == null) {
                break;
            }
            zoomTracker.addVertex(transform.transform(corner));
        }
    }

    @Override
    public String getTypeName() {
        return "3DFACE";
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S data) {
        visitor.visit(this, data);
    }
}
