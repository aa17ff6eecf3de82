/*
 * Holds up to four corner points for a flat, point-based entity such as a solid or trace, read
 * from group codes 10 to 13 and 20 to 23, with one elevation taken from code 30. While reading,
 * onDouble fills the slots one coordinate at a time and checks the other Z codes against that
 * elevation. onEnd rejects the entity if no first corner was read, then normalizeCorners clears
 * trailing repeated corners so a triangle or shorter shape is stored with null tail slots. Writing
 * pads the corners back to four through getCorners(false), while drawing and node collection stop
 * at the first null slot.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.BoundingBox;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;

/**
 * Base class for group of points, like a solid or a trace.
 */
public abstract class PointGroup<T extends PointGroup<T>> extends AcadEntity<T>
{
    /**
     * Slot i holds corner i; null marks a corner that is not defined.
     */
    protected final ModelEvent[] corners = new ModelEvent[4];

    protected PointGroup(Document document)
    {
        super(document);
    }

    @Override
    protected void copyFrom(final DbObject<?> source, CopyContext context)
    {
        super.copyFrom(source, context);
        // The corner objects of the source are shared, not copied point by point; the cast
        // requires the source to be a PointGroup too.
        System.arraycopy(((PointGroup) source).corners, 0, corners, 0, 4);
    }

    @Override
    public boolean onDouble(final short code, final double value, ReadContext context)
    {
        switch (code)
        {
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            {
                // The last digit picks the slot, so codes 12 and 22 both give i = 2, and the full
                // code is passed on to choose which coordinate of that slot changes.
                int i = code % 10;
                corners[i] = Coords.withPoint2DCoordinate(corners[i], code, value);
                return true;
            }
            // Only the first corner's Z is kept, and it becomes the elevation of the whole entity.
            case 30:
                Debug.trace("Setting implicit elevation for %0!", this);
                elevation = value;
                return true;
            // Z values of corners 1 to 3 are not stored; they are only compared with whatever
            // elevation was set before them, and a mismatch is just logged.
            case 31:
            case 32:
            case 33:
                if (elevation != value)
                    Debug.warn("Z values differ for %0: %1 vs %2", this, elevation, value);
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(final short code, final short value, ReadContext context)
    {
        return super.onShort(code, value, context);
    }

    public void normalizeCorners()
    {
        // check if we have a quad or a triangle
        if (corners[3] != null && corners[3].equals(corners[2]))
            corners[3] = null;
        // Further duplicates are folded only when there is no fourth corner: A, B, B, B ends as A,
        // B and A, A, A, A ends as A alone, while A, B, A, B stays a quad.
        if (corners[3] == null)
        {
            if (corners[2] != null && corners[2].equals(corners[1]))
                corners[2] = null;
            if (corners[2] == null && corners[1] != null && corners[1].equals(corners[0]))
                corners[1] = null;
        }
    }

    @Override
    public boolean onEnd(ReadContext reference)
    {
        // Without a first corner the entity is refused before normalizing or the superclass end
        // handling can run.
        if (corners[0] == null)
        {
            Debug.warn("No corners for %0!", this);
            return false;
        }
        normalizeCorners();
        return super.onEnd(reference);
    }

    /**
     * Gets all corner points in a list.
     *
     * @param raw whether to return only the defined corners, or always 4 corners
     *  with the last defined corner repeated
     * @return a list of corners, empty if no corner is defined
     */
    public final List<ModelEvent> getCorners(boolean raw)
    {
        int c;
        // Scans down from slot 3 for the highest defined corner; c ends at -1 when all four slots
        // are null.
        for (c = 3; c >= 0; c--)
        {
            if (corners[c] != null)
                break;
        }
        if (c == -1)
            // no corners?!
            return Collections.emptyList();
        if (raw)
        {
            // The raw list covers slots 0 to c, so a null slot below c would show up in it.
            return Collections2.asList(corners, 0, c + 1);
        }
        else if (c == 3)
        {
            return Collections2.asList(corners);
        }
        else
        {
            // Pads to four entries by repeating the last defined corner: a triangle A, B, C yields
            // A, B, C, C.
            List<ModelEvent> result = new ArrayList<ModelEvent>(4);
            for (int i = 0; i <= c; i++)
            {
                result.add(corners[i]);
            }
            for (int i = c + 1; i < corners.length; i++)
            {
                result.add(corners[c]);
            }
            return result;
        }
    }

    public static List<ModelEvent> reorderCorners(List<ModelEvent> corners)
    {
        // Swaps the last two of four corners, so order 0, 1, 2, 3 becomes 0, 1, 3, 2; a list with
        // fewer than four entries is returned as the same instance.
        if (corners.size() < 4)
            return corners;
        List<ModelEvent> newOrder = new ArrayList<ModelEvent>(4);
        newOrder.add(corners.get(0));
        newOrder.add(corners.get(1));
        newOrder.add(corners.get(3));
        newOrder.add(corners.get(2));
        return newOrder;
    }

    @Override
    public String getSubclassMarker()
    {
        return "AcDbTrace";
    }

    public void setCorner(int index, ModelEvent corner)
    {
        // Only a change in X or Y counts; index must be 0 to 3, and when nobody listens the copy
        // is stored without building the before and after lists.
        if (!Transforms.equals2D(corners[index], corner))
            if (getPropertyChangeSupport().hasListeners("Quadrilinear.corners"))
            {
                // The old corners go into a new list before the slot changes, so the event carries
                // the previous values, both sides padded to four.
                List<ModelEvent> oldCorners = new ArrayList<ModelEvent>(getCorners(false));
                corners[index] = corner.getCopy();
                firePropertyChange("Quadrilinear.corners", oldCorners, getCorners(false));
            }
            else
                corners[index] = corner.getCopy();
    }

    /**
     * Sets new corners.
     *
     * @param corners the new corners
     */
    public void setCorners(ModelEvent... corners)
    {
        // Fewer than four arguments leave the remaining slots null, so setCorners() with no
        // arguments clears all four.
        if (corners.length > 4)
            throw new IllegalArgumentException("Can only have 4 corners!");
        for (int i = 0; i < corners.length; i++)
        {
            this.corners[i] = corners[i].getCopy();
        }
        for (int i = corners.length; i < this.corners.length; i++)
        {
            this.corners[i] = null;
        }
    }

    @Override
    public void visitTable(CountingWriter target)
    {
        writeNamedEntity(target, true);
        int i = 0;

        // Targets at or above SUPPORTS_WIDTH get 3D points with Z 0.0 and older ones 2D points;
        // either way i runs the codes 10, 11, 12, 13 across the padded corners.
        if (target.getTarget().isAtLeast(DrawingVersion.SUPPORTS_WIDTH))
        {
            for (ModelEvent corner : getCorners(false))
            {
                target.writePoint3d(10 + i++, new Point3(corner, 0.0));
            }
        }
        else
        {
            for (ModelEvent corner : getCorners(false))
            {
                target.writePoint(10 + i++, corner);
            }
        }
        writeUpwardDir(target);
        writeExtras(target);
    }

    @Override
    public void drawWithMode(BoundingBox clip, Transform3D transform, final ReferenceLoadMode mode)
    {
        Transform3D nt = applyTransform(transform);

        // Transformed corners are added in slot order up to the first undefined slot.
        for (ModelEvent pt : corners)
        {
            if (pt != null)
                clip.addVertex(nt.transform(pt));
            else
                break;
        }
    }

    @Override
    public void collect(Collection<Node> nodes)
    {
        super.collect(nodes);
        int i = 0;

        for (ModelEvent corner : corners)
        {
            if (corner == null)
                break;
            // Name and group code follow the slot index, so the third corner becomes
            // infSOLIDpoint2 with code 12.
            nodes.add(ValueEntry.create("infSOLIDpoint" + i, corners[i], 10 + i));
            i++;
        }
    }

    @Override
    public Severity getPersistence()
    {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys()
    {
        return getDefaultKeys();
    }
}
