/*
 * Represents one vertex of a 2D polyline: a position plus start and end width, bulge, tangent
 * direction and an integer flag word, and it also acts as a ModelEvent point by forwarding
 * coordinate calls to its position. Values arrive as group codes in onDouble and onInt (10 and 20
 * position, 40 and 41 widths, 42 bulge, 50 tangent in degrees, 91 flags) and leave through
 * visitTable, which skips values equal to their defaults. The width, bulge and tangent setters
 * fire a property-change event only when the value actually changes. setTangentDir also keeps the
 * ValidTangent vertex flag in step, and collect uses that flag to decide whether the tangent is
 * listed.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;

import java.util.Collection;

import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.Coord;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.ShapeData;
import unnamed.Transform3D;

/**
 * A vertex of a polyline.
 */
public class Vertex2d extends AbstractVertex<Vertex2d, ModelEvent> implements Segment, ModelEvent
{
    /**
     * Package-visible so Vertex2dView can read them directly; 0.0 means no width, and a bulge of
     * 0.0 means a straight segment.
     */
    double startWidth;
    double endWidth;
    double bulge;

    /**
     * The angle counts only while ValidTangent is set; setTangentDir(null) clears that flag but
     * leaves this value as it was.
     */
    private Angle tangentDir = Angle.ZERO_DEGREES;
    /**
     * Raw group 91 value, kept apart from the vertex type flags and written only for NEWER_VERSION
     * targets.
     */
    private int flags;

    /**
     * The constructor.
     *
     * @param document the underlying document
     */
    Vertex2d(Document document)
    {
        super(document, ModelEvent.ORIGIN, VertexType.NONE);
    }

    Vertex2d(Document document, ModelEvent position)
    {
        this(document, position, VertexType.NONE);
    }

    Vertex2d(Document document, ModelEvent position, final double startWidth, final double endWidth)
    {
        // Delegates with bulge 0.0, so the segment starting here is straight.
        this(document, position, 0.0, startWidth, endWidth);
    }

    Vertex2d(Document document, ModelEvent position, double bulge, final double startWidth, final double endWidth)
    {
        this(document, position, bulge, startWidth, endWidth, VertexType.NONE);
    }

    Vertex2d(Document document, ModelEvent position, EnumFlags<VertexType> flags)
    {
        this(document, position, 0.0, 0.0, 0.0, flags);
    }

    /**
     * The constructor.
     *
     * @param document the underlying document
     * @param position the location
     * @param bulge the bulge value
     * @param startWidth the start width
     * @param endWidth the end width
     * @param vertexTypeFlags the flags
     */
    Vertex2d(Document document, ModelEvent position, double bulge, final double startWidth, final double endWidth,
        EnumFlags<VertexType> vertexTypeFlags)
    {
        super(document, position, vertexTypeFlags);
        this.bulge = bulge;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.tangentDir = Angle.ZERO_DEGREES;
    }

    @Override
    protected void copyFrom(DbObject<?> that, CopyContext context)
    {
        // The inherited state is copied first, then every field of this class; the cast requires a
        // Vertex2d source.
        super.copyFrom(that, context);
        Vertex2d vertex = (Vertex2d) that;
        this.startWidth = vertex.startWidth;
        this.endWidth = vertex.endWidth;
        this.bulge = vertex.bulge;
        this.tangentDir = vertex.tangentDir;
        this.flags = vertex.flags;
    }

    @Override
    protected Vertex2d newCopy(Document document)
    {
        return new Vertex2d(document);
    }

    public boolean hasWidth()
    {
        // Exact comparison, so even a width of 1e-12 at either end counts as having width.
        return startWidth != 0.0 || endWidth != 0.0;
    }

    public boolean isSplineControl()
    {
        return vertexType.contains(VertexType.SplineControl);
    }

    public boolean isSplineFit()
    {
        return vertexType.contains(VertexType.SplineFit);
    }

    @Override
    public Point3 getLocation()
    {
        return new Point3(getPosition());
    }

    @Override
    public double getStartWidth()
    {
        return startWidth;
    }

    public void setStartWidth(double startWidth)
    {
        // Plain != comparison: setting the same value fires nothing, while NaN never equals itself
        // and fires an event on every call.
        if (startWidth != this.startWidth)
        {
            double oldStartWidth = this.startWidth;
            this.startWidth = startWidth;
            firePropertyChange("AC.VERTEX.startWidth", oldStartWidth, startWidth);
        }
    }

    @Override
    public double getEndWidth()
    {
        return endWidth;
    }

    public void setEndWidth(double endWidth)
    {
        if (endWidth != this.endWidth)
        {
            double oldEndWidth = this.endWidth;
            this.endWidth = endWidth;
            firePropertyChange("AC.VERTEX.endWidth", oldEndWidth, endWidth);
        }
    }

    public void setWidth(double width)
    {
        // Two separate events can fire, start width first, each only if that width really changes.
        setStartWidth(width);
        setEndWidth(width);
    }

    @Override
    public double getBulge()
    {
        return bulge;
    }

    public void setBulge(double bulge)
    {
        if (bulge != this.bulge)
        {
            double oldBulge = this.bulge;
            this.bulge = bulge;
            firePropertyChange("AC.VERTEX.bulge", oldBulge, bulge);
        }
    }

    /**
     * Sets the tangent direction. This will add the validity flag if {@code tangentDir} is not {@code null},
     * too, otherwise the validity flag is removed.
     *
     * @param tangentDir new direction
     */
    public void setTangentDir(Angle tangentDir)
    {
        if (tangentDir == null)
        {
            removeVertexType(VertexType.ValidTangent);
        }
        else
        {
            if (!tangentDir.equals(this.tangentDir))
            {
                Angle oldValue = this.tangentDir;
                this.tangentDir = tangentDir;
                firePropertyChange("AC.VERTEX.tangentDir", oldValue, tangentDir);
            }

            // The flag is added even when the angle is unchanged, so setting the current angle
            // again still marks it valid.
            addVertexType(VertexType.ValidTangent);
        }
    }

    public void setFlags(int flags)
    {
        // Unlike the width, bulge and tangent setters, no property-change event is fired here.
        this.flags = flags;
    }

    @Override
    public void render(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public void drawWithMode(BoundingBox clip, Transform3D transform, ReferenceLoadMode mode)
    {
        // Only the position counts for the bounds; width and bulge are not taken into account.
        clip.add(transform.transform(getPosition()));
    }

    @Override
    public String getVertexSubclassMarker()
    {
        return "AcDb2dVertex";
    }

    @Override
    public EnumFlags<VertexType> getTypeSet()
    {
        return VertexType.TANGENT_FLAGS;
    }

    @Override
    public void collect(Collection<Node> nodes)
    {
        super.collect(nodes);
        // 10, 20
        nodes.add(ValueEntry.create("infVERTEXposition", position, 10));
        // Widths are always listed, the bulge only when non-zero and the tangent only while
        // ValidTangent is set.
        nodes.add(ValueEntry.create("infVERTEXstartWidth", getStartWidth(), 40));
        nodes.add(ValueEntry.create("infVERTEXendWidth", getEndWidth(), 41));
        if (bulge != 0.0)
            nodes.add(ValueEntry.create("infVERTEXbulge", bulge, 42));

        if (vertexType.contains(VertexType.ValidTangent))
            nodes.add(ValueEntry.create("infVERTEXtangent", tangentDir, 50));
    }

    public Linear createView()
    {
        return new Vertex2dView(this);
    }

    @Override
    public boolean onDouble(final short code, final double value, ReadContext context)
    {
        switch (code)
        {
            case 10:
            case 20:
                // Code 10 or 20 picks which coordinate of the position changes; codes not handled
                // in this switch go to the superclass.
                position = Coords.withPoint2DCoordinate(position, code, value);
                return true;
            case 40:
                startWidth = value;
                return true;
            case 41:
                endWidth = value;
                return true;
            case 42:
                bulge = value;
                return true;
            case 50:
                // The angle is stored directly, with no property-change event and no change to the
                // ValidTangent flag.
                tangentDir = Angle.fromDegrees(value);
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onInt(final short code, final int value, ReadContext context)
    {
        switch (code)
        {
            case 91:
                flags = value;
                return true;
        }
        return super.onInt(code, value, context);
    }

    @Override
    public void visitTable(CountingWriter target)
    {
        // The inherited part goes first, then codes 40 to 50, then 91 and the extras, so group
        // codes stay in ascending order.
        super.visitTable(target);
        // 40, 41, 42, 50
        Polyline2d attributes = getOwnerAs(Polyline2d.class);
        // When a Polyline2d extension is present, its widths act as the defaults, so a width is
        // written only if it differs from them; otherwise the default is 0.0.
        if (attributes != null)
        {
            // For example, polyline widths 2.0 and 2.0 with a vertex start width of 2.0 write no
            // code 40, while 3.0 would be written.
            target.writeDoubleIfChanged(40, startWidth, attributes.getStartWidth());
            target.writeDoubleIfChanged(41, endWidth, attributes.getEndWidth());
        }
        else
        {
            target.writeDoubleIfChanged(40, startWidth, 0.0);
            target.writeDoubleIfChanged(41, endWidth, 0.0);
        }
        target.writeDoubleIfChanged(42, bulge, 0.0);
        // The tangent is compared with 0.0, so a zero angle is left out even when ValidTangent is
        // set.
        target.writeValueIfChanged(50, tangentDir, 0.0);

        // Group 91 goes only to targets that contain DrawingVersion.NEWER_VERSION.
        if (target.getTarget().isAtLeast(DrawingVersion.NEWER_VERSION))
            target.addInt(91, flags);
        writeExtras(target);
    }

    /**
     * Gets an immutable copy of the position.
     *
     * @return immutable position
     */
    public ModelEvent getImmutablePosition()
    {
        return getPosition().getCopy();
    }

    @Override
    public double getX()
    {
        // These point methods act on the position, so the vertex can be used wherever a ModelEvent
        // is expected.
        return getPosition().getX();
    }

    @Override
    public double getY()
    {
        return getPosition().getY();
    }

    @Override
    public ModelEvent plus(ShapeData vector)
    {
        return getPosition().plus(vector);
    }

    @Override
    public boolean isFinite()
    {
        return getPosition().isFinite();
    }

    @Override
    public ModelEvent minus(ShapeData vector)
    {
        return getPosition().minus(vector);
    }

    @Override
    public ShapeData vectorTo(ModelEvent other)
    {
        return getPosition().vectorTo(other);
    }

    @Override
    public double getCoordinate(Coord u)
    {
        return getPosition().getCoordinate(u);
    }

    @Override
    public ModelEvent getCopy()
    {
        // Copying the vertex as a point yields only a copy of its position, not its widths, bulge
        // or flags.
        return getImmutablePosition();
    }
}
