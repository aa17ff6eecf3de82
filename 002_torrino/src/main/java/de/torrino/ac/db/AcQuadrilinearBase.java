/*
 * Holds an entity made of up to four 2D corners that share one elevation, filled from DXF group
 * codes and written back out. Reading stores each corner through setGroup. finishRead then rejects
 * an entity that has no first corner, and updateCorners drops trailing repeats. Consumers walk the
 * fixed four-slot array in different ways: getCorners pads or trims it, write emits the padded
 * list, and addBounds and collectProperties stop at the first empty slot. setCorner fires a
 * property change carrying padded corner lists, while setCorners and translate change the array
 * without any event.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.ImmutableVector3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * Base class for entities which consist of up to four points (corners).
 * <p>
 * All corner points have the same z-value (<code>elevation</code>).
 * </p>
 */
public abstract class AcQuadrilinearBase<T extends AcQuadrilinearBase<T>> extends AcEntity<T>
{
    /**
     * <code>AutoCAD</code> name of this class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbTrace";

    /**
     * {@link PropertyChangeSupport}: the corner coordinates
     */
    public static final String PROPERTY_CORNERS = "Quadrilinear.corners";

    /**
     * The number of corners
     */
    private static final int NUM_CORNERS = 4;

    /**
     * The corners.
     */
    protected final IPoint2D[] corners = new IPoint2D[NUM_CORNERS];


    /**
     * Constructor.
     *
     * @param drawing the drawing this entity belongs to
     */
    protected AcQuadrilinearBase(final @NotNull Drawing drawing)
    {
        super(drawing);
    }


    /**
     * Copies the references of all four corner slots, nulls included, after the superclass copy
     * has run.
     */
    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> origin,
                                final @NotNull CloneContext context)
    {
        super.deepCopyFrom(origin, context);
        final AcQuadrilinearBase<?> sol = (AcQuadrilinearBase<?>)origin;
        System.arraycopy(sol.corners, 0, this.corners, 0, NUM_CORNERS);
    }


    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState)
    {
        switch (groupCode)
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
                // The corner index is the last digit of the code, so 12 and 22 both address corner
                // 2. The current point, the code and the value go to CoordHelper.set, and its
                // result replaces the slot.
                final int i = groupCode % 10;
                this.corners[i] = CoordHelper.set(this.corners[i], groupCode, value);
                return true;
            }
            case 30:
                Debug.message("Setting implicit elevation for %0!", this);
                this.elevation = value;
                return true;
            // Z values of corners 1 to 3 are only compared with whatever elevation holds when they
            // arrive, and are then dropped. A mismatch is logged, but the group still counts as
            // handled.
            case 31:
            case 32:
            case 33:
                // all corners share the elevation set by group 30
                if (this.elevation != value)
                {
                    Debug.error("Z values differ for %0: %1 vs %2", this, this.elevation, value);
                }
                return true;
            default:
                return super.setGroup(groupCode, value, readState);
        }
    }


    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState)
    {
        return super.setGroup(groupCode, value, readState);
    }


    /**
     * Update the corner coordinates.
     * <p>
     * Trailing corners which duplicate their predecessor are removed.
     */
    public void updateCorners()
    {
        // Removal runs from the back, and each earlier check only happens once the later slot is
        // empty. So A,B,B,B becomes A,B: corner 3 equals corner 2 and is cleared, then corner 2
        // equals corner 1 and is cleared, and corner 1 differs from A and stays. Corner 0 is never
        // cleared.
        if (corners[3] != null && corners[3].equals(corners[2]))
        {
            corners[3] = null;
        }
        if (corners[3] == null)
        {
            if (corners[2] != null && corners[2].equals(corners[1]))
            {
                corners[2] = null;
            }
            if (corners[2] == null)
            {
                if (corners[1] != null && corners[1].equals(corners[0]))
                {
                    corners[1] = null;
                }
            }
        }
    }


    @Override
    public boolean finishRead(@NotNull DxfReadState readState)
    {
        // Without a first corner the method returns false, and the superclass finishRead is not
        // called.
        if (corners[0] == null)
        {
            Debug.error("No corners for %0!", this);
            return false;
        }
        // correct for errors in the structure
        updateCorners();
        return super.finishRead(readState);
    }


    /**
     * Returns the corners.
     *
     * @param trimmed if <code>true</code>, the result is trimmed to only
     *                contain existing corners, otherwise the highest existing
     *                corner is repeated to fill up all corners
     * @return a {@link List} of corners
     */
    public final List<IPoint2D> getCorners(final boolean trimmed)
    {
        // check for number of corners
        int numCorners = NUM_CORNERS-1;
        // The count comes only from the highest non-null slot. Null slots below it are not checked
        // and pass into the result as they are.
        while (numCorners >= 0 && corners[numCorners] == null)
        {
            numCorners--;
        }
        if (numCorners == -1)
        {
            // not even 1 corner
            return Collections.emptyList();
        }
        if (trimmed)
        {
            // we do trim
            return Types.asList(corners, 0, numCorners+1);
        }
        if (numCorners == NUM_CORNERS-1)
        {
            // all corners are set
            return Types.asList(corners);
        }
        // full corner count demanded - replicate highest corner
        final List<IPoint2D> list = new ArrayList<>(NUM_CORNERS);
        // Example: slots A,B,null,null give A,B,B,B. Untrimmed results therefore always hold four
        // entries unless no corner is set at all.
        for (int i = 0; i <= numCorners; i++)
        {
            list.add(corners[i]);
        }
        for (int i = numCorners+1; i<corners.length; i++)
        {
            list.add(corners[numCorners]);
        }
        return list;
    }


    /**
     * Reorder corners.
     * @param cornerList the list of corners
     * @return the reordered list
     */
    public static @NotNull List<IPoint2D> reorderCorners(final @NotNull List<IPoint2D> cornerList)
    {
        // Lists shorter than four come back as the same instance. Longer lists are cut to their
        // first four entries with the last two swapped, so p0,p1,p2,p3 becomes p0,p1,p3,p2.
        if (cornerList.size() < NUM_CORNERS)
        {
            return cornerList;
        }
        final List<IPoint2D> list = new ArrayList<>(NUM_CORNERS);
        list.add(cornerList.get(0));
        list.add(cornerList.get(1));
        list.add(cornerList.get(3));
        list.add(cornerList.get(2));
        return list;
    }


    @Override
    public @Nullable String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }


    /**
     * Sets a corner of this Quadrilinear base.
     *
     * @param index the corner index [0..3]
     * @param c the corner
     */
    public void setCorner(int index, final @NotNull IPoint2D c)
    {
        // An unchanged corner fires nothing. The stored point is a copy of the argument, and an
        // index outside 0..3 throws ArrayIndexOutOfBoundsException.
        if (!TrafoUtil.equals(this.corners[index], c))
        {
            if (getPropertyChangeSupport().hasListeners(PROPERTY_CORNERS))
            {
                // The old padded list is only built when listeners exist. It is copied into a new
                // ArrayList before the slot changes, so the event's old value reflects the state
                // before the change.
                final List<IPoint2D> oldCorners = new ArrayList<>(getCorners(false));
                corners[index] = c.getCopy();
                firePropertyChange(PROPERTY_CORNERS, oldCorners, getCorners(false));
            }
            else
            {
                corners[index] = c.getCopy();
            }
        }
    }


    public void setCorners(final @NotNull IPoint2D... newCorners)
    {
        if (newCorners.length > NUM_CORNERS)
        {
            throw new IllegalArgumentException("Can only have " + NUM_CORNERS + " corners!");
        }
        for (int i=0; i<newCorners.length; i++)
        {
            this.corners[i] = newCorners[i].getCopy();
        }
        // Slots beyond the given corners are cleared, so passing two points leaves corners 2 and 3
        // null. No property change is fired here.
        for (int i=newCorners.length; i<this.corners.length; i++)
        {
            this.corners[i] = null;
        }
    }


    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException
    {
        // write entity
        writePreamble(out, true);
        int i = 0;
        // Corners go out as groups 10 to 13 from the padded list, so a two-corner entity still
        // writes four points. From R11 on, each corner is wrapped as a 3D point with z 0.
        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_R11))
        {
            // Create pseudo-3D points
            for (final IPoint2D corner : getCorners(false))
            {
                out.write(10 + i, new ImmutablePoint3D(corner, 0));
                i++;
            }
        }
        else
        {
            for (final IPoint2D c2: getCorners(false))
            {
                out.write(10 + i, c2);
                i++;
            }
        }
        // write end of entity
        writeUpward(out);
        writeEEDAndUnknownEmbeddedObjects(out);
    }


    @Override
    public void addBounds(final @NotNull VariableBounds3D vbounds,
                          final @NotNull Transformation3D trafo,
                          final @NotNull RayBoundsHandling rbh, final boolean inBlock)
    {
        // Corners are mapped with the given transformation combined with the entity's arbitrary
        // axis transformation. The loop ends at the first empty slot, so corners after a gap add
        // nothing to the bounds.
        final Transformation3D finalTrafo = transformWithArbitraryAxisTransformation(trafo);
        for (final IPoint2D c: this.corners)
        {
            if (c == null)
            {
                break;
            }
            vbounds.add(finalTrafo.mult(c));
        }
    }


    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> builder)
    {
        super.collectProperties(builder);
        int count = 0;
        for (final IPoint2D corner : corners)
        {
            if (corner == null)
            {
                break;
            }
            // Each corner gets a property key ending in its index, and the group code 10 plus that
            // index.
            builder.accept(ObjectPropertyInfo.get("infSOLIDpoint"+count, corners[count], 10 + count));
            count++;
        }
    }


    @Override
    public void translate(double dx, double dy, double elevation) throws AcException
    {
        // When an inverse arbitrary axis transformation exists, the displacement is first mapped
        // through it. Its z part then shifts the shared elevation, and its x and y parts move
        // every non-null corner.
        final Transformation3D aaTrafo = getInverseArbitraryAxisTransformation();
        if (aaTrafo != null)
        {
            final IVector3D nv = aaTrafo.mult(new ImmutableVector3D(dx, dy, elevation));
            dx = nv.getX();
            dy = nv.getY();
            elevation = nv.getZ();
        }
        this.elevation += elevation;
        final ImmutableVector2D localV = new ImmutableVector2D(dx, dy);
        for (int ci = corners.length-1; ci >=0; ci--)
        {
            if (corners[ci] != null)
            {
                corners[ci] = corners[ci].plus(localV);
            }
        }
    }


    @Override
    public @NotNull MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Substantial;
    }


    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlagsDwg();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlagsDxf();
    }
}
