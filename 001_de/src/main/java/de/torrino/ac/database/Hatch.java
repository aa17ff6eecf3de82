/*
 * Holds a hatch's elevation point, pattern settings, boundary paths, seed points and optional
 * gradient, reading them from group-code values and writing them back with the same codes. Reading
 * is a state machine kept in the ReadContext section name: code 91 stores the path count, each
 * code 92 starts a path that takes the following values until the last path rejects one, code 98
 * switches to seed points, and code 450 sends later double, short, int and string values to the
 * gradient. Setters fire a property change only when the value differs. For filling, the paths
 * chosen by the hatch style form one even-odd shape, which is paired with seed points, and each
 * pattern line draws within each pair.
 */
package de.torrino.ac.database;

import de.torrino.autocad.DatabaseHandler;
import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import unnamed.Angle;
import unnamed.AwtPoint2D;
import unnamed.BoundingBox;
import unnamed.ChangeListener;
import unnamed.ClipUtils;
import unnamed.Collections2;
import unnamed.Contour;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Path2D;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.PointData;
import unnamed.Predicate;
import unnamed.ReadContext;
import unnamed.Settings;
import unnamed.SortPair;
import unnamed.Transform3D;
import unnamed.Vector3;
import unnamed.WindingRule;

/**
 * A hatch entity.
 */
public class Hatch extends AcadEntity<Hatch> {
    /**
     * Limit read from the setting ac.max.hatch.lines, with 1<<20 (1,048,576) given as the
     * fallback; getPatternFillShape takes its own limit as a parameter instead of reading this
     * field.
     */
    public static final int MAX_HATCH_LINES = Settings.getInt("ac.max.hatch.lines", 1<<20);

    /**
     * Final and changed in place: getElevationPoint hands out this same object, and reading fills
     * x, y and z one coordinate at a time from codes 10, 20 and 30.
     */
    private final Vector3 elevationPoint = new Vector3();
    private String patternName;
    private boolean solidFill;
    private boolean associative;
    /**
     * Null until code 91 starts the boundary section or a path is added; onEnd replaces null with
     * an empty list. While reading, the last element is the path that receives boundary values.
     */
    private List<BoundedEntity> boundaryPaths;
    private HatchStyle hatchStyle = HatchStyle.Normal;
    private HatchPatternType hatchPatternType = HatchPatternType.UserDefined;
    private Angle patternAngle;
    private double patternScale = 1;
    private boolean patternDouble;
    /**
     * Null until code 78 creates it or a line is inserted; each code 53 appends a line, and codes
     * 43–46, 49 and 79 go to the most recently appended one.
     */
    private List<HatchPatternLine> patternLines;
    private double pixelSize;
    /**
     * Once set, by code 450 while reading or by getGradientInfo, the on* methods hand every later
     * double, short, int and string value to it instead of handling it here.
     */
    private HatchGradient gradientInfo;
    /**
     * Never null: the constructor, code 98 and copyFrom each assign a fresh list. It stores
     * AwtPoint2D values, although the getter and adders are typed with ModelEvent.
     */
    private List<AwtPoint2D> seedPoints;

    /**
     * Creates a new instance.
     * @param document the document this new instance belongs to
     */
    public Hatch(Document document) {
        super(document);
        // Starts at zero degrees, so setPatternAngle can call equals on the current angle without
        // a null check.
        patternAngle = Angle.ZERO_DEGREES;
        seedPoints = new LinkedList<>();
    }

    @Override
    protected void copyFrom(DbObject<?> from, CopyContext context) {
        super.copyFrom(from, context);

        // Boundaries are copied through copyWith with the same context, and pattern lines and seed
        // points through new objects, so later edits to the copy's lists do not reach the source
        // lists.
        Hatch he = (Hatch) from;
        this.elevationPoint.set((Coords3D) he.elevationPoint);
        this.patternName = he.patternName;
        this.solidFill = he.solidFill;
        this.associative = he.associative;
        if (he.boundaryPaths != null) {
            this.boundaryPaths = new ArrayList<>(he.boundaryPaths.size());
            for (final BoundedEntity boundary : he.boundaryPaths) {
                this.boundaryPaths.add(boundary.copyWith(context));
            }
        }
        this.hatchStyle = he.hatchStyle;
        this.hatchPatternType = he.hatchPatternType;
        this.patternAngle = he.patternAngle;
        this.patternScale = he.patternScale;
        this.patternDouble = he.patternDouble;
        if (he.patternLines != null) {
            this.patternLines = new ArrayList<>(he.patternLines.size());
            for (final HatchPatternLine pattern : he.patternLines) {
                this.patternLines.add(new HatchPatternLine(pattern));
            }
        }
        this.pixelSize = he.pixelSize;
        // The seed list is copied without a null check, because seedPoints is never null.
        this.seedPoints = new ArrayList<>(he.seedPoints.size());
        for (final AwtPoint2D seed : he.seedPoints) {
            this.seedPoints.add(new AwtPoint2D(seed));
        }
        if (he.gradientInfo != null) {
            // The gradient copy is built with this hatch as its owner, not the source hatch.
            this.gradientInfo = new HatchGradient(this, he.gradientInfo);
        }
    }

    @Override
    protected Hatch newCopy(Document document) {
        return new Hatch(document);
    }

    @Override
    protected boolean isSupported(DrawingVersion which) {
        // Returns false for drawing versions before R13.
        return which.isR13OrLater();
    }

    @Override
    public String typeName(DrawingVersion type) {
        // When this check holds for the target version, a fixed quoted type name is returned;
        // otherwise the inherited name is used.
        if (DrawingVersion.SEDONIA.isAtLeast(type)) {
            return "\"ACAD_SEDONIA\"";
        }

        return super.typeName(type);
    }

    /**
     * Returns - as long as we're inside the corresponding boundary section -
     * the most recently started boundary path.
     * @param ctx the current context
     * @return the current boundary path
     */
    private BoundedEntity findCurrentBoundary(ReadContext ctx) {
        // A path is returned only while the section is InHatchBoundaries; code 92 sets that
        // section and appends a path in the same step, so the list is not empty here.
        if ("InHatchBoundaries" == ctx.getSectionName()) {
            return boundaryPaths.get(boundaryPaths.size() - 1);
        }

        return null;
    }

    /**
     * Returns - if available - the last pattern line.
     * @return the last pattern line
     */
    private HatchPatternLine lastPatternLine() {
        // Null when code 78 has not been read or no code 53 line exists yet; the callers then pass
        // the value on to the superclass.
        if ((patternLines != null) && !patternLines.isEmpty()) {
            return patternLines.get(patternLines.size() - 1);
        }

        return null;
    }

    @Override
    public boolean onDouble(final short code, final double value, final ReadContext ctx) {
        // Once code 450 has created gradientInfo, all later doubles go to it and the hatch stores
        // none of them.
        if (gradientInfo != null) {
            return gradientInfo.onDouble(code, value, ctx);
        }

        // Inside the boundary section, the value goes to the current path first.
        final BoundedEntity boundary = findCurrentBoundary(ctx);
        if (boundary != null) {
            boolean ok = boundary.onDouble(code, value, ctx);

            /* Check for end of boundary reading */
            final Integer boundaryCount = (Integer) ctx.getAttribute("NrBoundaries");
            assert boundaryCount != null;
            // A rejected value ends the section only when the current path is the last one
            // announced. With NrBoundaries 2, a code that the second path rejects switches back to
            // AcDbHatch and is reported as handled; a code that the first path rejects returns
            // false.
            if (!ok && (boundaryPaths.size() == boundaryCount)) {
                ok = true;
                ctx.setSectionName("AcDbHatch");
            }
            return ok;
        }

        switch (code) {
            case 30:    elevationPoint.z = value; return true;
            case 41:    patternScale = value; return true;
            case 52:    patternAngle = Angle.fromDegrees(value); return true;

            // Code 10 is shared: in the seed section it starts a new seed with y set to 0, which
            // the following code 20 completes; otherwise it sets the elevation x.
            case 10:
                if ("InHatchSeeds".equals(ctx.getSectionName())) {
                    seedPoints.add(new AwtPoint2D(value, 0));
                } else {
                    elevationPoint.x = value;
                }

                return true;
            case 20:
                if ("InHatchSeeds".equals(ctx.getSectionName())) {
                    // A code 10 for this seed must come first; this y replaces the placeholder 0
                    // in the last seed.
                    final AwtPoint2D last = seedPoints.get(seedPoints.size() - 1);
                    last.y = value;
                } else {
                    elevationPoint.y = value;
                }

                return true;
            case 43:
            case 44:
            case 45:
            case 46:
            // Per-line values for the last pattern line; with no line yet, the break leads to the
            // superclass.
            case 49: {
                final HatchPatternLine line = lastPatternLine();
                if (line != null) {
                    return line.onDouble(code, value, ctx);
                }
                break;
            }
            case 53:
                // Code 53 opens a new pattern line with its angle, and later per-line codes fill
                // it in; code 78 must already have created the list.
                patternLines.add(new HatchPatternLine(Angle.fromDegrees(value)));
                return true;
            case 47:    pixelSize = value; return true;
            default:
                break;
        }

        return super.onDouble(code, value, ctx);
    }

    @Override
    public boolean onShort(final short code, final short value, final ReadContext ctx) {
        // Same gradient routing as in onDouble.
        if (gradientInfo != null) {
            return gradientInfo.onShort(code, value, ctx);
        }

        /* Code 75 ends the boundary section */
        if (code == 75) {
            ctx.setSectionName("AcDbHatch");
        }

        final BoundedEntity boundary = findCurrentBoundary(ctx);
        if (boundary != null) {
            boolean ok = boundary.onShort(code, value, ctx);

            /* Check for end of boundary reading */
            final Integer boundaryCount = (Integer) ctx.getAttribute("NrBoundaries");
            assert boundaryCount != null;
            // Same end-of-section rule as in onDouble.
            if (!ok && (boundaryPaths.size() == boundaryCount)) {
                ok = true;
                ctx.setSectionName("AcDbHatch");
            }
            return ok;
        }

        switch (code) {
            case 70:    solidFill = (value != 0); return true;
            case 71:    associative = (value != 0); return true;
            // Style and pattern type are read through fromCode but written as ordinal() in
            // visitTable, so a written hatch reads back the same only if the enum declaration
            // order matches these codes.
            case 75:    hatchStyle = HatchStyle.fromCode(value); return true;
            case 76:    hatchPatternType = HatchPatternType.fromCode(value); return true;
            case 77:    patternDouble = (value != 0); return true;
            // Code 78 only starts an empty list; the count it carries is not stored, and lines are
            // added one per code 53.
            case 78:    patternLines = new ArrayList<>(); return true;
            case 79: {
                final HatchPatternLine line = lastPatternLine();
                if (line != null) {
                    return line.onShort(code, value, ctx);
                }
                break;
            }
            default:
                break;
        }

        return super.onShort(code, value, ctx);
    }

    @Override
    public boolean onInt(final short code, final int value, final ReadContext ctx) {
        if (gradientInfo != null) {
            return gradientInfo.onInt(code, value, ctx);
        }

        // These codes are checked before the boundary lookup, so a code 92 inside the boundary
        // section starts the next path instead of reaching the current one.
        switch (code) {
            case 91:
                // The announced path count is kept in the context, where each on* method compares
                // it with boundaryPaths.size() to detect the last path.
                ctx.putAttribute("NrBoundaries", Integer.valueOf(value));
                boundaryPaths = new ArrayList<>();
                return true;
            case 98:
                // Replaces the list and enters the seed section; the count is not kept, and the
                // list grows by one for each code 10.
                seedPoints = new ArrayList<>();
                ctx.setSectionName("InHatchSeeds");
                return true;
            case 92: {
                ctx.setSectionName("InHatchBoundaries");
                // The Polyline flag selects a VertexLoop; any other flag set gets a
                // HatchBoundsCompound. The new path becomes the current one.
                final EnumFlags<BoundaryPathFlag> flags = BoundaryPathFlag.fromCode(value);
                if (flags.contains(BoundaryPathFlag.Polyline)) {
                    // Polygon path
                    boundaryPaths.add(new VertexLoop(flags));
                } else {
                    boundaryPaths.add(new HatchBoundsCompound(flags));
                }

                return true;
            }
            case 450:
                // From here on, gradientInfo receives every further value of these types; value !=
                // 0 is passed to its constructor.
                gradientInfo = new HatchGradient(this, (value != 0));
                return true;
            default:
                break;
        }

        // Other int codes go to the current path, with the same end-of-section rule as in
        // onDouble.
        final BoundedEntity boundary = findCurrentBoundary(ctx);
        if (boundary != null) {
            boolean ok = boundary.onInt(code, value, ctx);

            // Check for end of boundary reading
            final Integer boundaryCount = (Integer) ctx.getAttribute("NrBoundaries");
            assert boundaryCount != null;
            if (!ok && (boundaryPaths.size() == boundaryCount)) {
                ok = true;
                ctx.setSectionName("AcDbHatch");
            }
            return ok;
        }

        return super.onInt(code, value, ctx);
    }

    @Override
    public boolean onLong(final short code, final long value, final ReadContext ctx) {
        // No long codes are accepted, and none is passed to the superclass, so every long value is
        // reported as not handled.
        return false;
    }

    @Override
    public boolean onString(final short code, final String value, final ReadContext ctx) {
        if (gradientInfo != null) {
            return gradientInfo.onString(code, value, ctx);
        }

        final BoundedEntity boundary = findCurrentBoundary(ctx);
        if (boundary != null) {
            boolean ok = boundary.onString(code, value, ctx);

            /* Check for end of boundary reading */
            final Integer boundaryCount = (Integer) ctx.getAttribute("NrBoundaries");
            assert boundaryCount != null;
            if (!ok && (boundaryPaths.size() == boundaryCount)) {
                ok = true;
                ctx.setSectionName("AcDbHatch");
            }
            return ok;
        }

        switch (code) {
            // Code 2 sets the pattern name only outside the boundary section and before any
            // gradient.
            case 2:     patternName = value; return true;
            default:
                break;
        }

        return super.onString(code, value, ctx);
    }

    @Override
    public boolean onBytes(final short code, final byte[] value, final ReadContext ctx) {
        // Byte values are never sent to gradientInfo; only a current boundary or the superclass
        // gets them.
        final BoundedEntity boundary = findCurrentBoundary(ctx);
        if (boundary != null) {
            boolean ok = boundary.onBytes(code, value, ctx);

            /* Check for end of boundary reading */
            final Integer boundaryCount = (Integer) ctx.getAttribute("NrBoundaries");
            assert boundaryCount != null;
            if (!ok && (boundaryPaths.size() == boundaryCount)) {
                ok = true;
                ctx.setSectionName("AcDbHatch");
            }
            return ok;
        }

        return super.onBytes(code, value, ctx);
    }


    @Override
    public boolean onEnd(final ReadContext ctx) {
        // The entity is passed to DatabaseHandler.VISITOR when the context does not accept
        // DrawingVersion.ANY as target.
        if (!ctx.acceptsTarget(DrawingVersion.ANY)) {
            DatabaseHandler.VISITOR.handleEntity(this);
        }

        if (gradientInfo != null) {
            gradientInfo.onEnd(ctx);
        }

        // Each path finishes its own reading; a hatch that announced no boundaries gets an empty
        // list, so getBoundaryPaths and the loops in later calls have a list to work with.
        if (boundaryPaths != null) {
            for (final BoundedEntity boundary : boundaryPaths) {
                boundary.onEnd(ctx);
            }
        } else {
            boundaryPaths = new LinkedList<>();
        }

        return super.onEnd(ctx);
    }

    @Override
    public void visitEntity(final ChangeListener parent) {
        super.visitEntity(parent);

        if (boundaryPaths != null) {
            for (final BoundedEntity boundary : boundaryPaths) {
                boundary.visitEntity(parent);
            }
        }
        // Pattern lines are visited only for non-solid hatches, the same condition under which
        // visitTable writes them.
        if (!solidFill && patternLines != null) {
            for (final HatchPatternLine line : patternLines) {
                line.visitEntity(parent);
            }
        }
        if (gradientInfo != null) {
            gradientInfo.visitEntity(parent);
        }
    }

    @Override
    public void visitTable(final CountingWriter wr) {
        // The writes follow the same group codes the on* methods read: point, extrusion, name,
        // flags, boundaries, style, pattern data, seeds, then gradient.
        writeNamedEntity(wr, false);
        wr.writePoint3d(10, elevationPoint);
        wr.writePoint3d(210, getUpwardDir());
        wr.addString(2, patternName);
        wr.addBoolean(70, solidFill);
        wr.addBoolean(71, associative);

        // Write boundary data
        if (boundaryPaths == null) {
            // A hatch without a list writes a count of 0, so a reader's code 91 still creates an
            // empty list.
            wr.addInt(91, 0);
        } else {
            wr.addInt(91, boundaryPaths.size());
            for (final BoundedEntity boundary : boundaryPaths) {
                boundary.visitTable(wr);
            }
        }

        wr.addShort(75, hatchStyle.ordinal());
        wr.addShort(76, hatchPatternType.ordinal());

        // Pattern data is written only for non-solid hatches; a solid hatch keeps its angle, scale
        // and lines in memory, but they are not written.
        if (!solidFill) {
            wr.writeValue(52, patternAngle);
            wr.addDouble(41, patternScale);
            wr.addBoolean(77, patternDouble);

            if (patternLines != null) {
                wr.addShort(78, patternLines.size());

                for (final HatchPatternLine line : patternLines) {
                    line.visitTable(wr);
                }
            } else {
                wr.addShort(78, 0);
            }

            wr.writeDoubleIfChanged(47, pixelSize, 0.);
        }

        // Write seed points
        wr.addInt(98, seedPoints.size());
        for (final AwtPoint2D point : seedPoints) {
            wr.writePoint(10, point);
        }

        if (gradientInfo != null) {
            gradientInfo.visitTable(wr);
        }

        writeExtras(wr);
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbHatch";
    }

    @Override
    public void drawWithMode(final BoundingBox out, final Transform3D transform, final ReferenceLoadMode rawDraw) {
        if (boundaryPaths != null) {
            // The hatch's transform is combined once through applyTransform and reused for every
            // boundary, so only boundary outlines, not pattern lines, extend the box.
            final Transform3D ntrans = applyTransform(transform);
            for (final BoundedEntity boundary : boundaryPaths) {
                boundary.drawBoundary(out, ntrans);
            }
        }
    }

    /**
     * Visit this entity using the given visitor (and state).
     * @param sv the visitor to use
     * @param state the visitor's state
     */
    @Override
    public <S> void accept(final EntityTypes<S> sv, final S state) {
        sv.visit(this, state);
    }

    /**
     * Renders an entity using a given visitor.
     *
     * @param visitor the visitor to use
     */
    @Override
    public void render(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void collect(final Collection<Node> list) {
        super.collect(list);
        list.add(ValueEntry.create("infHATCHelevationPoint", getElevationPoint(), 10));
        list.add(ValueEntry.create("infHATCHpatternName",    getPatternName(), new int[] { 2 }));
        list.add(ValueEntry.create("infHATCHsolidFill",      isSolidFill(), 70));
        list.add(ValueEntry.create("infHATCHassociative",    isAssociative(), 71));

        if (boundaryPaths != null) {
            for (final BoundedEntity boundary : boundaryPaths) {
                boundary.collect(list);
            }
        }

        String tag;
        // Styles without a case fall back to valUNKNOWN; the displayed text is looked up through
        // I18n with the chosen key.
        switch (hatchStyle) {
            case Normal:    tag = "valHATCH_STYLE_NORMAL"; break;
            case Outer:     tag = "valHATCH_STYLE_OUTER"; break;
            case Ignore:    tag = "valHATCH_STYLE_IGNORE"; break;
            default:        tag = "valUNKNOWN"; break;
        }
        {
            list.add(ValueEntry.create("infHATCHstyle", I18n.getString(tag), new int[] { 75 }));
        }

        switch (hatchPatternType) {
            case UserDefined:   tag = "valHATCH_PATTERN_USER_DEFINED"; break;
            case Predefined:    tag = "valHATCH_PATTERN_PREDEFINED"; break;
            case Custom:        tag = "valHATCH_PATTERN_CUSTOM"; break;
            default:            tag = "valUNKNOWN"; break;
        }
        {
            list.add(ValueEntry.create("infHATCHpatternType", I18n.getString(tag), new int[] { 76 }));
        }

        // Pattern entries are listed only for non-solid hatches, the same rule visitTable uses.
        if (!solidFill) {
            list.add(ValueEntry.create("infHATCHpatternAngle", patternAngle, new int[] { 52 }));
            list.add(ValueEntry.create("infHATCHpatternScale", Double.valueOf(patternScale), new int[] { 41 }));
            list.add(ValueEntry.create("infHATCHpatternDouble", patternDouble, 77));
            list.add(ValueEntry.create("infHATCHpixelSize",    Double.valueOf(pixelSize), new int[] { 47 }));
        }

        list.add(ValueEntry.create("infHATCHnrSeedPoints", Integer.valueOf(seedPoints.size()), new int[] { 98 }));
        int num = 0;
        for (final AwtPoint2D point : seedPoints) {
            // Seeds are numbered from 1, because ++num increments before the first label is made.
            list.add(ValueEntry.create("infHATCHseedPoint", new Object[] { Integer.toString(++num) }, point, 10));
        }
    }

    /**
     * Return the elevation point of this hatch.
     * @return the point
     */
    public Vector3 getElevationPoint() {
        // Returns the live field, so changes made through it fire no property change.
        return elevationPoint;
    }

    /**
     * Sets an elevation, or z-value respectively, for this hatch.
     * @param elevation the new elevation point
     * @see #setElevation(double)
     */
    public void setElevation(final Point2 elevation) {
        // Only z is compared, so a point that differs only in x or y neither changes the field nor
        // fires an event. When z differs, the whole point goes to elevationPoint.set, and a Point3
        // copy of the old value is kept for the event.
        if (elevation.getZ() != elevationPoint.z) {
            final Point3 old = new Point3(elevationPoint);
            elevationPoint.set((Coords3D) elevation);
            firePropertyChange("HATCH.elevation", old, elevation);
        }
    }

    /**
     * Return the pattern name.
     * @return pattern name
     */
    public String getPatternName() {
        return patternName;
    }

    /**
     * Changes the pattern name of the hatch.
     * @param newName the new pattern name
     */
    public void setPatternName(final String newName) {
        // Null-safe inequality: it fires when exactly one side is null or both differ, e.g. null
        // to "A" fires, while null to null or "A" to "A" does not.
        if (newName != null ? !newName.equals(patternName) : patternName != null) {
            final String old = patternName;
            patternName = newName;
            firePropertyChange("HATCH.patternName", old, newName);
        }
    }

    /**
     * Returns if this is a solid hatch.
     * @return <b>true</b> for solid fill
     */
    public boolean isSolidFill() {
        return solidFill;
    }

    /**
     * Changes if this is a solid hatch.
     * @param fill the new value
     */
    public void setSolidFill(final boolean fill) {
        if (fill != solidFill) {
            solidFill = fill;
            // The old value is !fill because this branch runs only after the flag changed.
            firePropertyChange("HATCH.solidFillFlag", Boolean.valueOf(!fill), Boolean.valueOf(fill));
        }
    }

    /**
     * Returns if this is an associative hatch.
     * @return <b>true</b> if associative
     */
    public boolean isAssociative() {
        return associative;
    }

    /**
     * Changes if this is an associative hatch.
     * @param assoc the new value
     */
    public void setAssociative(final boolean assoc) {
        if (assoc != associative) {
            associative = assoc;
            firePropertyChange("HATCH.associative", Boolean.valueOf(!assoc), Boolean.valueOf(assoc));
        }
    }

    public List<BoundedEntity> getBoundaryPaths() {
        // Returns an unmodifiable view, not a copy, so later inserts show through it.
        return Collections.unmodifiableList(boundaryPaths);
    }

    public void insertBoundaryPath(final BoundedEntity bnd, final int pos) {
        if (boundaryPaths == null) {
            boundaryPaths = new LinkedList<>();
        }

        // The old list is copied before the insert so listeners get a separate before state, while
        // the new value is a live view; pos must lie in 0..size, as List.add requires.
        final List<BoundedEntity> oldValue = new ArrayList<>(boundaryPaths);
        boundaryPaths.add(pos, bnd);
        firePropertyChange("HATCH.boundaryPaths", oldValue, getBoundaryPaths());
    }

    public void addBoundaryPath(final BoundedEntity bnd) {
        if (boundaryPaths == null) {
            // With no list yet, position 0 is the only valid one, and insertBoundaryPath creates
            // the list.
            insertBoundaryPath(bnd, 0);
        } else {
            insertBoundaryPath(bnd, boundaryPaths.size());
        }
    }

    public void setHatchStyle(final HatchStyle style) {
        if (style != this.hatchStyle) {
            final HatchStyle oldValue = this.hatchStyle;
            this.hatchStyle = style;
            firePropertyChange("HATCH.hatchStyle", oldValue, style);
        }
    }

    public void setHatchPatternType(final HatchPatternType type) {
        if (type != this.hatchPatternType) {
            final HatchPatternType oldValue = this.hatchPatternType;
            this.hatchPatternType = type;
            firePropertyChange("HATCH.hatchPatternType", oldValue, type);
        }
    }

    public void setPatternAngle(final Angle angle) {
        // angle must not be null, because equals is called on it.
        if (!angle.equals(this.patternAngle)) {
            final Angle oldAngle = this.patternAngle;
            this.patternAngle = angle;
            firePropertyChange("HATCH.hatchPatternAngle", oldAngle, angle);
        }
    }

    public void setPatternScale(final double scale) {
        // Exact double comparison: any different value, however small the difference, fires an
        // event.
        if (scale != this.patternScale) {
            final double oldScale = this.patternScale;
            this.patternScale = scale;
            firePropertyChange("HATCH.hatchPatternScaling", Double.valueOf(oldScale), Double.valueOf(scale));
        }
    }

    public void setPatternDouble(final boolean patternDouble) {
        if (patternDouble != this.patternDouble) {
            this.patternDouble = patternDouble;
            firePropertyChange("HATCH.hatchPatternDouble", Boolean.valueOf(!patternDouble), Boolean.valueOf(patternDouble));
        }
    }

    public List<HatchPatternLine> getPatternLines() {
        return Collections.unmodifiableList(patternLines);
    }

    public void addPatternLine(final HatchPatternLine line) {
        // Appends by inserting at the current size, or at 0 when no list exists yet.
        insertPatternLine(line, (patternLines == null) ? 0 : patternLines.size());
    }

    public void insertPatternLine(final HatchPatternLine line, final int pos) {
        if (patternLines == null) {
            patternLines = new LinkedList<>();
        }

        final List<HatchPatternLine> oldValue = new ArrayList<>(patternLines);
        patternLines.add(pos, line);
        firePropertyChange("HATCH.patternLineData", oldValue, getPatternLines());
    }

    public void setPixelSize(final double pixelSize) {
        if (pixelSize != this.pixelSize) {
            final double oldPixelSize = this.pixelSize;
            this.pixelSize = pixelSize;
            firePropertyChange("HATCH.pixelSize", Double.valueOf(oldPixelSize), Double.valueOf(pixelSize));
        }
    }

    public List<ModelEvent> getSeedPoints() {
        return Collections.unmodifiableList(seedPoints);
    }

    public void addSeedPoint(final ModelEvent seedPoint) {
        // seedPoints is never null, so its size is always a valid append position.
        insertSeedPoint(seedPoint, seedPoints.size());
    }

    public void insertSeedPoint(final ModelEvent seedPoint, final int pos) {
        final List<AwtPoint2D> oldValue = new ArrayList<>(seedPoints);
        // The list stores a new AwtPoint2D built from the given point, not the caller's object.
        seedPoints.add(pos, new AwtPoint2D(seedPoint));
        firePropertyChange("HATCH.seedPoints", oldValue, getSeedPoints());
    }

    /**
     * Returns or creates the gradient information of this hatch.
     * @return the gradient information
     */
    public HatchGradient getGradientInfo() {
        // Created on first access with false and announced with a null old value; later calls
        // return the same object.
        if (gradientInfo == null) {
            gradientInfo = new HatchGradient(this, false);
            firePropertyChange("HATCH.gradientInfo", null, gradientInfo);
        }
        return gradientInfo;
    }

    /* ==================================================================== *
     *                          Pattern filling                             *
     * ==================================================================== */

    private static final Predicate<BoundedEntity> ALL_BOUNDARIES = new AllBoundariesFilter();

    private static final Predicate<BoundedEntity> EXTERNAL_BOUNDARIES = new ExternalBoundaryFilter();

    private static final Predicate<BoundedEntity> OUTERMOST_BOUNDARIES = new OutermostBoundaryFilter();

    private static final Predicate<BoundedEntity> FLAG_BOUNDARIES = new FlagBoundaryFilter();

    /**
     * Constructs the shape of all boundaries in this hatch.
     * @param filter a filter specifying which boundary paths to use
     * @param includeNonClosed if <b>false</b>, exclude paths that aren't closed
     * @return a shape object which describes the hatch shape
     */
    private Shape computeShape(final Predicate<BoundedEntity> filter, final boolean includeNonClosed) {
        // Even-odd winding makes nested boundaries alternate: an outer square with a square inside
        // gives a ring, and a third square inside that one is filled again.
        Path2D shape = ClipUtils.newPath(WindingRule.EvenOdd);
        Path2D delete = null;
        if (boundaryPaths != null) {
            for (final BoundedEntity bound : boundaryPaths) {
                // Is it closed?
                if (includeNonClosed || !bound.getBoundaryType().contains(BoundaryPathFlag.Open)) {
                    if (!filter.test(bound)) {
                        continue;
                    }

                    final Shape boundShape = bound.getShape();
                    if (boundShape != null) {
                        // Text boxes not flagged TextIsIsland are collected separately to be cut
                        // out; all other shapes, including text islands, join the main path.
                        if (bound.getBoundaryType().contains(BoundaryPathFlag.Textbox)
                                && !bound.getBoundaryType().contains(BoundaryPathFlag.TextIsIsland)) {
                            if (delete == null) {
                                delete = ClipUtils.newPath(WindingRule.EvenOdd);
                            }

                            delete.append(boundShape, false);
                        } else {
                            shape.append(boundShape, false);
                        }
                    }
                }
            }

            if (delete != null) {
                /* Cut out text boxes which aren't islands */
                Area area = new Area(shape);
                area.subtract(new Area(delete));
                shape = ClipUtils.fromArea(area);
            }

            // This runs only when open paths are excluded, which the parameterless getters do for
            // solid fills.
            if (!includeNonClosed) {
                /* drop paths which don't enclose anything */
                shape = dropZeroAreaPaths(shape);
            }
        }

        shape.closePath();
        return shape;
    }

    /**
     * Keeps each subpath whose first contour, flattened with tolerance 0.001, has a non-zero
     * perimeter; subpaths with no contours or a zero-perimeter first contour are dropped, and an
     * empty input is returned unchanged.
     */
    private static Path2D dropZeroAreaPaths(final Path2D shape) {
        if (shape.isEmpty()) {
            return shape;
        }

        final Path2D create = new Path2D(shape.getWindingRule(), shape.getNumPoints());
        for (final Shape path : ClipUtils.splitShape(shape)) {
            final List<Contour> polygon = ClipUtils.toContours(path, 0.001);
            if (!polygon.isEmpty()) {
                final Contour first = polygon.get(0);
                if (first.perimeter() != 0.) {
                    create.append(path, false);
                }
            }
        }

        return create;
    }

    /**
     * Calculates the shape of this hatch. Equivalent to calling
     * {@link #getBoundaryShape(boolean) getBoundaryShape(!isSolidFill())}.
     * @return shape of this hatch
     */
    public Shape getDefaultBoundaryShape() {
        // Solid fills pass false, so open paths and zero-perimeter parts are left out; patterned
        // hatches keep open paths.
        return getBoundaryShape(!isSolidFill());
    }

    /**
     * Calculates the shape of this hatch.
     * @param includeNonClosed if <b>false</b>, elements that aren't closed curves are excluded
     * @return shape of this hatch
     */
    public Shape getBoundaryShape(final boolean includeNonClosed) {
        return computeShape(ALL_BOUNDARIES, includeNonClosed);
    }

    /**
     * Calculates the shape of all external boundary paths of this hatch.
     * Equivalent to calling {@link #getExternalBoundaryShape(boolean)
     * getExternalBoundaryShape(!isSolidFill())}.
     * @return external boundary shape of this hatch
     */
    public Shape getExternalBoundaryShape() {
        return getExternalBoundaryShape(!isSolidFill());
    }

    /**
     * Calculates the shape of all external boundary paths of this hatch.
     * @param includeNonClosed if <b>false</b>, elements that aren't closed curves are excluded
     * @return external boundary shape of this hatch
     */
    public Shape getExternalBoundaryShape(final boolean includeNonClosed) {
        return computeShape(EXTERNAL_BOUNDARIES, includeNonClosed);
    }

    /**
     * Calculates the shape outlined by all outermost boundary paths. Equivalent
     * to calling {@link #getOutermostBoundaryShape(boolean)
     * getOutermostBoundaryShape(!isSolidFill())}.
     * @return shape outlined by all outermost boundary paths
     */
    public Shape getOutermostBoundaryShape() {
        return getOutermostBoundaryShape(!isSolidFill());
    }

    /**
     * Calculates the shape outlined by boundary paths selected by the flag filter.
     * @param includeNonClosed if <b>false</b>, elements that aren't closed curves are excluded
     * @return shape of the selected boundary paths
     */
    public Shape getOutermostBoundaryShape(final boolean includeNonClosed) {
        // Uses FLAG_BOUNDARIES, which accepts paths carrying any flag of
        // BoundaryPathFlag.defaultSet, not only Outermost.
        return computeShape(FLAG_BOUNDARIES, includeNonClosed);
    }

    public Shape getHatchShape() {
        Shape shape;
        // Outer style uses the flag-filtered paths, Ignore uses only External paths, and Normal or
        // any other style uses all paths; each getter passes !isSolidFill() as includeNonClosed.
        switch (hatchStyle) {
            case Outer:
                shape = getOutermostBoundaryShape();
                break;
            case Ignore:
                shape = getExternalBoundaryShape();
                break;
            default:
                shape = getDefaultBoundaryShape();
                break;
        }
        return shape;
    }

    /**
     * Renders the hatch pattern of this hatch. The pattern is returned
     * as its shape.
     * @param maxLines the maximum number of hatch lines to return
     * @return a shape containing all pattern lines of this hatch,
     *  or <b>null</b> if the hatch is solid-filled or lacks pattern data or boundaries
     */
    public Shape getPatternFillShape(int maxLines) {
        if (solidFill) {
            return null; // Solid fill has no pattern
        }

        // boundaryPaths is checked here because computeShape would just return an empty path for
        // null.
        if (patternLines == null || patternLines.isEmpty() || boundaryPaths == null) {
            Debug.c("Non-solid hatch w/o pattern data: %s!", this);
            return null;
        }

        final Shape shape = getHatchShape();
        if (shape == null) {
            Debug.c("Non-solid hatch w/o boundaries!");
            return null;
        }

        // Collect the pattern lines as a big shape
        final Path2D rv = ClipUtils.newPath();
        // Each pattern line is generated once per seed/part pair, and all results go into one
        // path; maxLines is given to every call separately, so 2 lines and 3 pairs make 6 calls
        // with the same limit.
        for (final SortPair<ModelEvent, Shape> seedPath : pairSeedsWithPaths(shape)) {
            for (final HatchPatternLine line : patternLines) {
                rv.append(line.hatchShape(seedPath.second, seedPath.first, maxLines), false);
            }
        }

        rv.closePath();
        return rv;
    }

    private Collection<SortPair<ModelEvent, Shape>> pairSeedsWithPaths(final Shape shape) {
        final Collection<SortPair<ModelEvent, Shape>> boundaries = new LinkedList<>();

        // Check if we have explicit seed point
        if (seedPoints.isEmpty() || (hatchStyle == HatchStyle.Outer)) {
            // Combine the global shape with the origin point
            boundaries.add(SortPair.<ModelEvent, Shape>of(ModelEvent.ORIGIN, shape));
        } else if (seedPoints.size() == 1) {
            // Only one seed point - combine the global shape with it
            boundaries.add(SortPair.of(seedPoints.get(0), shape));
        } else {
            // More than one seed point - check where any of them is!
            final List<ModelEvent> mine = Collections2.filter(seedPoints, new SeedContainmentFilter(this, shape));
            if (mine.isEmpty()) {
                // No seed inside the shape, so use the first one
                boundaries.add(SortPair.of(seedPoints.get(0), shape));
            } else if (mine.size() == 1 || ClipUtils.SIMPLE.test(shape)) {
                boundaries.add(SortPair.of(mine.get(0), shape));
            } else {
                final List<Shape> split = ClipUtils.splitShape(shape);
                final Path2D rest = ClipUtils.newPath(WindingRule.EvenOdd);

                // Each part gets the first seed from the full seed list that lies inside it, and
                // parts without a seed are merged into rest. With seeds A, B and C, where A is in
                // the left part and B in the right, the result is (A, left) and (B, right), and
                // rest stays empty.
                SHAPE: for (final Shape part : split) {
                    for (final AwtPoint2D seed : seedPoints) {
                        if (part.contains(seed.x, seed.y)) {
                            boundaries.add(SortPair.of(seed, part));
                            continue SHAPE;
                        }
                    }
                    rest.append(part, false);
                }

                if (!rest.isEmpty()) {
                    Debug.c("Cannot combine seeds w/ disjunct paths!");
                    // All seedless parts share the first seed, even if that seed already lies in
                    // another part.
                    boundaries.add(SortPair.of(seedPoints.get(0), rest));
                }
            }
        }

        return boundaries;
    }

    /* ==================================================================== *
     *                      Implementation details                          *
     * ==================================================================== */

    @Override
    public double getElevationValue() {
        return elevationPoint.z;
    }

    @Override
    public void setElevation(final double elevation) {
        // The point passed has x and y of 0, and the Point2 overload hands the whole point to
        // elevationPoint.set; nothing happens when z is unchanged.
        setElevation(new Point3(0, 0, elevation));
    }

    /**
     * Adds every point of the shape's segments to the box, each with z set to 0 and transformed
     * first, reusing one Vector3 and one coords array.
     */
    static void emitPath(final BoundingBox out, final Shape shape, final Transform3D transform) {
        if (shape != null) {
            final Vector3 thePoint = new Vector3();
            final double[] coords = new double[6];
            final PathIterator pi = shape.getPathIterator(null);
            while (!pi.isDone()) {
                switch (pi.currentSegment(coords)) {
                    // Cases fall through: a cubic adds its end point and both control points, a
                    // quadratic its end and control point, and a move or line its single point;
                    // SEG_CLOSE adds nothing. Adding the control points keeps the curve inside the
                    // box, because a Bézier curve lies within the hull of its points.
                    case PathIterator.SEG_CUBICTO:
                        thePoint.set(coords[4], coords[5], 0);
                        transform.transformInPlace(thePoint);
                        out.addVertex(thePoint);
                    case PathIterator.SEG_QUADTO:
                        thePoint.set(coords[2], coords[3], 0);
                        transform.transformInPlace(thePoint);
                        out.addVertex(thePoint);
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        thePoint.set(coords[0], coords[1], 0);
                        transform.transformInPlace(thePoint);
                        out.addVertex(thePoint);
                        break;
                    case PathIterator.SEG_CLOSE:
                    default:
                        break;
                }
                pi.next();
            }
        }
    }

    @Override
    public de.torrino.ac.database.EntityType getEntityType() {
        return EntityTypes.HATCH;
    }

    @Override
    public String getTypeName() {
        return "HATCH";
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys().withAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.ComplexShape);
    }
}
