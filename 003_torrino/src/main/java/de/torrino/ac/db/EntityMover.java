/*
 * Moves the entities of a drawing by one fixed offset, and optionally also the header points,
 * views, viewport table entries and layouts that describe the same geometry. The caller builds the
 * mover with a flag mask, sets the offset with setMovement, then calls convert(Drawing). That call
 * first clears the list of entities that could not be moved, then runs the inherited entity
 * conversion, which ends in moveEntity for each entity type overridden here. After that it
 * translates the selected header variables, views, viewport entries and layouts. The flag mask is
 * fixed for the mover's lifetime; the offset can be changed between runs.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.groups.DxfPoint2DGroup;
import de.torrino.ac.db.groups.DxfPoint3DGroup;
import de.torrino.annotation.NotNull;
import de.torrino.trafo.CoordPair;
import de.torrino.trafo.CoordTriple;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * A class that moves entities and related stuff.
 */
public class EntityMover extends GroupingAcConverter<Object>
{
    /**
     * Current offset, overwritten in place by every setMovement overload and added to each moved
     * point.
     */
    private final Vector3D delta = new Vector3D();
    /**
     * Bit mask built from the MOVE_FLAG constants; both the space bits and the per-item bits must
     * be set for an item to move.
     */
    private final int moveFlags;

    /**
     * Entities whose translate threw an AcException during the last convert(Drawing); emptied at
     * the start of each such run.
     */
    private final Collection<AcEntity<?>> unmovableEntities = new LinkedList<AcEntity<?>>();

    /** Move entities in model space */
    public static final int MOVE_FLAG_MODEL_SPACE = 1;
    /** Move entities in paper space */
    public static final int MOVE_FLAG_PAPER_SPACE = 2;
    /** Move viewport targets/points */
    public static final int MOVE_FLAG_VIEWPORT_TARGET = 256;
    /** Move view targets */
    public static final int MOVE_FLAG_VIEW_TARGET = 512;
    /** Move viewport table entries (UCS origin and view target) */
    public static final int MOVE_FLAG_VPORT_TARGET = 1024;
    /** Move layouts */
    public static final int MOVE_FLAG_LAYOUT_TARGET = 2048;

    /**
     * Composite mask: isMoveFlagSet tests for any one of these bits, not for all of them.
     */
    public static final int MOVE_FLAGS_ALL_VIEW_TARGETS =
        MOVE_FLAG_VIEWPORT_TARGET | MOVE_FLAG_VIEW_TARGET | MOVE_FLAG_VPORT_TARGET | MOVE_FLAG_LAYOUT_TARGET;

    /** Move bounding box targets/points (model space) */
    public static final int MOVE_FLAG_HEADER_EXT = 65536;
    /** Move bounding box targets/points (paper space) */
    public static final int MOVE_FLAG_HEADER_PEXT = MOVE_FLAG_HEADER_EXT;
    /** Move limits (model space) */
    public static final int MOVE_FLAG_HEADER_LIM = 131072;
    /** Move limits (paper space) */
    public static final int MOVE_FLAG_HEADER_PLIM = 262144;
    /** Move UCS origin (model space) */
    public static final int MOVE_FLAG_HEADER_UCSORG = 524288;
    /** Move UCS origin (paper space) */
    public static final int MOVE_FLAG_HEADER_PUCSORG = 1048576;

    public static final int MOVE_FLAGS_HEADER_VARIABLES_MODEL =
            MOVE_FLAG_HEADER_EXT |
            MOVE_FLAG_HEADER_LIM |
            MOVE_FLAG_HEADER_UCSORG;

    /**
     * MOVE_FLAG_HEADER_PEXT has the same bit value as MOVE_FLAG_HEADER_EXT, so this mask also
     * carries the model-space extents bit.
     */
    public static final int MOVE_FLAGS_HEADER_VARIABLES_PAPER =
            MOVE_FLAG_HEADER_PEXT |
            MOVE_FLAG_HEADER_PLIM |
            MOVE_FLAG_HEADER_PUCSORG;

    public static final int MOVE_FLAGS_HEADER_VARIABLES =
            MOVE_FLAGS_HEADER_VARIABLES_MODEL | MOVE_FLAGS_HEADER_VARIABLES_PAPER;

    /**
     * The model and paper "all" masks both include every view-target bit; which targets then move
     * is decided by the space bits.
     */
    public static final int MOVE_FLAGS_MODEL_ALL =
            MOVE_FLAG_MODEL_SPACE | MOVE_FLAGS_HEADER_VARIABLES_MODEL | MOVE_FLAGS_ALL_VIEW_TARGETS;

    public static final int MOVE_FLAGS_PAPER_ALL =
            MOVE_FLAG_PAPER_SPACE | MOVE_FLAGS_HEADER_VARIABLES_PAPER | MOVE_FLAGS_ALL_VIEW_TARGETS;

    public EntityMover(int moveFlags)
    {
        // Starts with a zero offset, so setMovement must be called before converting or nothing
        // changes position.
        this(0.0, 0.0, 0.0, moveFlags);
    }

    public EntityMover(double dx, double dy, double dz, int moveFlags)
    {
        this.moveFlags = moveFlags;
        setMovement(dx, dy, dz);
    }

    public int getMoveFlags()
    {
        return moveFlags;
    }

    public boolean isMoveFlagSet(int mask)
    {
        // True when at least one bit of the mask is set, e.g. flags 1|256 with mask
        // MOVE_FLAGS_ALL_VIEW_TARGETS gives true.
        return (moveFlags & mask) != 0;
    }

    public boolean isMoveFlagUnset(int mask)
    {
        // True only when none of the mask's bits are set.
        return (moveFlags & mask) == 0;
    }

    public void setMovement(double dx, double dy, double dz)
    {
        delta.setFrom(dx, dy, dz);
    }

    public void setMovement(@NotNull CoordTriple delta)
    {
        setMovement(delta.getX(), delta.getY(), delta.getZ());
    }

    public void setMovement(@NotNull CoordPair delta)
    {
        // A 2D offset moves only in the plane; z is forced to 0.
        setMovement(delta.getX(), delta.getY(), 0.0);
    }

    @NotNull
    public Vector3D getMovement()
    {
        return Vector3D.copy(delta);
    }

    public void clearUnmovableEntities()
    {
        unmovableEntities.clear();
    }

    public Collection<AcEntity<?>> getUnmovableEntities()
    {
        return Collections.unmodifiableCollection(unmovableEntities);
    }

    private void moveEntity(AcEntity<?> entity)
    {
        // An entity is skipped silently, and not recorded as unmovable, when the flag for its
        // space is missing.
        if (entity.isInModelSpace())
        {
            if (isMoveFlagUnset(MOVE_FLAG_MODEL_SPACE))
            {
                return;
            }
        }
        else
        {
            if (isMoveFlagUnset(MOVE_FLAG_PAPER_SPACE))
            {
                return;
            }
        }
        try
        {
            entity.translate(delta.x, delta.y, delta.z);
        }
        catch (AcException e)
        {
            // The failure is recorded instead of rethrown, so one entity that cannot translate
            // does not stop the rest of the drawing.
            unmovableEntities.add(entity);
        }
    }

    @Override
    public void convertSimple(@NotNull AcEntity<?> e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convertPolyline(@NotNull AcPolyline<?, ?, ?> e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convert(@NotNull AcBlock block, Object param)
    {
        moveEntity(block);
    }

    @Override
    public void convert(@NotNull AcDimension<?> e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convert(@NotNull AcInsert e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convert(@NotNull AcTable e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convert(@NotNull AcIdBlockReference e, Object param)
    {
        moveEntity(e);
    }

    @Override
    public void convert(@NotNull AcViewport e, Object param)
    {
        // The viewport entity moves according to its own space, as for any other entity.
        moveEntity(e);

        if (isMoveFlagSet(MOVE_FLAG_VIEWPORT_TARGET))
        {
            // The target is checked separately, by isTargetPaper rather than isInModelSpace, so
            // the target can move while the entity stays, or the other way round.
            if ((e.isTargetPaper() && isMoveFlagSet(MOVE_FLAG_PAPER_SPACE))
                    || (!e.isTargetPaper() && isMoveFlagSet(MOVE_FLAG_MODEL_SPACE)))
            {
                e.setViewTarget(e.getViewTarget().plus(delta));
            }
        }
    }

    /**
     * Replaces a 3D header point with a translated copy under the same name; a missing variable or
     * empty group leaves the header unchanged.
     */
    private void translateHeaderVar3D(AcHeader header, String varName)
    {
        try
        {
            AcHeader.VarGroup variable = header.getVariable(varName);
            if (variable != null)
            {
                DxfPoint3DGroup g = (DxfPoint3DGroup) variable.getGroup();
                if (g != null)
                {
                    header.setVariable(new AcHeader.VarGroup(varName, g.getTransformed(TrafoUtil.createTranslation3D(delta))));
                }
            }
        }
        catch (ClassCastException e)
        {
            // A variable whose group is not a DxfPoint3DGroup is logged and left as it was, so
            // later header variables are still processed.
            Debug.error(e);
        }
    }

    /**
     * Same as translateHeaderVar3D but for plane points, which take only the x and y of the
     * offset.
     */
    private void translateHeaderVar2D(AcHeader header, String varName)
    {
        try
        {
            AcHeader.VarGroup variable = header.getVariable(varName);
            if (variable != null)
            {
                DxfPoint2DGroup g = (DxfPoint2DGroup) variable.getGroup();
                if (g != null)
                {
                    header.setVariable(new AcHeader.VarGroup(varName, g.getTransformed(TrafoUtil.createTranslation2D(delta))));
                }
            }
        }
        catch (ClassCastException e)
        {
            Debug.error(e);
        }
    }

    @Override
    public void convert(@NotNull Drawing drawing)
    {
        // Clearing first means getUnmovableEntities reports only the failures of this run.
        clearUnmovableEntities();
        // The null parameter is fine because every override here ignores it.
        convert(drawing.getEntities().getEntitySet(), null);

        AcHeader header = drawing.getHeader();

        if (header != null)
        {
            // Header items need both the space bit and their own bit; with MOVE_FLAGS_MODEL_ALL,
            // for example, $EXTMIN to $UCSORG move but the paper variables do not.
            if (isMoveFlagSet(MOVE_FLAG_MODEL_SPACE))
            {
                if (isMoveFlagSet(MOVE_FLAG_HEADER_EXT))
                {
                    translateHeaderVar3D(header, "$EXTMIN");
                    translateHeaderVar3D(header, "$EXTMAX");
                }
                if (isMoveFlagSet(MOVE_FLAG_HEADER_LIM))
                {
                    translateHeaderVar2D(header, "$LIMMIN");
                    translateHeaderVar2D(header, "$LIMMAX");
                }
                if (isMoveFlagSet(MOVE_FLAG_HEADER_UCSORG))
                {
                    translateHeaderVar3D(header, "$UCSORG");
                }
            }
            if (isMoveFlagSet(MOVE_FLAG_PAPER_SPACE))
            {
                if (isMoveFlagSet(MOVE_FLAG_HEADER_PEXT))
                {
                    translateHeaderVar3D(header, "$PEXTMIN");
                    translateHeaderVar3D(header, "$PEXTMAX");
                }
                if (isMoveFlagSet(MOVE_FLAG_HEADER_PLIM))
                {
                    translateHeaderVar2D(header, "$PLIMMIN");
                    translateHeaderVar2D(header, "$PLIMMAX");
                }
                if (isMoveFlagSet(MOVE_FLAG_HEADER_PUCSORG))
                {
                    translateHeaderVar3D(header, "$PUCSORG");
                }
            }
        }

        // Named views and viewport table entries are moved only when model space is moved.
        if (isMoveFlagSet(MOVE_FLAG_MODEL_SPACE))
        {
            if (isMoveFlagSet(MOVE_FLAG_VIEW_TARGET))
            {
                AcView[] views = drawing.getViews();
                for (int i = views.length - 1; i >= 0; i--)
                {
                    views[i].setViewTarget(views[i].getViewTarget().plus(delta));
                }
            }
            if (isMoveFlagSet(MOVE_FLAG_VPORT_TARGET))
            {
                AcVPort[] vports = drawing.getViewports();
                for (int i = vports.length - 1; i >= 0; i--)
                {
                    Point3D origin = vports[i].getUcsOrigin();
                    if (origin != null)
                    {
                        // The UCS origin is changed in place with add, unlike the view target,
                        // which is stored back through its setter.
                        origin.add(delta);
                    }
                    vports[i].setViewTarget(vports[i].getViewTarget().plus(delta));
                }
            }
        }

        if (isMoveFlagSet(MOVE_FLAG_LAYOUT_TARGET))
        {
            Collection<AcLayout> layouts = drawing.getLayouts();
            // Layout limits are 2D, so they get only x and y; an offset of (10, 5, 2) moves
            // extents and insertion base by all three but limits by (10, 5).
            Vector2D delta2 = new Vector2D(delta.x, delta.y);
            for (AcLayout layout : layouts)
            {
                boolean paper = layout.isTargetPaper();
                if ((paper && isMoveFlagSet(MOVE_FLAG_PAPER_SPACE)) ||
                    (!paper && isMoveFlagSet(MOVE_FLAG_MODEL_SPACE)))
                {
                    // Extents, limits and insertion base all move together, so the layout stays
                    // consistent with its moved contents.
                    layout.setMinExtent(layout.getMinExtent().plus(delta));
                    layout.setMaxExtent(layout.getMaxExtent().plus(delta));
                    layout.setMinLimits(layout.getMinLimits().plus(delta2));
                    layout.setMaxLimits(layout.getMaxLimits().plus(delta2));
                    layout.setInsertionBase(layout.getInsertionBase().plus(delta));
                }
            }
        }

    }
}
