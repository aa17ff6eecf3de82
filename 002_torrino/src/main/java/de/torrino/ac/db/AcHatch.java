/*
 * Holds a hatch: a fill bounded by one or more boundary paths and filled either solid, with a
 * gradient, or with families of pattern lines, plus optional seed points and annotation-scale
 * overrides. Reading is a state machine driven by group codes. The setGroup overloads route each
 * group to the hatch's own fields, to the last boundary path (which routes on to its last edge),
 * to the last pattern line, or, once group 450 has been seen, to the gradient info. The read
 * state's current class serves as substate marker. Writing, property collection, bounds, cloning
 * and translation walk the same nested structure. Geometry is derived on demand: boundary paths
 * become Java2D shapes, the shapes are filtered by the hatch style and split by seed points, and
 * PatternLineData.createHatch fills them with lines.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcDbBridge;
import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.HatchScaleContextData;
import de.torrino.ac.db.context.HatchScaleData;
import de.torrino.ac.db.context.HatchViewContextData;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.DoubleIndexable;
import de.torrino.generics.ExpandableDoubleIndexable;
import de.torrino.generics.Indexable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Primitives;
import de.torrino.generics.Types;
import de.torrino.generics.function.Predicate1;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.geom.PolygonShape;
import de.torrino.geom.ShapeHatcher;
import de.torrino.geom.VariableBounds3D;
import de.torrino.geom.Winding;
import de.torrino.geom.curve.Curve;
import de.torrino.geom.nurbs.ConcreteNurbsCurve;
import de.torrino.geom.nurbs.ControlPolygon;
import de.torrino.geom.nurbs.KnotVector;
import de.torrino.geom.nurbs.NurbsCurve;
import de.torrino.i18n.I18n;
import de.torrino.trafo.Coordinates2D;
import de.torrino.trafo.HomCoords2D;
import de.torrino.trafo.HomCoords3D;
import de.torrino.trafo.IHomCoords2D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.ImmutableVector2D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.Utility;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Representation of class "HATCH".
 * <p>
 * Annotation scale data is contained as {@link AcHatchScaleContextData} objects,
 * viewport specific data as {@link AcHatchViewContextData} objects in the dictionary
 * returned by {@link #getViewportAnnotationScaleDictionary()}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AcHatch extends AcEntity<AcHatch> implements Hatch
{
	public static final String ENTITY_TYPE = "HATCH";

	// Key of the sub-dictionary below the context-data manager in the extension dictionary. Its
	// entries are read as viewport context data by getViewportContexts and
	// getAnnotationScaleSetups.
	public static final String KEY_ANNOTATION_VIEW_SCALES = "ACDB_ANNOTATIONSCALE_VIEW_COLLECTION";

    /** Maximum hatch segments that are generated if no hinting is given. Can be set via parameter "ac.max.hatch.lines". */
	public static final int DEFAULT_MAXIMUM_HATCH_SEGMENTS = Utility.getIntParameter("ac.max.hatch.lines", 1024 * 1024);

    // internal reading substate:
    private static final String READING_BOUNDARIES = "InHatchBoundaries";
    // Substate markers stored as the read state's current class. READING_BOUNDARIES makes every
    // setGroup overload hand groups to the last boundary path. READING_SEEDS makes groups 10 and
    // 20 build seed points instead of setting the elevation point.
    private static final String READING_SEEDS = "InHatchSeeds";
    // internal temporary data:
    private static final String DATA_NR_BOUNDARIES = "NrBoundaries";

	// Besides naming the class, this value is written back as the read state's current class to
	// leave the boundary or seed substate, so normal hatch group handling resumes.
	public static final String AUTOCAD_CLASS_NAME = "AcDbHatch";

	// Application name under which BackgroundColorEED.fromEED looks up the three-group background
	// color data in the extended data.
	public static final String APPID_BACKGROUND_COLOR = "HATCHBACKGROUNDCOLOR";

    // Property names passed to firePropertyChange by the setters below. The GRADIENT names further
    // down are fired by GradientInfo on behalf of the owning hatch.
    public static final String PROPERTY_ELEVATION_POINT = "HATCH.elevation";
    public static final String PROPERTY_PATTERN_NAME = "HATCH.patternName";
    public static final String PROPERTY_SOLID_FILL_FLAG = "HATCH.solidFillFlag";
    public static final String PROPERTY_ASSOCIATIVE = "HATCH.associative";
    public static final String PROPERTY_BOUNDARY_PATHS = "HATCH.boundaryPaths";
    public static final String PROPERTY_HATCH_STYLE = "HATCH.hatchStyle";
    public static final String PROPERTY_HATCH_PATTERN_TYPE = "HATCH.hatchPatternType";
    public static final String PROPERTY_HATCH_PATTERN_ANGLE = "HATCH.hatchPatternAngle";
    public static final String PROPERTY_HATCH_PATTERN_SCALING = "HATCH.hatchPatternScaling";
    public static final String PROPERTY_HATCH_PATTERN_DOUBLE = "HATCH.hatchPatternDouble";
    public static final String PROPERTY_PATTERN_LINE_DATA = "HATCH.patternLineData";
    public static final String PROPERTY_PIXEL_SIZE = "HATCH.pixelSize";
    public static final String PROPERTY_SEED_POINTS = "HATCH.seedPoints";

    // Fired when ensureGradientInfo creates the gradient info or removeGradientInfo drops it, with
    // null on the absent side.
    public static final String PROPERTY_GRADIENT_INFO = "HATCH.gradientInfo";
    public static final String PROPERTY_GRADIENT_SOLID = "HATCH.GRADIENT.solid";
    public static final String PROPERTY_GRADIENT_SINGLE_COLOR = "HATCH.GRADIENT.singleColor";
    public static final String PROPERTY_GRADIENT_NUMBER_COLORS = "HATCH.GRADIENT.nrColors";
    public static final String PROPERTY_GRADIENT_ROTATION_ANGLE = "HATCH.GRADIENT.rotAngle";
    public static final String PROPERTY_GRADIENT_DEFINITION = "HATCH.GRADIENT.gradientDefinition";
    public static final String PROPERTY_GRADIENT_COLOR_TINT = "HATCH.GRADIENT.colorTint";
    public static final String PROPERTY_GRADIENT_DESCRIPTION = "HATCH.GRADIENT.description";

    private static final double BOUNDARY_REORDER_EPSILON = 0.01;
    private static final double BOUNDARY_CLOSED_EPSILON_SQUARED = 1e-08;
    private static final double BOUNDARY_SIMILARITY_EPSILON = 0.0005;

	// Mutated in place by reading, setElevationPoint, translate and deepCopyFrom. It is written as
	// group 10, and its z is returned as the arbitrary-axis elevation.
	private final Point3D elevationPoint;
	private String patternName;
	private boolean solidFill;
	private boolean associative;
	// Null until group 91 is read or a path is added. finishRead replaces null with an empty list.
	// Reading creates an ArrayList, while a programmatic add creates a LinkedList.
	private List<BoundaryPath> boundaryPaths;
    @NotNull private HatchStyle hatchStyle = HatchStyle.Normal;
    @NotNull private HatchPatternType hatchPatternType = HatchPatternType.UserDefined;
    // Hatch-wide pattern angle, read from group 52 in degrees and written only for non-solid
    // hatches. Each pattern line carries its own angle besides this one.
    @NotNull private Angle hatchPatternAngle;
    private double hatchPatternScaling = 1;
    private boolean hatchPatternDouble;
    // Created by group 78 and grown by one entry per group 53. The last entry receives groups 43
    // to 46, 49 and 79. The list is prepared and written only when the hatch is not solid.
    private List<PatternLineData> patternLineData;
    // Group 47. It is written only for pattern hatches, through writeFloat with a third argument
    // of 0.
    private double pixelSize;
    // Non-null as soon as group 450 was read or ensureGradientInfo was called. While it is
    // non-null, the double, short, int and String setGroup overloads hand every group to it first.
    private GradientInfo gradientInfo;
    //
    @NotNull private List<Point2D> seedPoints;

	// Starts with a zero elevation point, a zero pattern angle and an empty seed list, so seed
	// code never meets null. Boundary paths, pattern lines and gradient stay null until they are
	// read or added.
	public AcHatch(@NotNull Drawing drawing)
	{
		super(drawing);
		elevationPoint = new Point3D();
        hatchPatternAngle = Angle.ZERO_DEGREES;
        seedPoints = new LinkedList<Point2D>();
	}

	// Copies every field of the source hatch. Boundary paths are cloned through the clone context
	// so their source entity handles can be tied to the clone targets. Pattern lines, seed points
	// and gradient info get plain copies. Lists that are null in the source are left unchanged in
	// this object.
	protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context)
	{
		super.deepCopyFrom(source, context);

		final AcHatch hatch = (AcHatch) source;

		elevationPoint.setFrom(hatch.elevationPoint);
		patternName = hatch.patternName;
		solidFill = hatch.solidFill;
		associative = hatch.associative;
		if (hatch.boundaryPaths != null) {
			boundaryPaths = new ArrayList<BoundaryPath>(hatch.boundaryPaths.size());
			for (BoundaryPath bp: hatch.boundaryPaths) {
				// getDeepClone registers clone listeners for the path's source handles, so the
				// copied path collects the handles the context reports for them.
				boundaryPaths.add(bp.getDeepClone(context));
			}
		}
        hatchStyle = hatch.hatchStyle;
        hatchPatternType = hatch.hatchPatternType;
        hatchPatternAngle = hatch.hatchPatternAngle;
        hatchPatternScaling = hatch.hatchPatternScaling;
        hatchPatternDouble = hatch.hatchPatternDouble;
        if (hatch.patternLineData != null) {
            patternLineData = new ArrayList<PatternLineData>(hatch.patternLineData.size());
            for (PatternLineData pld: hatch.patternLineData) {
                patternLineData.add(new PatternLineData(pld));
            }
        }
        pixelSize = hatch.pixelSize;
        // The seed list is never null, so it is copied unconditionally, each point into its own
        // Point2D.
        seedPoints = new ArrayList<Point2D>(hatch.seedPoints.size());
        for (Point2D seedPoint: hatch.seedPoints) {
            seedPoints.add(new Point2D(seedPoint));
        }
        if (hatch.gradientInfo != null) {
            gradientInfo = new GradientInfo(hatch.gradientInfo);
        }
	}

	@Override
	@NotNull
	protected AcHatch create(@NotNull Drawing drawing)
	{
		return new AcHatch(drawing);
	}

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion targetVersion)
    {
        return targetVersion.isR13orNewer();
    }

	@Override
	@NotNull
	public String getApplicationName(@NotNull AcVersion version)
	{
		if (AcVersion.VERSION_ACAD_R14.isSameOrNewer(version)) {
			return "\"ACAD_SEDONIA\"";
		}
		return super.getApplicationName(version);
	}

	// Returns the most recently started boundary path while the substate marks boundary reading.
	// Group 92 both sets this substate and appends a path, so during reading the list is non-empty
	// whenever the marker is set.
	@Nullable
	private BoundaryPath getActiveBoundaryPath(@NotNull DxfReadState state)
	{
		if (READING_BOUNDARIES == state.getCurrentAutocadClass()) {
			return boundaryPaths.get(boundaryPaths.size() - 1);
		}
		return null;
	}

    // Returns the pattern line most recently opened by group 53, or null before any exists.
    // Per-line groups arriving too early therefore fall through to the superclass.
    @Nullable
    private PatternLineData getActivePatternLineData()
    {
        if (patternLineData == null || patternLineData.isEmpty()) {
            return null;
        }
        return patternLineData.get(patternLineData.size() - 1);
    }

	// Routes floating-point groups. They go to the gradient info once it exists, to the active
	// boundary path during boundary reading, and otherwise to hatch fields or the last pattern
	// line. Unhandled groups go to the superclass.
	@Override
	public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
	{
		if (gradientInfo != null) {
			return gradientInfo.setGroup(groupCode, value, state);
		}
		final BoundaryPath bp = getActiveBoundaryPath(state);
		if (bp != null) {
			boolean accepted = bp.setGroup(groupCode, value, state);
			final Integer nr = (Integer) state.getTemporaryData(DATA_NR_BOUNDARIES);
			assert nr != null;
			// A group rejected after the announced number of paths (group 91) exists ends boundary
			// reading. The substate returns to the hatch class and the group is reported as
			// accepted. Example: with 91 = 2, a group rejected by the second path leaves
			// READING_BOUNDARIES, while one rejected by the first path is reported as not
			// accepted. The other overloads apply the same rule.
			if (!accepted && boundaryPaths.size() == nr) {
				accepted = true;
				state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
			}
			return accepted;
		}
		switch (groupCode) {
			// While seeds are being read, group 10 starts a seed point at y 0 that group 20
			// completes. Otherwise it is the x of the elevation point.
			case 10:
                if (READING_SEEDS.equals(state.getCurrentAutocadClass())) {
                    seedPoints.add(new Point2D(value, 0));
                } else {
                    elevationPoint.x = value;
                }
				return true;
			case 20:
                if (READING_SEEDS.equals(state.getCurrentAutocadClass())) {
                    // Completes the last seed point, so during seed reading each 20 must follow
                    // its 10.
                    seedPoints.get(seedPoints.size() - 1).y = value;
                } else {
                    elevationPoint.y = value;
                }
				return true;
			case 30:
				elevationPoint.z = value;
				return true;
            case 41:
                hatchPatternScaling = value;
                return true;
            // Base, offset and dash-length groups of a pattern line. They go to the line most
            // recently opened by group 53; with none open they fall through to the superclass.
            case 43:
            case 44:
            case 45:
            case 46:
            case 49:
                {
                    final PatternLineData pld = getActivePatternLineData();
                    if (pld != null) {
                        return pld.setGroup(groupCode, value, state);
                    }
                }
                break;
            case 47:
                pixelSize = value;
                return true;
            // The hatch-wide angle in degrees, distinct from the per-line angle of group 53.
            case 52:
                hatchPatternAngle = Angle.degrees(value);
                return true;
            // Opens a new pattern line with its angle in degrees. The list must already exist from
            // group 78.
            case 53:
                {
                    patternLineData.add(new PatternLineData(Angle.degrees(value)));
                }
                return true;
		}
		return super.setGroup(groupCode, value, state);
	}

	// Routes short groups like the double overload, with one extra step for group 75 before the
	// boundary check.
	@Override
	public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
	{
		if (gradientInfo != null) {
			return gradientInfo.setGroup(groupCode, value, state);
		}
		if (groupCode == 75) { // hatch style marks the end of the boundary data
			state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
		}
		// Once group 75 has reset the substate, no boundary path is active. Group 75 therefore
		// reaches the switch below instead of a boundary path.
		final BoundaryPath bp = getActiveBoundaryPath(state);
		if (bp != null) {
			boolean accepted = bp.setGroup(groupCode, value, state);
			final Integer nr = (Integer) state.getTemporaryData(DATA_NR_BOUNDARIES);
			assert nr != null;
			if (!accepted && boundaryPaths.size() == nr) {
				accepted = true;
				state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
			}
			return accepted;
		}
		switch (groupCode) {
			case 70:
				solidFill = value != 0;
				return true;
			case 71:
				associative = value != 0;
				return true;
            // Values 0 to 2 map to Normal, Outer and Ignore. write() emits the enum ordinal, which
            // matches this order.
            case 75:
                hatchStyle = HatchStyle.fromInternal(value);
                return true;
            case 76:
                hatchPatternType = HatchPatternType.fromInternal(value);
                return true;
            case 77:
                hatchPatternDouble = value != 0;
                return true;
            // Starts a fresh pattern line list. The announced count is not kept; the list grows
            // with each group 53.
            case 78:
                patternLineData = new ArrayList<PatternLineData>();
                return true;
            // Resets the dash list of the last pattern line. The dashes then follow as groups 49.
            case 79:
                {
                    final PatternLineData pld = getActivePatternLineData();
                    if (pld != null) {
                        return pld.setGroup(groupCode, value, state);
                    }
                }
                break;
		}
		return super.setGroup(groupCode, value, state);
	}

	// Groups 91, 92, 98 and 450 are matched before the active boundary path is consulted. A 92
	// therefore always starts a new path, even while another is being read. All other ints go to
	// an active path first.
	@Override
	public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
	{
		if (gradientInfo != null) {
			return gradientInfo.setGroup(groupCode, value, state);
		}
		final BoundaryPath bp;
		switch (groupCode) {
			case 91:
				// The announced boundary count is kept in the read state's temporary data. The
				// end-of-boundaries check in every overload reads it from there.
				state.setTemporaryData(DATA_NR_BOUNDARIES, value);
				boundaryPaths = new ArrayList<BoundaryPath>();
				return true;
			case 92:
				state.setCurrentAutocadClass(READING_BOUNDARIES);
				// The flags of group 92 decide the path class. With the Polyline bit set the path
				// reads vertices; otherwise it reads typed edges.
				final EnumBitMask<BoundaryTypeFlags> btf = BoundaryTypeFlags.fromInternal(value);
				if (btf.isSet(BoundaryTypeFlags.Polyline)) {
					boundaryPaths.add(new PolylineBoundaryPath(btf));
				} else {
					boundaryPaths.add(new MultiEdgeBoundaryPath(btf));
				}
				return true;
            // Discards any earlier seeds and switches to seed reading. The count itself is not
            // kept; the list grows with each group 10.
            case 98:
                seedPoints = new ArrayList<Point2D>();
                state.setCurrentAutocadClass(READING_SEEDS);
                return true;
			// After this, gradientInfo intercepts all later groups in the double, short, int and
			// String overloads. That includes groups this class would otherwise handle, and groups
			// the gradient rejects are not passed on.
			case 450:
				gradientInfo = new GradientInfo(value != 0); // this has to be the first hit for a gradient stuff
				return true;
			default:
				bp = getActiveBoundaryPath(state);
				if (bp != null) {
					boolean accepted = bp.setGroup(groupCode, value, state);
					final Integer nr = (Integer) state.getTemporaryData(DATA_NR_BOUNDARIES);
					assert nr != null;
					if (!accepted && boundaryPaths.size() == nr) {
						accepted = true;
						state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
					}
					return accepted;
				}
		}
		return super.setGroup(groupCode, value, state);
	}

	// Long-valued groups are all rejected here, without asking the superclass.
	@Override
	public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state)
	{
		return false;
	}

	@Override
	public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
	{
		if (gradientInfo != null) {
			return gradientInfo.setGroup(groupCode, value, state);
		}
		final BoundaryPath bp = getActiveBoundaryPath(state);
		if (bp != null) {
			boolean accepted = bp.setGroup(groupCode, value, state);
			final Integer nr = (Integer) state.getTemporaryData(DATA_NR_BOUNDARIES);
			assert nr != null;
			if (!accepted && boundaryPaths.size() == nr) {
				accepted = true;
				state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
			}
			return accepted;
		}
		switch (groupCode) {
			// Group 2 is the pattern name.
			case 2:
				patternName = value;
				return true;
		}
		return super.setGroup(groupCode, value, state);
	}

	// Binary groups are never routed to the gradient info, only to an active boundary path or the
	// superclass.
	@Override
	public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state)
	{
		final BoundaryPath bp = getActiveBoundaryPath(state);
		if (bp != null) {
			boolean accepted = bp.setGroup(groupCode, value, state);
			final Integer nr = (Integer) state.getTemporaryData(DATA_NR_BOUNDARIES);
			assert nr != null;
			if (!accepted && boundaryPaths.size() == nr) {
				accepted = true;
				state.setCurrentAutocadClass(AUTOCAD_CLASS_NAME);
			}
			return accepted;
		}
		return super.setGroup(groupCode, value, state);
	}

	// Finishes the nested objects after all groups are read. Files older than R13 trigger a
	// warning through the bridge. Each boundary path finishes its own edges. A hatch that never
	// saw group 91 gets an empty boundary list.
	@Override
	public boolean finishRead(final @NotNull DxfReadState state)
	{
		if (!state.isVersionSameOrNewer(AcVersion.VERSION_ACAD_R13)) {
			AcDbBridge.BRIDGE.warnFutureEntity(this);
		}
		if (gradientInfo != null) {
			gradientInfo.finishRead(state);
		}
        if (boundaryPaths != null) {
            for (BoundaryPath bp: boundaryPaths) {
                bp.finishRead(state);
            }
        } else {
            boundaryPaths = new LinkedList<BoundaryPath>(); // just to avoid later NPE
        }
		return super.finishRead(state);
	}

	// Mirrors write(): pattern lines are prepared only for non-solid hatches, because only then
	// are they written.
	public void prepareWrite(@NotNull final WritePreparator preparator)
	{
		super.prepareWrite(preparator);
        if (boundaryPaths != null) {
            for (BoundaryPath bp: boundaryPaths) {
                bp.prepareWrite(preparator);
            }
        }
        if (!solidFill && patternLineData != null) {
            for (PatternLineData pld: patternLineData) {
                pld.prepareWrite(preparator);
            }
        }
        if (gradientInfo != null) {
            gradientInfo.prepareWrite(preparator);
        }
	}

	// Writes groups in the order the reader expects: elevation and extrusion, name and flags, the
	// counted boundary paths, style and pattern type, the pattern block for non-solid hatches,
	// seed points, gradient, then extended data. Boundary data must precede group 75, which the
	// reader treats as its end.
	public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
	{
		writePreamble(writer, false);
		writer.write(10, elevationPoint);
        writer.write(210, getUpwardDirection());
		writer.write(2, patternName);
		writer.write(70, solidFill);
		writer.write(71, associative);
		if (boundaryPaths == null) {
			writer.writeInt32(91, 0);
		} else {
			writer.writeInt32(91, boundaryPaths.size());
			for (BoundaryPath bp: boundaryPaths) {
				bp.write(writer);
			}
		}
        // The style is written by ordinal, so the enum order Normal, Outer, Ignore must stay
        // aligned with the values HatchStyle.fromInternal reads.
        writer.writeInt16(75, hatchStyle.ordinal());
        writer.writeInt16(76, hatchPatternType.getInternalValue());
        // Pattern angle, scale, double flag, pattern lines and pixel size are written only for
        // pattern hatches. A solid hatch read back keeps their defaults.
        if (!solidFill) {
            writer.write(52, hatchPatternAngle);
            writer.writeFloat(41, hatchPatternScaling);
            writer.write(77, hatchPatternDouble);
            if (patternLineData != null) {
                writer.writeInt16(78, patternLineData.size());
                for (PatternLineData pld: patternLineData) {
                    pld.write(writer);
                }
            } else {
                writer.writeInt16(78, 0);
            }
            writer.writeFloat(47, pixelSize, 0);
        }
        // Seed points reuse group 10 after group 98. The reader tells them apart from the
        // elevation point through the seed substate.
        writer.writeInt32(98, seedPoints.size());
        for (final Point2D seedPoint: seedPoints) {
            writer.write(10, seedPoint);
        }
		if (gradientInfo != null) {
			gradientInfo.write(writer);
		}
		writeEEDAndUnknownEmbeddedObjects(writer);
	}

    @Nullable
    public String getMainAutocadClassName()
    {
        return AUTOCAD_CLASS_NAME;
    }

	// Adds the extent of every boundary path. Their 2D coordinates first go through the given
	// transformation combined with the arbitrary-axis one.
	public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation, @NotNull final RayBoundsHandling rayHandling, final boolean reverseProjectionAxis)
	{
        if (boundaryPaths != null) {
            final Transformation3D trafo = transformWithArbitraryAxisTransformation(transformation);
            for (BoundaryPath bp: boundaryPaths) {
                bp.addBounds(bounds, trafo);
            }
        }
	}

	// Null when no background color extended data exists in the expected three-group layout.
	@Nullable
	public BackgroundColorEED getBackgroundColorData()
	{
		return BackgroundColorEED.fromEED(this);
	}

	public <S> void convert(@NotNull AcConverter<S> converter, S target)
	{
		converter.convert(this, target);
	}

	public void accept(@NotNull AcEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	// Reports properties together with the group codes they come from. Pattern-only values appear
	// only for non-solid hatches, seed points are numbered from 1, and boundary paths and pattern
	// lines add their own entries.
	public void collectProperties(@NotNull Consumer<PropertyInfo> target)
	{
		super.collectProperties(target);
		target.accept(ObjectPropertyInfo.get("infHATCHelevationPoint", getElevationPoint(), 10));
		target.accept(ObjectPropertyInfo.get("infHATCHpatternName", getPatternName(), new int[]{2}));
		target.accept(ObjectPropertyInfo.get("infHATCHsolidFill", isSolidFill(), 70));
		target.accept(ObjectPropertyInfo.get("infHATCHassociative", isAssociative(), 71));
		if (boundaryPaths != null) {
			for (BoundaryPath point: boundaryPaths) {
				point.collectProperties(target);
			}
		}
        // Maps style and pattern type to resource keys for localized display. An unmatched value
        // shows the unknown key.
        String bundleName;
        switch (hatchStyle) {
            case Normal:
                bundleName = "valHATCH_STYLE_NORMAL";
                break;
            case Outer:
                bundleName = "valHATCH_STYLE_OUTER";
                break;
            case Ignore:
                bundleName = "valHATCH_STYLE_IGNORE";
                break;
            default:
                bundleName = "valUNKNOWN";
                break;
        }
		target.accept(ObjectPropertyInfo.get("infHATCHstyle", I18n.getString(bundleName), new int[]{75}));
        switch (hatchPatternType) {
            case UserDefined:
                bundleName = "valHATCH_PATTERN_USER_DEFINED";
                break;
            case Predefined:
                bundleName = "valHATCH_PATTERN_PREDEFINED";
                break;
            case Custom:
                bundleName = "valHATCH_PATTERN_CUSTOM";
                break;
            default:
                bundleName = "valUNKNOWN";
                break;
        }
        target.accept(ObjectPropertyInfo.get("infHATCHpatternType", I18n.getString(bundleName), new int[]{76}));
        if (!solidFill) {
            target.accept(ObjectPropertyInfo.get("infHATCHpatternAngle", hatchPatternAngle, new int[]{52}));
            target.accept(ObjectPropertyInfo.get("infHATCHpatternScale", hatchPatternScaling, new int[]{41}));
            target.accept(ObjectPropertyInfo.get("infHATCHpatternDouble", hatchPatternDouble, 77));
            target.accept(ObjectPropertyInfo.get("infHATCHpixelSize", pixelSize, new int[]{47}));
        }
        target.accept(ObjectPropertyInfo.get("infHATCHnrSeedPoints", seedPoints.size(), new int[]{98}));
        int nr = 0;
        for (final Point2D seedPoint: seedPoints) {
            target.accept(ObjectPropertyInfo.get("infHATCHseedPoint", new Object[]{Integer.toString(++nr)}, seedPoint, 10));
        }
        if (patternLineData != null) {
            patternLineData.forEach(pld -> pld.collectProperties(target));
        }
	}

    /**
     * Returns the elevation point.
     * <p>
     * Consider rotated insertions and OCS when using the coordinates!
     * 
     * @return the elevation point, as {@code 10/20/30}
     */
    public Point3D getElevationPoint()
    {
        // Returns the live mutable point, so changes made through it fire no property change.
        return elevationPoint;
    }
    
    /**
     * Sets the elevation point.
     * 
     * @param elevationPoint new elevation point
     */
    public void setElevationPoint(@NotNull IPoint3D elevationPoint)
    {
        if (elevationPoint.getZ() != this.elevationPoint.z) {
            // The old value is captured as an immutable copy before the point is overwritten in
            // place. Otherwise listeners would receive the new coordinates as the old value.
            final IPoint3D old = new ImmutablePoint3D(this.elevationPoint);
            this.elevationPoint.setFrom(elevationPoint);
            firePropertyChange(PROPERTY_ELEVATION_POINT, old, elevationPoint);
        }
    }
    
    /**
     * Returns the pattern name (pattern data).
     * 
     * @return the pattern name
     */
    public String getPatternName()
    {
        return patternName;
    }
    
    /**
     * Sets a new pattern name.
     * 
     * @param patternName name of the pattern
     */
    public void setPatternName(@Nullable String patternName)
    {
        // Null-safe comparison: the event fires when exactly one side is null or the strings
        // differ.
        if (patternName == null ? this.patternName != null : !patternName.equals(this.patternName)) {
            final String old = this.patternName;
            this.patternName = patternName;
            firePropertyChange(PROPERTY_PATTERN_NAME, old, patternName);
        }
    }
    
    /**
     * Returns whether the hatch fill is a solid color or a pattern.
     * 
     * @return if {@code true}, the fill is a solid color instead of a pattern
     */
    public boolean isSolidFill()
    {
        return solidFill;
    }
    
    /**
     * Sets the solid fill flag.
     * 
     * @param solidFill if {@code true}, the fill is a solid color instead of a pattern
     */
    public void setSolidFill(boolean solidFill)
    {
        if (solidFill != this.solidFill) {
            this.solidFill = solidFill;
            // For a boolean toggle the old value is the negation of the new one.
            firePropertyChange(PROPERTY_SOLID_FILL_FLAG, !solidFill, solidFill);
        }
    }
    
    /**
     * Returns whether this hatch is associated with a boundary.
     * 
     * @return if {@code true}, the hatch remains associated with its boundary
     */
    public boolean isAssociative()
    {
        return associative;
    }
    
    /**
     * Sets the associative flag.
     * 
     * @param associative if {@code true}, the hatch gets associative
     */
    public void setAssociative(boolean associative)
    {
        if (associative != this.associative) {
            this.associative = associative;
            firePropertyChange(PROPERTY_ASSOCIATIVE, !associative, associative);
        }
    }
    
    /**
     * Returns a list of boundary paths.
     * 
     * @return the list of boundary paths
     */
    @NotNull public List<BoundaryPath> getBoundaryPaths()
    {
        // Read-only view on the live list. It needs the list to exist, which is the case after
        // finishRead or an add, and it reflects later changes.
        return Collections.unmodifiableList(boundaryPaths);
    }
    
    /**
     * Adds a new boundary path at a specified index.
     * 
     * @param boundaryPath new boundary path
     * @param atIndex index where to add the boundary path
     */
    public void addBoundaryPath(@NotNull BoundaryPath boundaryPath, int atIndex)
    {
        // Creates the list lazily. The event carries a snapshot copy as old value and a live
        // read-only view as new value.
        if (boundaryPaths == null) {
            boundaryPaths = new LinkedList<BoundaryPath>();
        }
        final List<BoundaryPath> old = new ArrayList<BoundaryPath>(boundaryPaths);
        boundaryPaths.add(atIndex, boundaryPath);
        firePropertyChange(PROPERTY_BOUNDARY_PATHS, old, getBoundaryPaths());
    }
    
    /**
     * Adds a boundary path to this hatch after all other contained boundary paths.
     * 
     * @param boundaryPath the new boundary path
     */
    public void addBoundaryPath(@NotNull BoundaryPath boundaryPath)
    {
        // Appends at the end; with no list yet, index 0 is the end.
        if (boundaryPaths == null) {
            addBoundaryPath(boundaryPath, 0);
        } else {
            addBoundaryPath(boundaryPath, boundaryPaths.size());
        }
    }
    
    /**
     * Removes a given boundary path.
     * 
     * @param boundaryPath the boundary path to be removed.
     * @return {@code true}, if the boundary path has been removed
     */
    public boolean removeBoundaryPath(@NotNull BoundaryPath boundaryPath)
    {
        if (boundaryPaths == null) {
            return false;
        }
        // Removal uses the path's equals. An event fires only when something was actually removed.
        final List<BoundaryPath> old = new ArrayList<BoundaryPath>(boundaryPaths);
        if (boundaryPaths.remove(boundaryPath)) {
            firePropertyChange(PROPERTY_BOUNDARY_PATHS, old, getBoundaryPaths());
            return true;
        }
        return false;
    }
    
    /**
     * Clears the boundary paths. Or in other words, removes all boundary paths from this
     * hatch entity.
     */
    public void clearBoundaryPaths()
    {
        if (boundaryPaths != null && !boundaryPaths.isEmpty()) {
            final List<BoundaryPath> old = new ArrayList<BoundaryPath>(boundaryPaths);
            boundaryPaths.clear();
            firePropertyChange(PROPERTY_BOUNDARY_PATHS, old, getBoundaryPaths());
        }
    }

    @NotNull public HatchStyle getHatchStyle()
    {
        return hatchStyle;
    }

    // Like all setters here, fires a property change only when the value actually changes, passing
    // the previous value as old.
    public void setHatchStyle(@NotNull HatchStyle hatchStyle)
    {
        if (hatchStyle != this.hatchStyle) {
            final HatchStyle old = this.hatchStyle;
            this.hatchStyle = hatchStyle;
            firePropertyChange(PROPERTY_HATCH_STYLE, old, hatchStyle);
        }
    }

    @NotNull public HatchPatternType getHatchPatternType()
    {
        return hatchPatternType;
    }

    public void setHatchPatternType(@NotNull HatchPatternType hatchPatternType)
    {
        if (hatchPatternType != this.hatchPatternType) {
            final HatchPatternType old = this.hatchPatternType;
            this.hatchPatternType = hatchPatternType;
            firePropertyChange(PROPERTY_HATCH_PATTERN_TYPE, old, hatchPatternType);
        }
    }

    @NotNull public Angle getHatchPatternAngle()
    {
        return hatchPatternAngle;
    }

    public void setHatchPatternAngle(@NotNull Angle hatchPatternAngle)
    {
        if (!hatchPatternAngle.equals(this.hatchPatternAngle)) {
            final Angle old = this.hatchPatternAngle;
            this.hatchPatternAngle = hatchPatternAngle;
            firePropertyChange(PROPERTY_HATCH_PATTERN_ANGLE, old, hatchPatternAngle);
        }
    }

    public double getHatchPatternScaling()
    {
        return hatchPatternScaling;
    }

    public void setHatchPatternScaling(double hatchPatternScaling)
    {
        if (hatchPatternScaling != this.hatchPatternScaling) {
            final double old = this.hatchPatternScaling;
            this.hatchPatternScaling = hatchPatternScaling;
            firePropertyChange(PROPERTY_HATCH_PATTERN_SCALING, old, hatchPatternScaling);
        }
    }

    public boolean isHatchPatternDouble()
    {
        return hatchPatternDouble;
    }

    public void setHatchPatternDouble(boolean hatchPatternDouble)
    {
        if (hatchPatternDouble != this.hatchPatternDouble) {
            this.hatchPatternDouble = hatchPatternDouble;
            firePropertyChange(PROPERTY_HATCH_PATTERN_DOUBLE, !hatchPatternDouble, hatchPatternDouble);
        }
    }

    // Read-only view that needs the pattern line list to exist, that is after group 78 or
    // addPatternLineData.
    @NotNull public List<PatternLineData> getPatternLineData()
    {
        return Collections.unmodifiableList(patternLineData);
    }

    public void addPatternLineData(@NotNull PatternLineData patternLineData)
    {
        // Appends at the end, treating a missing list as empty.
        addPatternLineData(patternLineData, this.patternLineData == null ? 0 : this.patternLineData.size());
    }

    public void addPatternLineData(@NotNull PatternLineData patternLineData, int atIndex)
    {
        if (this.patternLineData == null) {
            this.patternLineData = new LinkedList<PatternLineData>();
        }
        final List<PatternLineData> old = new ArrayList<PatternLineData>(this.patternLineData);
        this.patternLineData.add(atIndex, patternLineData);
        firePropertyChange(PROPERTY_PATTERN_LINE_DATA, old, getPatternLineData());
    }

    public boolean removePatternLineData(@NotNull PatternLineData patternLineData)
    {
        if (this.patternLineData == null) {
            return false;
        }
        final List<PatternLineData> old = new ArrayList<PatternLineData>(this.patternLineData);
        if (this.patternLineData.remove(patternLineData)) {
            firePropertyChange(PROPERTY_PATTERN_LINE_DATA, old, getPatternLineData());
            return true;
        }
        return false;
    }

    public void clearPatternLineData()
    {
        if (patternLineData != null && !patternLineData.isEmpty()) {
            final List<PatternLineData> old = new ArrayList<PatternLineData>(patternLineData);
            patternLineData.clear();
            firePropertyChange(PROPERTY_PATTERN_LINE_DATA, old, getPatternLineData());
        }
    }

    public double getPixelSize()
    {
        return pixelSize;
    }

    public void setPixelSize(double pixelSize)
    {
        if (pixelSize != this.pixelSize) {
            double old = this.pixelSize;
            this.pixelSize = pixelSize;
            firePropertyChange(PROPERTY_PIXEL_SIZE, old, pixelSize);
        }
    }

    // Read-only view of the live seed list. The stored points are mutable Point2D objects.
    public List<IPoint2D> getSeedPoints()
    {
        return Collections.unmodifiableList(seedPoints);
    }

    public void addSeedPoint(@NotNull IPoint2D point)
    {
        addSeedPoint(point, seedPoints.size());
    }

    public void addSeedPoint(@NotNull IPoint2D point, int atIndex)
    {
        // The point is copied into a new Point2D, so later changes to the caller's object do not
        // reach the hatch.
        final List<Point2D> old = new ArrayList<Point2D>(seedPoints);
        seedPoints.add(atIndex, new Point2D(point));
        firePropertyChange(PROPERTY_SEED_POINTS, old, getSeedPoints());
    }

    public boolean removeSeedPoint(@NotNull IPoint3D point)
    {
        // Finds the first seed matching under Coordinates2D.MATCHER2D and removes it through
        // removeSeedPointAt, which fires the event. A negative index means no match, and false is
        // returned.
        final int index = Types.findFirstMatch(seedPoints, point, Coordinates2D.MATCHER2D);
        if (index >= 0) {
            removeSeedPointAt(index);
            return true;
        }
        return false;
    }

    public IPoint2D removeSeedPointAt(int atIndex)
    {
        // An out-of-range index throws at List.remove, before any event fires.
        final List<Point2D> old = new ArrayList<Point2D>(seedPoints);
        final Point2D rv = seedPoints.remove(atIndex);
        firePropertyChange(PROPERTY_SEED_POINTS, old, getSeedPoints());
        return rv;
    }

    /**
     * Returns the current gradient information, if any.
     * 
     * @return the {@link GradientInfo}, or {@code null}.
     */
    @Nullable public GradientInfo getGradientInfo()
    {
        return gradientInfo;
    }

    /**
     * Creates a new {@link #getGradientInfo()} object if none exists until now.
     * 
     * @return the gradient info object.
     */
    @NotNull public GradientInfo ensureGradientInfo()
    {
        // A new gradient starts non-solid with no color stops and zero rotation. The event reports
        // null as old value.
        if (gradientInfo == null) {
            gradientInfo = new GradientInfo(false);
            firePropertyChange(PROPERTY_GRADIENT_INFO, null, gradientInfo);
        }
        return gradientInfo;
    }

    /**
     * Removes the {@link #getGradientInfo()}.
     */
    public void removeGradientInfo()
    {
        if (gradientInfo != null) {
            final GradientInfo old = gradientInfo;
            gradientInfo = null;
            firePropertyChange(PROPERTY_GRADIENT_INFO, old, null);
        }
    }

    @NotNull private Shape getBoundaryShape(@NotNull Predicate<BoundaryPath> isIsland, final boolean keepOpenBoundaries)
    {
        return getBoundaryShape(boundaryPaths, isIsland, keepOpenBoundaries);
    }

    // Builds one even-odd shape from the boundaries that pass the filter, skipping open ones
    // unless asked to keep them. Text boxes not marked as islands are collected separately and
    // subtracted, leaving a gap in the fill. A null boundary list gives an empty shape.
    @NotNull private static GeneralShape getBoundaryShape(@Nullable final Iterable<BoundaryPath> boundaries, @NotNull Predicate<BoundaryPath> isIsland, final boolean keepOpenBoundaries)
    {
        GeneralShape rv = GeometryTool.createGeneralShape(Winding.EvenOdd);
        GeneralShape holes = null;
        if (boundaries != null) {
            for (BoundaryPath bp: boundaries) {
                if (!keepOpenBoundaries && bp.getBoundaryTypeFlags().isSet(BoundaryTypeFlags.Open)) {
                    continue;
                }
                if (!isIsland.test(bp)) {
                    continue;
                }
                final Shape s = bp.toShape();
                if (s != null) {
                    // A text box path flagged TextIsIsland is treated like an ordinary boundary
                    // and appended to the outline.
                    if (bp.getBoundaryTypeFlags().isSet(BoundaryTypeFlags.Textbox) && !bp.getBoundaryTypeFlags().isSet(BoundaryTypeFlags.TextIsIsland)) {
                        // Exclude text boxes from outline
                        if (holes == null) {
                            holes = GeometryTool.createGeneralShape(Winding.EvenOdd);
                        }
                        holes.append(s, false);
                    } else {
                        rv.append(s, false);
                    }
                }
            }
            if (holes != null) {
                // The subtraction goes through java.awt.geom.Area, which works on the enclosed
                // regions, and the result is turned back into a GeneralShape.
                final Area bigArea = new Area(rv);
                bigArea.subtract(new Area(holes));
                rv = GeometryTool.createGeneralShape(bigArea);
            }
            // Empty sub-paths are dropped only when open boundaries are excluded. With open
            // boundaries kept, every sub-path stays.
            if (!keepOpenBoundaries) {
                rv = removeEmptySubShapes(rv);
            }
        }
        rv.adjustSize();
        return rv;
    }

    // Keeps only sub-paths whose first polygon, flattened with tolerance 0.001, has non-zero area.
    // A degenerate sub-path, such as a line drawn there and back, is removed. The copy keeps the
    // input's winding rule and point-count hint.
    @NotNull
    private static GeneralShape removeEmptySubShapes(@NotNull GeneralShape rv)
    {
        // simplest way to fix HATCH shapes: remove empty sub-paths:
        if (!rv.isEmpty()) {
            final GeneralShape tmp = GeometryTool.createGeneralShape(rv.getWindingRule(), rv.getNumberDefinitionPoints());
            for (GeneralShape sub: GeometryTool.extractSubPaths(rv)) {
                final List<PolygonShape> ps = GeometryTool.createPolygonShapes(sub, 0.001);
                if (!ps.isEmpty() && ps.get(0).getArea() != 0d) {
                    // do not append empty shapes:
                    tmp.append(sub, false);
                }
            }
            rv = tmp;
        }
        return rv;
    }

    /**
     * Returns the shape of all boundary paths.
     * 
     * @see #getExternalBoundaries() 
     * @see #getOutermostBoundaries() 
     */
    @NotNull public Shape getNormalBoundaries()
    {
        // Open boundaries are included by default only for pattern hatches and left out for solid
        // fills.
        return getNormalBoundaries(!isSolidFill());
    }

    /**
     * Returns the shape of all boundary paths.
     * 
     * @param keepOpenBoundaries if {@code true}, open paths are included
     * @see #getExternalBoundaries() 
     * @see #getOutermostBoundaries() 
     */
    public Shape getNormalBoundaries(final boolean keepOpenBoundaries)
    {
        // The NORMAL filter passes every path; only the open-path and text-box handling of
        // getBoundaryShape applies.
        return getBoundaryShape(NORMAL, keepOpenBoundaries);
    }

    /**
     * Returns the shape of the external boundary paths,
     * in contrast to the {@link #getNormalBoundaries() regular boundaries}.
     * 
     * @see #getNormalBoundaries() 
     * @see #getOutermostBoundaries() 
     */
    @Nullable
    public Shape getExternalBoundaries()
    {
        return getExternalBoundaries(!isSolidFill());
    }

    /**
     * Returns the shape of the external boundary paths,
     * in contrast to the {@link #getNormalBoundaries() regular boundaries}.
     * 
     * @param keepOpenBoundaries if {@code true}, open paths are included
     * @see #getNormalBoundaries() 
     * @see #getOutermostBoundaries() 
     */
    @Nullable
    public Shape getExternalBoundaries(final boolean keepOpenBoundaries)
    {
        // Only paths with the External flag pass.
        return getBoundaryShape(EXTERNAL, keepOpenBoundaries);
    }

    /**
     * Returns the shape of the external and outermost boundary paths,
     * in contrast to the {@link #getNormalBoundaries() regular boundaries}.
     * 
     * @see #getExternalBoundaries() 
     * @see #getNormalBoundaries() 
     */
    @Nullable
    public Shape getOutermostBoundaries()
    {
        return getOutermostBoundaries(!isSolidFill());
    }

    /**
     * Returns the shape of the external and outermost boundary paths,
     * in contrast to the {@link #getNormalBoundaries() regular boundaries}.
     * 
     * @param keepOpenBoundaries if {@code true}, open paths are included
     * @see #getExternalBoundaries() 
     * @see #getNormalBoundaries() 
     */
    @Nullable
    public Shape getOutermostBoundaries(final boolean keepOpenBoundaries)
    {
        // Paths with either the External or the Outermost flag pass.
        return getBoundaryShape(EXTERNAL_OR_OUTER, keepOpenBoundaries);
    }

    /**
     * Returns the boundary shape, including only the shapes that this {@link #getHatchStyle() Hatch style}
     * uses from the boundary shapes.
     *
     * @see #getNormalBoundaries()
     * @see #getExternalBoundaries()
     * @see #getOutermostBoundaries()
     */
    @Nullable
    public Shape getStyleBoundaryShape()
    {
        // Style Outer keeps External and Outermost paths, Ignore keeps only External paths, and
        // Normal keeps all. getBoundaryFilter and getStyleBoundaryPaths use the same mapping, so
        // the three must stay in step.
        switch (hatchStyle) {
            case Outer:
                return getOutermostBoundaries();
            case Ignore:
                return getExternalBoundaries();
            default:
                return getNormalBoundaries();
        }
    }

    @NotNull
    private Collection<BoundaryPath> getBoundaryPaths(@NotNull Predicate<BoundaryPath> filter)
    {
        // A missing or empty list yields an empty collection without filtering.
        if (boundaryPaths == null || boundaryPaths.isEmpty()) {
            return Collections.emptyList();
        }
        return Types.filter(boundaryPaths, filter);
    }

    @NotNull
    private Predicate<BoundaryPath> getBoundaryFilter()
    {
        // Same style-to-filter mapping as getStyleBoundaryShape. The override classes use it to
        // filter their replaced boundaries.
        switch (hatchStyle) {
            case Outer:
                return EXTERNAL_OR_OUTER;
            case Ignore:
                return EXTERNAL;
            default:
                return NORMAL;
        }
    }

    /**
     * Returns a list of the boundary paths relevant to this entity. This may or may not
     * be the set of all boundary paths, depending on this hatch's {@link #getHatchStyle()}.
     *
     * @see #getExternalBoundaries()
     * @see #getNormalBoundaries()
     * @see #getOutermostBoundaries()
     * @see #getStyleBoundaryShape()
     */
    @NotNull
    public Collection<BoundaryPath> getStyleBoundaryPaths()
    {
        switch (hatchStyle) {
            case Outer:
                return getBoundaryPaths(EXTERNAL_OR_OUTER);
            case Ignore:
                return getBoundaryPaths(EXTERNAL);
            default:
                return getBoundaryPaths(NORMAL);
        }
    }

    @Nullable
    public Shape getHatchLines()
    {
        // Uses the configurable default segment limit.
        return getHatchLines(DEFAULT_MAXIMUM_HATCH_SEGMENTS);
    }

    // Produces pattern lines clipped to the style's boundary shape. combineSeeds splits that shape
    // into seed/region pairs, and every pattern line is hatched into every region, each call
    // limited by maxLines. The result is null for solid hatches, for missing pattern data or
    // boundaries, and when nothing was produced. Each line's stored angle, base, offset and dashes
    // are used as they are; the hatch-wide angle and scale are not applied here.
    @Nullable
    public Shape getHatchLines(final int maxLines)
    {
        if (solidFill) {
            return null;
        }
        if (patternLineData == null || patternLineData.isEmpty() || boundaryPaths == null) {
            Debug.warn("Non-solid hatch w/o pattern data: %s!", this);
            return null;
        }
        final Shape ext = getStyleBoundaryShape();
        if (ext == null) {
            Debug.warn("Non-solid hatch w/o boundaries!");
            return null;
        }
        final GeneralShape rv = GeometryTool.createGeneralShape();
        for (OrderedPair<IPoint2D,Shape> p: combineSeeds(ext)) {
            for (PatternLineData pld: patternLineData) {
                final Shape ll = pld.createHatch(p.second, p.first, maxLines);
                rv.append(ll, false);
            }
        }
        if (rv.isEmpty()) {
            return null;
        }
        rv.adjustSize();
        return rv;
    }

    @NotNull
    public Transformation3D getInsertionTransformation()
    {
        return getArbitraryAxisTransformationOrUnity();
    }

    /**
     * Returns a map that holds the {@link AcHatchScaleContextData HATCH scale data} for each {@link AcScale annotation scale}.
     * 
     * @return a map (non-null).
     */
    public @NotNull Dict<AcScale, AcHatchScaleContextData> getAnnotationScales()
    {
        // Delegates to the superclass lookup of annotation scale data, restricted to
        // AcHatchScaleContextData.
        return this.<AcHatchScaleContextData>getAnnotationScales(AcHatchScaleContextData.class);
    }

    /**
     * Returns the dictionary of viewport annotation scale data, if existing.
     * 
     * @return the dictionary or {@code null}.
     */
    @Nullable
    public AcDictionary getViewportAnnotationScaleDictionary()
    {
        // Walks the extension dictionary, then AcDbContextDataManager, then the view-scales
        // dictionary. It returns null as soon as one level is missing.
        final AcDictionary extensionDictionary = getExtensionDictionary();
        if (extensionDictionary != null) {
            final AcDictionary contextManager = extensionDictionary.getObjectAs("AcDbContextDataManager", AcDictionary.class);
            if (contextManager != null) {
                return contextManager.getObjectAs(KEY_ANNOTATION_VIEW_SCALES, AcDictionary.class);
            }
        }
        return null;
    }

    /**
     * Returns a map that holds the {@link AcHatchViewContextData HATCH viewport overrides}.
     * 
     * @return a 2-dim-map which you can access via first [viewport] and then [scale], as needed.
     */
    @NotNull
    public Dict<AcViewport, Dict<AcScale, AcHatchViewContextData>> getViewportContexts()
    {
        final AcDictionary contextManager = getViewportAnnotationScaleDictionary();
        if (contextManager == null) {
            return Dict.empty();
        }
        // Groups every AcHatchViewContextData entry first by its viewport, then by its scale;
        // other entry types are skipped. When two entries share viewport and scale, the later one
        // replaces the earlier.
        final Map<AcViewport,Map<AcScale, AcHatchViewContextData>> m = new HashMap<AcViewport, Map<AcScale, AcHatchViewContextData>>();
        for (AcDictionary.Entry entry: contextManager.getEntries()) {
            final AcHatchViewContextData dm = entry.getObjectAs(AcHatchViewContextData.class);
            if (dm != null) {
                m.computeIfAbsent(dm.getContextData().getEntityData().getViewport(), k -> new HashMap<AcScale, AcHatchViewContextData>()).put(dm.getContextData().getScale(), dm);
            }
        }
        return Dict.viewMap2(m);
    }

    /**
     * Returns a list of the annotation scales where this annotative hatch might apply, including possible {@link AcViewport viewport overrides}.
     * <p>
     * <b>Important Remark: The destination scales may be different from the definition scales</b>, as returned by {@link #getDefinitionScale()}.
     *
     * @return The list of annotation setups, or {@code null} if this hatch is not annotative.
     */
    @Nullable
    public Countable<AnnotationScaleSetup<AcHatch, Hatch>> getAnnotationScaleSetups()
    {
        if (!isAnnotative()) {
            return null;
        }
        // Without a definition scale, only a recomposed hatch whose layer carries a decomposition
        // setup yields setups. It gets one plain setup on the original layer and one bound to the
        // recomposition's scale and viewport.
        final AcScale definitionScale = getDefinitionScale();
        if (definitionScale == null) {
            if (isRecomposed()) {
                final AcLayer.AnnotativeRecomposition adsi = getLayer().getAnnotativeDecompositionSetup();
                if (adsi != null) {
                    return Countable.viewArray(
                            new AnnotationScaleSetup<AcHatch, Hatch>(this, adsi.getOriginalLayer(), this),
                            new AnnotationScaleSetup<AcHatch, Hatch>(this, adsi.getOriginalLayer(), adsi.getScale(), adsi.getViewport(), adsi.getScale(), IPoint3D.INVALID, this)
                    );
                }
            }
            return null;
        }
        final Dict<AcScale, AcHatchScaleContextData> annotationScales = getAnnotationScales();
        final List<AnnotationScaleSetup<AcHatch, Hatch>> rv = new LinkedList<AnnotationScaleSetup<AcHatch, Hatch>>();
        // An always-visible annotative hatch gets an extra first setup from the definition scale's
        // own data. The assert expects that data to be among the annotation scales.
        if (isAnnotationAlwaysVisible()) {
            // assert annotationScales contains definitionScale as well!
            AcHatchScaleContextData od = annotationScales.get(definitionScale);
            assert od != null;
            rv.add(new AnnotationScaleSetup<AcHatch, Hatch>(this, new AnnotationScaleOverride(this, od)));
        }
        // first: annotation scales
        Types.map(rv, annotationScales.entries(), k -> {
            // One setup per annotation scale. Each draws with that scale's context data relative
            // to the definition scale.
            final AnnotationScaleOverride override = new AnnotationScaleOverride(this, k.getValue());
            return new AnnotationScaleSetup<AcHatch, Hatch>(this, k.getKey(), definitionScale, IPoint3D.INVALID, override);
        });
        // Now: viewport overrides
        final AcDictionary contextManager = getViewportAnnotationScaleDictionary();
        if (contextManager != null) {
            for (AcHatchViewContextData data: contextManager.entries().view(k -> k.getObjectAs(AcHatchViewContextData.class)).filtered(Objects::nonNull)) {
                final HatchViewContextData od = data.getContextData().getEntityData();
                final AcViewport viewport = od.getViewport();
                if (viewport != null) {
                    final AcScale contextScale = data.getContextData().getScale();
                    final AcScale scale = Types.notNull(viewport.getAnnotativeScale(), contextScale);
                    if (annotationScales.hasKey(scale)) {
                        final AnnotationScaleSetup<AcHatch,Hatch> setup =
                                new AnnotationScaleSetup<AcHatch,Hatch>(this, getLayer(), scale, viewport, contextScale,
                                        IPoint3D.INVALID, new ViewportAnnotationScaleOverride(this, getLayer(), scale, od, scale.getScalingFactorFrom(contextScale)));
                        rv.add(setup);
                    }
                }
            }
        }
        return Countable.viewCollection(rv);
    }

    // Pairs hatch regions with seed points; createHatch later uses the seed as an offset of the
    // pattern origin. With no seeds or style Outer, the whole shape is paired with the origin.
    // With one seed, that seed takes the whole shape. With several seeds, only those inside the
    // shape count. If none is inside, the first seed is used. If one is inside, or the shape is
    // open, the first inside seed takes the whole shape.
    @NotNull
    private Collection<OrderedPair<IPoint2D, Shape>> combineSeeds(@NotNull final Shape ext)
    {
        final Collection<OrderedPair<IPoint2D, Shape>> rv = new LinkedList<OrderedPair<IPoint2D, Shape>>();
        if (seedPoints.isEmpty() || hatchStyle == HatchStyle.Outer) {
            rv.add(OrderedPair.create(IPoint2D.ZERO, ext));
        } else if (seedPoints.size() == 1) {
            rv.add(OrderedPair.create(seedPoints.get(0), ext));
        } else {
            final List<Point2D> inside = Types.filter(seedPoints, p -> ext.contains(p.x, p.y));
            if (inside.isEmpty()) {
                rv.add(OrderedPair.create(seedPoints.get(0), ext));
            } else if (inside.size() == 1 || GeometryTool.SHAPE_IS_OPEN.test(ext)) {
                rv.add(OrderedPair.create(inside.get(0), ext));
            } else {
                // With several seeds inside a closed shape, each disjoint sub-path takes the first
                // seed it contains. Sub-paths without a seed are merged and hatched with the first
                // seed. Example: seed A in region 1, seed B in region 2 and nothing in region 3
                // give (A, region 1), (B, region 2) and (first seed, region 3).
                final List<Shape> subShapes = GeometryTool.extractDisjunctSubPaths(ext);
                GeneralShape rem = GeometryTool.createGeneralShape(Winding.EvenOdd);
                outer: for (Shape shape: subShapes) {
                    for (Point2D seedPoint: seedPoints) {
                        if (shape.contains(seedPoint.x, seedPoint.y)) {
                            rv.add(OrderedPair.create(seedPoint, shape));
                            continue outer;
                        }
                    }
                    rem.append(shape, false);
                }
                if (!rem.isEmpty()) {
                    Debug.warn("Cannot combine seeds w/ disjunct paths!");
                    // fallback:
                    rv.add(OrderedPair.create(seedPoints.get(0), rem));
                }
            }
        }
        return rv;
    }

    public double getArbitraryAxisElevation()
    {
        return elevationPoint.z;
    }

    public void setElevation(final double elevation)
    {
        setElevationPoint(new ImmutablePoint3D(0, 0, elevation));
    }

    // Adds every path point after transforming it at z 0: end points of moves and lines, plus the
    // control points of quadratic and cubic segments. A Bézier segment lies inside the hull of its
    // control points, so the bounds enclose the curve but may exceed it. Close segments and null
    // shapes add nothing.
    private static void addShapeBounds(@NotNull final VariableBounds3D bounds, @Nullable Shape shape, @NotNull final Transformation3D transformation)
    {
        if (shape != null) {
            final Point3D p = new Point3D();
            final double[] d = new double[6];
            final PathIterator pi = shape.getPathIterator(null);
            while (!pi.isDone()) {
                switch (pi.currentSegment(d)) {
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        p.setFrom(d[0], d[1], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        break;
                    case PathIterator.SEG_QUADTO:
                        p.setFrom(d[2], d[3], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        p.setFrom(d[0], d[1], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        p.setFrom(d[4], d[5], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        p.setFrom(d[2], d[3], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        p.setFrom(d[0], d[1], 0);
                        transformation.transform(p);
                        bounds.add(p);
                        break;
                }
                pi.next();
            }
        }
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector)
    {
        // Reports the source entity handles of each boundary path; edges report none. The boundary
        // list must exist, as it does after finishRead.
        super.collectReferences(collector);
        boundaryPaths.forEach(bp -> bp.collectReferences(collector));
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum()
    {
        return AcConverter.ENTITY_TYPE_HATCH;
    }

    @Override
    @NotNull
    public String getEntityType()
    {
        return ENTITY_TYPE;
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException
    {
        // A world-space delta is first converted into the hatch's local system when
        // getLocalTranslation provides one. The z part moves the elevation. The x and y parts move
        // every boundary path and every pattern line base, so the pattern keeps its position
        // relative to the boundaries.
        final Vector3D localTranslation = getLocalTranslation(dx, dy, dz);
        if (localTranslation != null) {
            dx = localTranslation.x;
            dy = localTranslation.y;
            dz = localTranslation.z;
        }
        elevationPoint.z += dz;
        for (BoundaryPath bp: boundaryPaths) {
            bp.translate(dx, dy);
        }
        if (patternLineData != null) {
            for (PatternLineData pld: patternLineData) {
                pld.patternLineBase.add(dx, dy);
            }
        }
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity()
    {
        return MissingSeverity.Substantial;
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg()
    {
        return getBasicPrivacyLeakFlagsDwg()
                .setAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name, PrivacyLeakFlags.ComplexShape});
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf()
    {
        return getBasicPrivacyLeakFlagsDxf()
                .setAll(new PrivacyLeakFlags[]{PrivacyLeakFlags.Name, PrivacyLeakFlags.ComplexShape});
    }

    //////////////////////////////////////////////////////////////////////
    // Boundary paths:
    //////////////////////////////////////////////////////////////////////

    private static final Predicate1<BoundaryPath> NORMAL = bp -> true;
    // EXTERNAL tests the External bit. EXTERNAL_OR_OUTER tests any bit of BoundaryTypeFlags.OUTER,
    // which holds External and Outermost. NORMAL, just above, accepts every path.
    private static final Predicate1<BoundaryPath> EXTERNAL = bp -> bp.getBoundaryTypeFlags().isSet(BoundaryTypeFlags.External);
    private static final Predicate1<BoundaryPath> OUTER = bp -> bp.getBoundaryTypeFlags().isSet(BoundaryTypeFlags.Outermost);
    private static final Predicate1<BoundaryPath> EXTERNAL_OR_OUTER = bp -> bp.getBoundaryTypeFlags().isSetAny(BoundaryTypeFlags.OUTER);

	// Contract shared by whole boundary paths and by their single edges. Both read their own
	// groups, turn themselves into a Java2D shape, add bounds and translate in the hatch plane.
	public interface BoundaryPath extends DxfIOInterface, PropertyInfoProvider
	{
		@NotNull
		EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags();
		@NotNull
		BoundaryPath getDeepClone(@NotNull CloneContext context);
		@Nullable
		Shape toShape();
		void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation);
		void translate(double dx, double dy);
        void collectReferences(final @NotNull HandleCollector collector);
	}

    // Shared part of both path kinds. It keeps the group 92 flags and the optional list of source
    // entity handles (groups 97 and 330), and writes them as prefix and suffix around the subclass
    // data.
    public static abstract class BasicBoundaryPath implements BoundaryPath
    {
        protected BasicBoundaryPath(@NotNull EnumBitMask<BoundaryTypeFlags> boundaryTypeFlags)
        {
            this.boundaryTypeFlags = boundaryTypeFlags;
        }

        protected BasicBoundaryPath(@NotNull BasicBoundaryPath source, @NotNull CloneContext context)
        {
            boundaryTypeFlags = source.boundaryTypeFlags;
            // The flag mask is taken from the source. The handle list starts empty and is filled
            // by clone listeners, one per source handle, each adding the target the context
            // reports; they are registered with CloneCreation.DontCreate.
            if (source.sourceEntityHandles != null) {
                sourceEntityHandles = new ArrayList<AcHandle>(source.sourceEntityHandles.size());
                for (AcHandle sh: source.sourceEntityHandles) {
                    context.addCloneListener(sh, CloneContext.CloneCreation.DontCreate, (acHandle, target) -> sourceEntityHandles.add(target));
                }
            }
        }

        private Collection<AcHandle> sourceEntityHandles;
        @NotNull private final EnumBitMask<BoundaryTypeFlags> boundaryTypeFlags;

        @NotNull
        public EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags()
        {
            return boundaryTypeFlags;
        }

        public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
        {
            // Group 97 announces the number of source handles. A positive count opens a fresh
            // list, zero is accepted without a list, and a negative count is rejected.
            switch (groupCode) {
                case 97:
                    if (value <= 0) {
                        return value == 0;
                    }
                    sourceEntityHandles = new ArrayList<AcHandle>();
                    return true;
            }
            return false;
        }

        public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
        {
            switch (groupCode) {
                // Each 330 is a handle string, and a parsed value of 0 is skipped. A handle
                // already known to the read state is added at once; otherwise a resolver
                // registered with the state adds it later. Entries resolved later are therefore
                // appended after those known at once.
                case 330:
                    if (sourceEntityHandles == null) {
                        sourceEntityHandles = new LinkedList<AcHandle>();
                    }
                    final Long hv = AcHandle.parseHandle(value);
                    if (hv != 0) {
                        final AcHandle handle = state.getHandle(hv);
                        if (handle != null) {
                            sourceEntityHandles.add(handle);
                        } else {
                            state.addHandleResolver(hv, target -> sourceEntityHandles.add(target));
                        }
                    }
                    return true;
            }
            return false;
        }

        public void prepareWrite(@NotNull final WritePreparator preparator) { }

        /**
         * Group 92 with the full flag mask opens the path. The reader uses its Polyline bit to
         * choose the path class.
         */
        protected void writePrefix(final @NotNull ExtendedDxfWriter writer) throws AcException
        {
            writer.write(92, boundaryTypeFlags);
        }

        /**
         * Writes group 97 with the handle count, then one 330 per handle, or a count of 0 when
         * there is no list.
         */
        protected void writeSuffix(final @NotNull ExtendedDxfWriter writer) throws AcException
        {
            if (sourceEntityHandles != null) {
                writer.writeInt32(97, sourceEntityHandles.size());
                for (AcHandle handle: sourceEntityHandles) {
                    writer.write(330, handle);
                }
            } else {
                writer.writeInt32(97, 0);
            }
        }

        public void collectProperties(@NotNull Consumer<PropertyInfo> target)
        {
            target.accept(ObjectPropertyInfo.get("infHATCHboundsTypeFlag", boundaryTypeFlags, 
                    EnumBitMaskPropertyInfoProvider.rawProvider(boundaryTypeFlags, BoundaryTypeFlags.class), 92));
            if (sourceEntityHandles != null) {
                target.accept(ObjectPropertyInfo.get("infHATCHboundsNrSourceEntities", sourceEntityHandles.size(), new int[]{97}));
                for (AcHandle handle: sourceEntityHandles) {
                    target.accept(ObjectPropertyInfo.get("infHATCHboundsSourceEntity", handle, 330));
                }
            } else {
                target.accept(ObjectPropertyInfo.get("infHATCHboundsNrSourceEntities", 0, new int[]{97}));
            }
        }

        public void addSourceHandle(final @NotNull AcHandle sourceHandle)
        {
            // Creates the list lazily, so a programmatic path can gain handles without a prior
            // group 97.
            if (sourceEntityHandles == null) {
                sourceEntityHandles = new LinkedList<AcHandle>();
            }
            sourceEntityHandles.add(sourceHandle);
        }

        @Override
        public void collectReferences(@NotNull HandleCollector collector)
        {
            // Source entities can only contain (valid) handles of entities
            collector.addHandles(sourceEntityHandles);
        }
    }

	// Boundary path made of typed edges read in sequence. Group 93 announces the edge count and
	// each group 72 appends an edge of the given type. All other groups go to the last edge until
	// one is rejected after the announced count has been reached. From then on the path's own
	// groups, 97 and 330, are handled.
	public static class MultiEdgeBoundaryPath extends BasicBoundaryPath
	{
		/**
		 * The count announced by group 93. It only decides when edge reading ends; finishedEdges
		 * records that it has ended, after which lastEdge returns null.
		 */
		private int nrEdges;
		private boolean finishedEdges;
		@NotNull
		private List<PartialEdge> edges;

		public MultiEdgeBoundaryPath(@NotNull EnumBitMask<BoundaryTypeFlags> boundaryTypeFlags)
		{
			super(boundaryTypeFlags);
			edges = new LinkedList<PartialEdge>();
		}

		public MultiEdgeBoundaryPath(@NotNull MultiEdgeBoundaryPath source, @NotNull CloneContext context)
		{
			super(source, context);
			nrEdges = source.nrEdges;
			edges = new ArrayList<PartialEdge>(source.edges.size());
			for (PartialEdge pe: source.edges) {
				edges.add((PartialEdge) pe.getDeepClone(context));
			}
		}

		private boolean hasFinishedEdges(final DxfReadState state)
		{
			// The finished marker is stored in this path, which keeps paths read through the same
			// state apart.
			return finishedEdges;
		}

		private void setFinishedEdges(final DxfReadState state)
		{
			finishedEdges = true;
		}

		/**
		 * Null once edge reading has finished, and before the first group 72.
		 */
		private BoundaryPath lastEdge(@NotNull final DxfReadState state)
		{
			if (!hasFinishedEdges(state)) {
				final int size = edges.size();
				if (size > 0) {
					final BoundaryPath ap = edges.get(size - 1);
					return ap;
				}
			}
			return null;
		}

		/**
		 * Returns true for every group offered to an edge, even one the edge rejects; a rejection
		 * after the last announced edge only ends edge reading. Example: with nrEdges 2 and a line
		 * and an arc read, a double the arc does not know marks the edges finished and is still
		 * reported as accepted.
		 */
		public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
		{
			final BoundaryPath ap = lastEdge(state);
			if (ap != null) {
				final boolean accepted = ap.setGroup(groupCode, value, state);
				if (!accepted && edges.size() >= nrEdges) {
					setFinishedEdges(state);
				}
				return true;
			}
			return false;
		}

		public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
		{
			switch (groupCode) {
				// Group 72 always appends a new edge, even after edge reading was marked finished.
				// An unknown type value is rejected.
				case 72:
					final EdgeType et = EdgeType.fromInternal(value);
					if (et == null) {
						return false;
					}
					switch (et) {
						case Line:
							edges.add(new LineEdge());
							return true;
						case CircularArc:
							edges.add(new CircularArcEdge());
							return true;
						case EllipticalArc:
							edges.add(new EllipticalArcEdge());
							return true;
						case Spline:
							edges.add(new SplineEdge());
							return true;
					}
					return false;
				default:
					final BoundaryPath ap = lastEdge(state);
					if (ap != null) {
						final boolean accepted = ap.setGroup(groupCode, value, state);
						if (!accepted && edges.size() >= nrEdges) {
							setFinishedEdges(state);
						}
						return true;
					}
			}
			return false;
		}

		public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
		{
			BoundaryPath ap;
			switch (groupCode) {
				// A positive count replaces the edge list; zero or a negative count keeps the
				// existing one.
				case 93:
					nrEdges = value;
					if (value > 0) {
						edges = new ArrayList<PartialEdge>();
					}
					return true;
				// Group 97 has two meanings: a spline edge reads it as its fit point count, the
				// path as its source handle count. The last edge gets the first chance. If it
				// declines while edges are still expected, the group is swallowed; otherwise edge
				// reading ends and the path takes it as handle count.
				case 97:
					ap = lastEdge(state);
					if (ap != null) {
						if (ap.setGroup(groupCode, value, state) || edges.size() < nrEdges) {
							return true;
						}
						setFinishedEdges(state);
					}
					setFinishedEdges(state);
					return super.setGroup(groupCode, value, state);
			}
			ap = lastEdge(state);
			if (ap != null) {
				final boolean accepted = ap.setGroup(groupCode, value, state);
				if (!accepted && edges.size() >= nrEdges) {
					setFinishedEdges(state);
				}
				return true;
			}
			return super.setGroup(groupCode, value, state);
		}

		public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state)
		{
			return false;
		}

		public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
		{
			switch (groupCode) {
				default:
					final BoundaryPath ap = lastEdge(state);
					if (ap != null) {
						final boolean accepted = ap.setGroup(groupCode, value, state);
						if (!accepted && edges.size() >= nrEdges) {
							setFinishedEdges(state);
						}
						return true;
					}
			}
			return super.setGroup(groupCode, value, state);
		}

		public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state)
		{
			final BoundaryPath ap = lastEdge(state);
			if (ap != null) {
				final boolean accepted = ap.setGroup(groupCode, value, state);
				if (!accepted && edges.size() >= nrEdges) {
					setFinishedEdges(state);
				}
				return true;
			}
			return false;
		}

		/**
		 * Finishes every edge even after a failure, and reports false if any edge failed.
		 */
		public boolean finishRead(@NotNull final DxfReadState state)
		{
			boolean rv = true;
            for (BoundaryPath bp: edges) {
                final boolean code = bp.finishRead(state);
                if (!code) {
                    rv = false;
                }
            }
            return rv;
		}

        public void prepareWrite(@NotNull WritePreparator preparator)
        {
            super.prepareWrite(preparator);
            for (BoundaryPath edge: edges) {
                edge.prepareWrite(preparator);
            }
        }

        /**
         * Group 93 is written from the actual edge list size, not from the announced count.
         */
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            writePrefix(writer);
            if (!edges.isEmpty()) {
                writer.writeInt32(93, edges.size());
                for (BoundaryPath be: edges) {
                    be.write(writer);
                }
            } else {
                writer.writeInt32(93, 0);
            }
            writeSuffix(writer);
        }


        public void collectProperties(@NotNull Consumer<PropertyInfo> target)
        {
            super.collectProperties(target);
            target.accept(ObjectPropertyInfo.get("infHATCHboundsType", I18n.getString("valHATCHboundsCompound")));
            target.accept(ObjectPropertyInfo.get("infHATCHboundsNrEdges", edges.size(), new int[]{93}));
            for (BoundaryPath edge: edges) {
                edge.collectProperties(target);
            }
        }

        @NotNull
        public MultiEdgeBoundaryPath getDeepClone(@NotNull CloneContext context)
        {
            return new MultiEdgeBoundaryPath(this, context);
        }

		/**
		 * Chains the edge shapes into one even-odd path. Edges are appended connected only when
		 * the path is closed, and a closed path is closed at the end. Returns null if there are no
		 * edges or no edge produced a shape.
		 */
		@Nullable
		public Shape toShape()
		{
			final int size = edges.size();
			if (size > 0) {
				final boolean closed = !getBoundaryTypeFlags().isSet(BoundaryTypeFlags.Open);
				final GeneralShape rv = GeometryTool.createGeneralShape(Winding.EvenOdd);
				for (BoundaryPath ap: edges) {
					final Shape s = ap.toShape();
					if (s != null) {
						rv.append(s, closed);
					}
				}
				if (!rv.isEmpty()) {
					if (closed) {
						// special case: current point is ZERO, but start point is not ZERO:
						if (TrafoUtil.equals(rv.getCurrentPoint2D(), IPoint2D.ZERO) &&
								!TrafoUtil.equals(rv.getStartPoint2D(), IPoint2D.ZERO) &&
								!getBoundaryTypeFlags().isSet(BoundaryTypeFlags.Polyline))
						{
							// remove last segment in that case
							final List<Curve.IndexedSegment> segments = new Curve(rv).getSegments();
							// The path is rebuilt from all its segments except the last, then
							// closed below like any closed path.
							rv.reset();
							for (Curve.IndexedSegment seg: segments.subList(0, segments.size() - 1)) {
								rv.append(seg.getSegment(), true);
							}
						}
						rv.closePath();
					}
					return rv;
				}
			}
			return null;
		}

		public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation)
		{
            for (BoundaryPath bp: edges) {
                bp.addBounds(bounds, transformation);
            }
		}

        @Override
        public void translate(final double dx, final double dy)
        {
            for (BoundaryPath ap: edges) {
                ap.translate(dx, dy);
            }
        }

		/**
		 * Returns the live edge list, so changes through it bypass property change events.
		 */
		@NotNull
		public List<PartialEdge> getEdges()
		{
			return edges;
		}

		/**
		 * Single edge of a multi-edge path. Edges carry no handles, so they report no references.
		 */
		public interface PartialEdge extends BoundaryPath
		{
			@NotNull
			EdgeType getEdgeType();

            @Override
            default void collectReferences(final @NotNull HandleCollector collector)
            {
                // no-op
            }
        }

        /**
         * Straight edge with start from groups 10/20 and end from 11/21. The private constructor
         * serves reading, where both points start at the origin.
         */
        public static class LineEdge implements PartialEdge
        {
            @NotNull private final Point2D start, end;

            private LineEdge()
            {
                this.start = new Point2D();
                this.end = new Point2D();
            }

            public LineEdge(@NotNull IPoint2D start, @NotNull IPoint2D end)
            {
                this.start = new Point2D(start);
                this.end = new Point2D(end);
            }

            public LineEdge(@NotNull LineEdge source)
            {
                this.start = new Point2D(source.start);
                this.end = new Point2D(source.end);
            }
            
            @NotNull
            public EdgeType getEdgeType()
            {
                return EdgeType.Line;
            }

            @NotNull
            public IPoint2D getStart()
            {
                return start;
            }

            @NotNull
            public IPoint2D getEnd()
            {
                return end;
            }

            public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
            {
                switch (groupCode) {
                    case 10: start.x = value; return true;
                    case 11: end.x = value; return true;
                    case 20: start.y = value; return true;
                    case 21: end.y = value; return true;
                }
                return false;
            }

            public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
            {
                return false;
            }

            public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
            {
                return false;
            }

            public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
            {
                return false;
            }

            public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state)
            {
                return false;
            }

            public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
            {
                return false;
            }

            public boolean finishRead(@NotNull DxfReadState state)
            {
                return true;
            }

            @NotNull
            public EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags()
            {
                // Edges return the PART mask, so no edge carries any of the named boundary flags.
                return BoundaryTypeFlags.PART;
            }

            public void prepareWrite(@NotNull WritePreparator preparator)
            {
                // no-op
            }

            public void write(@NotNull ExtendedDxfWriter writer) throws AcException
            {
                writer.writeInt16(72, EdgeType.Line.getInternal());
                writer.write(10, start);
                writer.write(11, end);
            }

            public void collectProperties(@NotNull Consumer<PropertyInfo> target)
            {
                target.accept(ObjectPropertyInfo.get("infHATCHboundsEdgeType", I18n.getString("valHATCHboundsLine"), new int[]{72}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsLineStart", start, 10));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsLineEnd", end, 11));
            }

            @NotNull
            public LineEdge getDeepClone(@NotNull CloneContext context)
            {
                return new LineEdge(this);
            }

            @Nullable
            public Shape toShape()
            {
               return new Line2D.Double(start.x, start.y, end.x, end.y);
            }

            /**
             * Both end points, at z 0, are transformed and added.
             */
            public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
            {
                final Point3D point = new Point3D();
                point.setFrom(start);
                transformation.transform(point);
                bounds.add(point);
                point.setFrom(end);
                transformation.transform(point);
                bounds.add(point);
            }

            public void translate(double dx, double dy)
            {
                start.add(dx, dy);
                end.add(dx, dy);
            }
        }

		/**
		 * Circular arc edge: center from 10/20, radius 40, start and end angles 50/51 in degrees,
		 * and direction flag 73.
		 */
		public static class CircularArcEdge implements PartialEdge
		{
            @NotNull private final Point2D center;
            private double radius;
            @NotNull private Angle startAngle, endAngle;
            private boolean counterClockWise;

			private CircularArcEdge()
			{
                this.center = new Point2D();
                startAngle = endAngle = Angle.ZERO_DEGREES;
			}

			public CircularArcEdge(@NotNull IPoint2D center, double radius, @NotNull Angle startAngle, @NotNull Angle endAngle, boolean counterClockWise)
			{
                this.center = new Point2D(center);
                this.radius = radius;
                this.startAngle = startAngle;
                this.endAngle = endAngle;
                this.counterClockWise = counterClockWise;
			}

            public CircularArcEdge(@NotNull CircularArcEdge source)
			{
                center = new Point2D(source.center);
                radius = source.radius;
                startAngle = source.startAngle;
                endAngle = source.endAngle;
                counterClockWise = source.counterClockWise;
            }

			@NotNull
			public EdgeType getEdgeType()
			{
				return EdgeType.CircularArc;
			}

            @NotNull
            public IPoint2D getCenter()
            {
                return center;
            }

            public double getRadius()
            {
                return radius;
            }

            @NotNull
            public Angle getStartAngle()
            {
                return startAngle;
            }

            @NotNull
            public Angle getEndAngle()
            {
                return endAngle;
            }

            public boolean isCounterClockWise()
            {
                return counterClockWise;
            }

			public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 10: center.x = value; return true;
					case 20: center.y = value; return true;
					case 40: radius = value; return true;
					case 50: startAngle = Angle.degrees(value); return true;
					case 51: endAngle = Angle.degrees(value); return true;
				}
				return false;
			}

			public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 73: counterClockWise = value != 0; return true;
				}
				return false;
			}

			public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean finishRead(@NotNull final DxfReadState state)
			{
				return true;
			}

			@NotNull
			public EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags()
			{
				return BoundaryTypeFlags.PART;
			}

			public void prepareWrite(@NotNull final WritePreparator preparator)
			{
			}

			public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
			{
				writer.writeInt16(72, EdgeType.CircularArc.getInternal());
                writer.write(10, center);
                writer.writeFloat(40, radius);
                writer.write(50, startAngle);
                writer.write(51, endAngle);
                writer.write(73, counterClockWise);
            }

			public void collectProperties(@NotNull final Consumer<PropertyInfo> target)
			{
				target.accept(ObjectPropertyInfo.get("infHATCHboundsEdgeType", I18n.getString("valHATCHboundsCircArc"), new int[]{72}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcCenter", center, 10));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcRadius", radius, new int[]{40}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcStartAngle", startAngle, new int[]{50}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcEndAngle", endAngle, new int[]{51}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcCCW", counterClockWise, 73));
            }

            @NotNull
			public CircularArcEdge getDeepClone(@NotNull CloneContext context)
			{
				return new CircularArcEdge(this);
			}

			@Nullable
			public Shape toShape()
			{
                // The sweep is end minus start. For counterclockwise arcs it is normalized into
                // 0..360, and a sweep within 1e-8 of 360 stays a full circle instead of wrapping.
                // Example: start 350 and end 10 give -340, normalized to 20.
                double a0 = getStartAngle().degrees(), d = getEndAngle().degrees() - a0;
                if (counterClockWise) {
                    if (Math.abs(d - 360) < 1e-8) {
                        d = 360;
                    } else {
                        while (d < 0) {
                            d += 360;
                        }
                        while (d > 360) {
                            d -= 360;
                        }
                    }
                } else {
                    // clockwise: mirror start angle and angle difference
                    a0 = -a0;
                    // After mirroring, the sweep is normalized into -360..0. Example: a clockwise
                    // arc with start 10 and end 350 gives a0 = -10 and d = -340, running clockwise
                    // from -10 degrees round to -350, which is 10.
                    d = -d;
                    if (Math.abs(d + 360) < 1e-8) {
                        d = -360;
                    } else {
                        while (d > 0) {
                            d -= 360;
                        }
                        while (d < -360) {
                            d += 360;
                        }
                    }
                }
                // Arc2D computes points with y decreasing as its angle grows, so in y-up
                // coordinates its positive angles turn clockwise; start and sweep are therefore
                // negated. The frame is the circle's bounding square.
                return new Arc2D.Double(center.x - radius, center.y - radius, 2 * radius, 2 * radius, -a0, -d, Arc2D.OPEN);
            }

			/**
			 * Bounds come from the arc's path points, including Bézier control points, so they may
			 * slightly exceed the arc.
			 */
			public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation)
			{
                addShapeBounds(bounds, toShape(), transformation);
            }

			public void translate(final double dx, final double dy)
			{
                center.add(dx, dy);
            }
        }

		/**
		 * Elliptical arc edge: center from 10/20 and major axis vector from 11/21, whose length is
		 * the major radius and whose direction rotates the ellipse. Group 40 is the ratio of minor
		 * to major radius, 50/51 are the start and end angles in degrees, and 73 is the direction
		 * flag.
		 */
		public static class EllipticalArcEdge implements PartialEdge
		{
            @NotNull private final Point2D center;
            @NotNull private final Vector2D longAxis;
            private double aspectRatio;
            @NotNull private Angle startAngle, endAngle;
            private boolean counterClockWise;

			private EllipticalArcEdge()
			{
				this.center = new Point2D();
				this.longAxis = new Vector2D();
                startAngle = endAngle = Angle.ZERO_DEGREES;
			}

			public EllipticalArcEdge(@NotNull IPoint2D center, @NotNull IVector2D longAxis, double aspectRatio, @NotNull Angle startAngle, @NotNull Angle endAngle, boolean counterClockWise)
			{
				this.center = new Point2D(center);
				this.longAxis = new Vector2D(longAxis);
                this.aspectRatio = aspectRatio;
                this.startAngle = startAngle;
                this.endAngle = endAngle;
                this.counterClockWise = counterClockWise;
			}

            public EllipticalArcEdge(@NotNull EllipticalArcEdge source)
			{
				center = new Point2D(source.center);
				longAxis = new Vector2D(source.longAxis);
                aspectRatio = source.aspectRatio;
                startAngle = source.startAngle;
                endAngle = source.endAngle;
                counterClockWise = source.counterClockWise;
            }

            @NotNull
            public IPoint2D getCenter()
            {
                return center;
            }

            @NotNull
            public Vector2D getLongAxis()
            {
                return longAxis;
            }

            public double getAspectRatio()
            {
                return aspectRatio;
            }

            @NotNull
            public Angle getStartAngle()
            {
                return startAngle;
            }

            @NotNull
            public Angle getEndAngle()
            {
                return endAngle;
            }

            public boolean isCounterClockWise()
            {
                return counterClockWise;
            }

            @NotNull
			public EdgeType getEdgeType()
			{
				return EdgeType.EllipticalArc;
			}

			public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 10: this.center.x = value; return true;
					case 11: this.longAxis.x = value; return true;
                    case 20: this.center.y = value; return true;
                    case 21: this.longAxis.y = value; return true;
					case 40: aspectRatio = value; return true;
					case 50: startAngle = Angle.degrees(value); return true;
                    case 51: endAngle = Angle.degrees(value); return true;
				}
				return false;
			}

			public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 73: counterClockWise = value != 0; return true;
				}
				return false;
			}

			public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean finishRead(@NotNull final DxfReadState state)
			{
				return true;
			}

			@NotNull
			public EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags()
			{
				return BoundaryTypeFlags.PART;
			}

			public void prepareWrite(@NotNull final WritePreparator preparator)
			{
			}

			public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
			{
				writer.writeInt16(72, EdgeType.EllipticalArc.getInternal());
                writer.write(10, center);
                writer.write(11, longAxis);
                writer.writeFloat(40, aspectRatio);
                writer.write(50,startAngle);
                writer.write(51,endAngle);
                writer.write(73,counterClockWise);
            }

			public void collectProperties(@NotNull final Consumer<PropertyInfo> target)
			{
				target.accept(ObjectPropertyInfo.get("infHATCHboundsEdgeType", I18n.getString("valHATCHboundsEllArc"), new int[]{72}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcCenter", center, 10));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcLongAxis", longAxis, 11));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcAspectRatio", aspectRatio, new int[]{40}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcStartAngle", startAngle, new int[]{50}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcEndAngle", endAngle, new int[]{51}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsArcCCW", counterClockWise, 73));
            }

			@NotNull
			public EllipticalArcEdge getDeepClone(@NotNull CloneContext context)
			{
				return new EllipticalArcEdge(this);
			}

			@Nullable
			public Shape toShape()
			{
				final double r = longAxis.length();
				double a0, a1;
				a0 = getStartAngle().radians();
				a1 = getEndAngle().radians();
				// convert to parametric ellipse angles
				a0 = Math.atan2(Math.sin(a0) / aspectRatio, Math.cos(a0));
				// Example: with ratio 0.5, a stored angle of 45 degrees becomes atan2(1.414,
				// 0.707), about 63.4 degrees as ellipse parameter.
				a1 = Math.atan2(Math.sin(a1) / aspectRatio, Math.cos(a1));
				double d = Math.toDegrees(a0);
				double ap = Math.toDegrees(a1 - a0);
				// An exactly zero parametric sweep yields no shape.
				if (ap == 0) {
					return null;
				}

				// Counterclockwise sweeps are normalized into 0..360. Clockwise ones are mirrored
				// like circular arcs and normalized into -360..0.
				if (counterClockWise) {
					while (ap < 0) {
						ap += 360;
					}
					while (ap > 360) {
						ap -= 360;
					}
				} else {
					// clockwise: mirror start angle and angle difference
					d = -d;
					// The clockwise case negates the start parameter as well as the sweep, as for
					// circular arcs.
					ap = -ap;
					while (ap > 0) {
						ap -= 360;
					}
					while (ap < -360) {
						ap += 360;
					}
				}
				// The arc is built axis-aligned around the center, with half-width r and
				// half-height r times the ratio. It is then rotated about the center by the major
				// axis direction while its path is appended.
				final Arc2D ap2d = new Arc2D.Double(center.x - r, center.y - r * aspectRatio, r + r, 2 * r * aspectRatio, -d, -ap, Arc2D.OPEN);
				final GeneralShape rv = GeometryTool.createGeneralShape(Winding.EvenOdd);
				rv.append(ap2d.getPathIterator(AffineTransform.getRotateInstance(Math.atan2(longAxis.y, longAxis.x), center.x, center.y)), false);
				rv.adjustSize();
				return rv;
			}

			public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation)
			{
                addShapeBounds(bounds, toShape(), transformation);
            }

			public void translate(final double dx, final double dy)
			{
				this.center.add(dx, dy);
            }
        }

		/**
		 * Spline edge read from these groups: degree 94, rational 73, periodic 74, knot count 95
		 * with knots 40, and control point count 96 with points 10/20 and optional weights 42.
		 * Optional fit data comes as 97 with fit points 11/21 and tangents 12/22 and 13/23.
		 */
		public static class SplineEdge implements PartialEdge
		{
            private int degree;
            private boolean rational, periodic;
            private int nrKnots;
            private List<Double> knots;
            private List<HomCoords2D> controlPoints;
            @Nullable private FitInfo fitInfo;

            private SplineEdge() { }

            public SplineEdge(int degree, boolean rational, boolean periodic, @NotNull double[] knotVector, @NotNull Collection<? extends IHomCoords2D> controlPoints, @Nullable FitInfo fitInfo)
            {
                this.degree = degree;
                this.rational = rational;
                this.periodic = periodic;
                this.nrKnots = knotVector.length;
                this.knots = Types.toList(knotVector);
                this.controlPoints = Types.map(new ArrayList<HomCoords2D>(controlPoints.size()), controlPoints, HomCoords2D.CLONER);
                this.fitInfo = fitInfo;
            }

            public SplineEdge(int degree, boolean rational, boolean periodic, @NotNull double[] knotVector, @NotNull Collection<? extends IHomCoords2D> controlPoints)
            {
                this(degree, rational, periodic, knotVector, controlPoints, null);
            }

            public SplineEdge(@NotNull SplineEdge source)
            {
                degree = source.degree;
                rational = source.rational;
                periodic = source.periodic;
                nrKnots = source.nrKnots;
                // copy directly
                if (source.knots != null) {
                    knots = new ArrayList<Double>(source.knots);
                }
                // copy directly
                if (source.controlPoints != null) {
                    controlPoints = new ArrayList<HomCoords2D>(source.controlPoints.size());
                    for (HomCoords2D cp: source.controlPoints) {
                        controlPoints.add(new HomCoords2D(cp));
                    }
                }
                if (source.fitInfo != null) {
                    this.fitInfo = new FitInfo(source.fitInfo);
                }
            }

            @NotNull
            public EdgeType getEdgeType()
            {
                return EdgeType.Spline;
            }

            public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 10:
						// Group 10 starts a control point at y 0; group 20 completes it and must
						// come next.
						controlPoints.add(new HomCoords2D(value, 0));
						return true;
					case 11:
                        if (fitInfo != null) {
                            fitInfo.fitPoints.add(new ImmutablePoint2D(value, 0));
                            return true;
                        }
						return false;
					case 12: case 22: // x and y of start tangent
                        if (fitInfo != null) {
                            fitInfo.startTangent = CoordHelper.set(fitInfo.startTangent, groupCode, value);
                            return true;
                        }
                        return false;
                    case 13: case 23: // x and y of end tangent
                        if (fitInfo != null) {
                            fitInfo.endTangent = CoordHelper.set(fitInfo.endTangent, groupCode, value);
                            return true;
                        }
                        return false;
                    case 20:
						controlPoints.get(controlPoints.size() - 1).y = value;
						return true;
                    case 21:
                        if (fitInfo != null) {
                            // Fit point coordinates are immutable, so y replaces the last fit
                            // point with a new one. A preceding group 11 is required.
                            final int lastIndex = fitInfo.fitPoints.size() - 1;
                            fitInfo.fitPoints.set(lastIndex, new ImmutablePoint2D(fitInfo.fitPoints.get(lastIndex).getX(), value));
                            return true;
                        }
                        return false;
					case 40:
						knots.add(value);
						return true;
					// A weight turns the last control point into homogeneous form: x and y are
					// multiplied by it and it is stored as w. It must therefore follow that
					// point's 10 and 20. Example: point (2, 3) with weight 0.5 is stored as (1,
					// 1.5, 0.5), and write() divides by w to restore (2, 3).
					case 42:
						final int lastIndex = controlPoints.size() - 1;
						HomCoords2D last = controlPoints.get(lastIndex);
						last.x *= value;
						last.y *= value;
                        last.w = value;
						return true;
				}
				return false;
			}

			public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
					case 73:
						rational = value != 0;
						return true;
                    case 74:
                        periodic = value != 0;
                        return true;
                }
				return false;
			}

			public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state)
			{
				switch (groupCode) {
                    case 94:
                        degree = value;
                        return true;
					// A positive knot count opens a fresh knot list. Zero or a negative count is
					// accepted and leaves the list as it is, which is null for a freshly read
					// edge, so toShape then returns null.
					case 95:
                        if (value <= 0) {
                            return true;
                        }
						nrKnots = value;
						knots = new ArrayList<Double>();
						return true;
					// A positive control point count opens a fresh list; otherwise the group is
					// accepted and the list stays as it is.
					case 96:
                        if (value <= 0) {
                            return true;
                        }
						controlPoints = new ArrayList<HomCoords2D>();
						return true;
                    // A positive count opens fit data. The count itself does not size the list,
                    // which grows with each group 11.
                    case 97:
                        if (value <= 0) {
                            return true;
                        }
                        fitInfo = new FitInfo(value);
                        return true;
                }
				return false;
			}

			public boolean setGroup(final short groupCode, final long value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean setGroup(final short groupCode, @NotNull final byte[] value, @NotNull final DxfReadState state)
			{
				return false;
			}

			public boolean finishRead(@NotNull final DxfReadState state)
			{
				return true;
			}

			@NotNull
			public EnumBitMask<BoundaryTypeFlags> getBoundaryTypeFlags()
			{
				return BoundaryTypeFlags.PART;
			}

			public void prepareWrite(@NotNull final WritePreparator preparator)
			{
			}

			/**
			 * Rational control points are divided by w to write the plain point, followed by the
			 * weight as 42. Fit data is written only for VERSION_ACAD_2010 and newer, and as a
			 * count of 0 when absent.
			 */
			public void write(@NotNull final ExtendedDxfWriter writer) throws AcException
			{
				writer.writeInt16(72, EdgeType.Spline.getInternal());
				writer.writeInt32(94, degree);
                writer.write(73, rational);
                writer.write(74, periodic);
                writer.writeInt32(95, knots != null ? knots.size() : 0);
                writer.writeInt32(96, controlPoints != null ? controlPoints.size() : 0);
                if (knots != null) {
                    for (Double knot: knots) {
                        writer.writeFloat(40, knot);
                    }
                } else {
                    writer.writeInt32(95, 0);
                }
                if (controlPoints != null) {
                    for (HomCoords2D cp: controlPoints) {
                        if (rational) {
                            writer.writeFloat(10, cp.x / cp.w);
                            writer.writeFloat(20, cp.y / cp.w);
                            writer.writeFloat(42, cp.w);
                        } else {
                            writer.writeFloat(10, cp.x);
                            writer.writeFloat(20, cp.y);
                        }
                    }
                }
                if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                    if (fitInfo == null) {
                        writer.writeInt32(97, 0);
                    } else {
                        writer.writeInt32(97, fitInfo.fitPoints.size());
                        for (IPoint2D fp: fitInfo.fitPoints) {
                            writer.write(11, fp);
                        }
                        writer.write(12, fitInfo.startTangent, null);
                        writer.write(13, fitInfo.endTangent, null);
                    }
                }
            }

			public void collectProperties(@NotNull final Consumer<PropertyInfo> target)
			{
				target.accept(ObjectPropertyInfo.get("infHATCHboundsEdgeType", I18n.getString("valHATCHboundsSpline"), new int[]{72}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineDegree", degree, new int[]{94}));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineRational", rational, 73));
                target.accept(ObjectPropertyInfo.get("infHATCHboundsSplinePeriodic", periodic, 74));
                if (knots != null) {
                    target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineNrKnots", knots.size(), new int[]{95}));
                } else {
                    target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineNrKnots", 0, new int[]{95}));
                }
                if (controlPoints != null) {
                    target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineNrCP", controlPoints.size(), new int[]{96}));
                } else {
                    target.accept(ObjectPropertyInfo.get("infHATCHboundsSplineNrCP", 0, new int[]{96}));
                }
            }

			@NotNull
			public SplineEdge getDeepClone(@NotNull CloneContext context)
			{
				return new SplineEdge(this);
			}

			@Nullable
			public Shape toShape()
			{
				// Builds a NURBS curve from the knots and the homogeneous control points and
				// converts it with the default accuracy. Without knots or control points there is
				// no shape. A knot vector whose constructor throws falls back to the polygon
				// through the control points.
				if (knots != null && controlPoints != null) {
					ControlPolygon cp = ControlPolygon.fromHom2D(controlPoints);
                    KnotVector kv;
                    try {
                        kv = new KnotVector(degree, DoubleIndexable.viewList(knots));
                    } catch (IllegalArgumentException iae) {
                        Debug.error("Illegal knot vector on HATCH boundary: %0! Using control points as boundary.", iae);
                        return GeometryTool.createPolygon(cp.asPoints2D());
                    }
                    if (!kv.isValidFor(cp)) {
                        // repairable only if both end knots have multiplicity degree:
                        // then repeat first and last knot once more
                        if (!(kv.getMultiplicity(kv.getMinParameterValue()) == degree
                                && kv.getMultiplicity(kv.getMaxParameterValue()) == degree
                                && kv.getRequiredNumberOfControlPoints() == controlPoints.size() - 2))
                        {
                            Debug.error("Invalid combination of knot vector and control polygon for spline boundary with knot vector %0 and %1 ctrl points! Falling back to polygon!", kv, cp.size());
                            return GeometryTool.createPolygon(cp.asPoints2D());
                        }
                        Debug.warn("Invalid combination of knot vector and control polygon for spline boundary with knot vector %0 and %1 ctrl points! Tying repair!", kv, cp.size());

                        // The repaired vector is two knots longer. Index 0 repeats the first knot,
                        // indices 1 to n hold the original n knots, and the new last index takes
                        // finalKv.gyt(-1). A knot vector needs one more control point per added
                        // knot, so two extra knots match the two surplus control points. Example:
                        // degree 2 with knots {0,0,1,1} becomes {0,0,0,1,1} followed by that last
                        // entry.
                        final KnotVector finalKv = kv;
                        final int last = kv.size() + 1;
                        kv = new KnotVector(degree, new DoubleIndexable.Base()
                        {
                            public int size()
                            {
                                return last + 1;
                            }

                            public double get(int index)
                            {
                                if (index == 0) {
                                    return finalKv.get(0);
                                }
                                if (index == last) {
                                    return finalKv.gyt(-1);
                                }
                                return finalKv.get(index - 1);
                            }
                        });

                    }
                    return NurbsCurve.toShape(new ConcreteNurbsCurve(kv, cp), NurbsCurve.DEFAULT_EUCLID_ACCURACY);
				}
				return null;
			}

			public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D transformation)
			{
				// Bounds come from the control points, transformed as homogeneous points. A point
				// whose toPoint conversion yields null is skipped. The control point list must
				// exist.
				for (HomCoords2D cp: controlPoints) {
                    final HomCoords3D hp = new HomCoords3D(cp);
                    final Point3D tp = transformation.mult(hp).toPoint();
                    if (tp != null) {
                        bounds.add(tp);
                    }
                }
            }

			public void translate(final double dx, final double dy)
			{
                // Control points are shifted in place. Fit points are replaced by shifted copies
                // because the list holds IPoint2D values.
                if (controlPoints != null) {
                    for (HomCoords2D cp: controlPoints) {
                        cp.translateBy(dx, dy);
                    }
                }
                if (fitInfo != null) {
                    final IVector2D delta = new ImmutableVector2D(dx, dy);
                    for (int i = 0; i < fitInfo.fitPoints.size(); ++i) {
                        fitInfo.fitPoints.set(i, fitInfo.fitPoints.get(i).plus(delta));
                    }
                }
            }

            public int getDegree()
            {
                return degree;
            }

            public boolean isRational()
            {
                return rational;
            }

            public boolean isPeriodic()
            {
                return periodic;
            }

            public int getNrKnots()
            {
                // Counts the knots actually held, not the announced count, and needs the knot list
                // to exist.
                return knots.size();
            }

            public List<Double> getKnots()
            {
                return Collections.unmodifiableList(knots);
            }

            public List<HomCoords2D> getControlPoints()
            {
                return Collections.unmodifiableList(controlPoints);
            }

            @Nullable
            public FitInfo getFitInfo()
            {
                return fitInfo;
            }
        }

        /**
         * Fit points and end tangents of a spline edge. When read, the tangents start as
         * IVector2D.INVALID until groups 12/22 and 13/23 set them.
         */
        public static class FitInfo
        {
            @NotNull private List<IPoint2D> fitPoints;
            @NotNull private IVector2D startTangent, endTangent;

            public FitInfo(@NotNull Collection<? extends IPoint2D> fps, @NotNull IVector2D st, @NotNull IVector2D et)
            {
                // Fit points are copied with IPoint2D.COPIER and the tangents with getCopy.
                this.fitPoints = Types.map(new ArrayList<IPoint2D>(fps.size()), fps, IPoint2D.COPIER);
                startTangent = st.getCopy();
                endTangent = et.getCopy();
            }

            private FitInfo(int fpSize)
            {
                fitPoints = new ArrayList<IPoint2D>();
                startTangent = IVector2D.INVALID;
                endTangent = IVector2D.INVALID;
            }

            public FitInfo(@NotNull FitInfo source)
            {
                this(source.fitPoints, source.startTangent, source.endTangent);
            }

            @NotNull
            public List<IPoint2D> getFitPoints()
            {
                return Collections.unmodifiableList(fitPoints);
            }

            @NotNull
            public IVector2D getStartTangent()
            {
                return startTangent;
            }

            @NotNull
            public IVector2D getEndTangent()
            {
                return endTangent;
            }
        }
    }

    // Boundary given as a polyline: groups 72 (has bulges), 73 (closed) and 93 (vertex count),
    // then 10/20 per vertex with 42 after it when bulges are present, followed by the shared
    // 97/330 handle groups.
    public static class PolylineBoundaryPath extends BasicBoundaryPath
    {
        private boolean withBulge, closed;
        private int nrVertices;
        private List<Vertex> vertices;
        
        // used in reading
        public PolylineBoundaryPath(@NotNull EnumBitMask<BoundaryTypeFlags> boundaryTypeFlags)
        {
            super(boundaryTypeFlags);
        }

        public PolylineBoundaryPath(@NotNull EnumBitMask<BoundaryTypeFlags> boundaryTypeFlags, @NotNull Collection<Vertex> vertices, boolean closed)
        {
            // Sets the Polyline flag on the given mask, so the path is read back as a polyline.
            // withBulge is derived from whether any vertex has a non-zero bulge.
            super(boundaryTypeFlags.set(BoundaryTypeFlags.Polyline));
            this.closed = closed;
            this.vertices = new ArrayList<Vertex>(vertices.size());
            for (Vertex vertex : vertices) {
                if (vertex.getBulge() != 0) {
                    withBulge = true;
                }
                this.vertices.add(vertex);
            }
        }

        public PolylineBoundaryPath(@NotNull PolylineBoundaryPath source, @NotNull CloneContext context)
        {
            super(source, context);
            withBulge = source.withBulge;
            closed = source.closed;
            nrVertices = source.nrVertices;
            if (source.vertices != null) {
                vertices = new ArrayList<Vertex>(source.vertices.size());
                for (Vertex vertex: source.vertices) {
                    vertices.add(new Vertex(vertex));
                }
            }
        }

        public void collectProperties(@NotNull Consumer<PropertyInfo> target)
        {
            super.collectProperties(target);
            target.accept(ObjectPropertyInfo.get("infHATCHboundsType", I18n.getString("valHATCHboundsPolyline")));
            target.accept(ObjectPropertyInfo.get("infHATCHboundsPolyBulge", isWithBulge(), 72));
            target.accept(ObjectPropertyInfo.get("infHATCHboundsPolyClosed", isClosed(), 73));
            target.accept(ObjectPropertyInfo.get("infHATCHboundsPolyVertices", getNrVertices(), new int[]{93}));
        }

        public boolean isWithBulge()
        {
            return withBulge;
        }

        public boolean isClosed()
        {
            return closed;
        }

        public int getNrVertices()
        {
            return vertices.size();
        }

        public Collection<Vertex> getVertices()
        {
            return Collections.unmodifiableCollection(vertices);
        }

        @NotNull
        public PolylineBoundaryPath getDeepClone(final @NotNull CloneContext context)
        {
            return new PolylineBoundaryPath(this, context);
        }

        /**
         * Group 10 appends a vertex at y 0, and 20 and 42 update the last vertex. They must come
         * after their 10 and after group 93 created the list.
         */
        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                case 10: // (2D points)
                    vertices.add(new Vertex(value));
                    return true;
                case 42: // bulge in point
                    vertices.get(vertices.size() - 1).setBulge(value);
                    return true;
                case 20: // last point coordinate
                    vertices.get(vertices.size() - 1).setY(value);
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                case 72: // has bulges
                    withBulge = value != 0;
                    return true;
                case 73: // is closed
                    closed = value != 0;
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
        {
            // The shared handling of group 97 runs first. A non-positive vertex count is rejected
            // and leaves the list null.
            if (super.setGroup(groupCode, value, state)) {
                return true;
            }
            switch (groupCode) {
                case 93: // nr points
                    if (value <= 0) {
                        return false;
                    }
                    this.nrVertices = value;
                    vertices = new ArrayList<Vertex>();
                    return true;
            }
            return super.setGroup(groupCode, value, state);
        }

        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean finishRead(@NotNull DxfReadState state)
        {
            return true;
        }

        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            writePrefix(writer);
            writeAfterFlags(writer);
        }

        /**
         * Bulges are written only when the has-bulge flag is set. Vertices written without it read
         * back with zero bulge.
         */
        public void writeAfterFlags(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            writer.write(72, withBulge);
            writer.write(73, closed);
            writer.writeInt32(93, vertices.size());
            for (Vertex vertex : vertices) {
                writer.write(10, vertex.getPosition());
                if (withBulge) { // bulge in vertex
                    writer.writeFloat(42, vertex.getBulge());
                }
            }
            writeSuffix(writer);
        }

        /**
         * Iterates the vertices once and, for a closed path, yields the first vertex again at the
         * end. The segment back to the start is then produced like any other. Example: closed A,
         * B, C yields A, B, C, A; open yields A, B, C.
         */
        private Iterator<Vertex> wrappingVerticesIterator()
        {
            return new Iterator<Vertex>()
            {
                private final Iterator<Vertex> base = vertices.iterator();
                private Vertex first;

                public void remove()
                {
                    throw new UnsupportedOperationException("no remove()");
                }
                public boolean hasNext()
                {
                    return base.hasNext() || first != null;
                }
                public Vertex next()
                {
                    if (base.hasNext()) {
                        final Vertex rv = base.next();
                        if (closed && first == null) {
                            first = rv;
                        }
                        return rv;
                    }
                    if (first == null) {
                        throw new NoSuchElementException();
                    }
                    final Vertex tmp = first;
                    first = null;
                    return tmp;
                }
            };
        }

        /**
         * Each segment starts at the previous vertex and uses that vertex's bulge: a non-zero
         * bulge gives an arc, zero a straight line. createBulgeArc receives the current vertex as
         * start and the previous one as end, and draws from end to start, so the arc follows path
         * order. Bulges count only when the has-bulge flag is set.
         */
        public Shape toShape()
        {
            final GeneralShape rv = GeometryTool.createGeneralShape(Winding.EvenOdd);
            IPoint2D first = null;
            IPoint2D lastPosition = null;
            double lastBulge = 0;
            for (Iterator<Vertex> iter = wrappingVerticesIterator(); iter.hasNext();) {
                final Vertex vertex = iter.next();
                final IPoint2D position = vertex.getPosition();
                if (first == null) {
                    first = position;
                    rv.moveTo(position);
                } else {
                    if (lastBulge != 0) {
                        final Arc2D a = createBulgeArc(position, lastPosition, lastBulge);
                        if (a != null) {
                            rv.append(a, true);
                        }
                    } else {
                        rv.lineTo(position);
                    }
                }
                lastBulge = withBulge ? vertex.getBulge() : 0;
                lastPosition = position;
            }
            if (closed) {
                if (withBulge && lastBulge != 0) {
                    final Arc2D a = createBulgeArc(first, lastPosition, lastBulge);
                    if (a != null) {
                        rv.append(a, true);
                    }
                }
                // The path is closed only if something was drawn.
                if (!rv.isEmpty()) {
                    rv.closePath();
                }
            }
            rv.adjustSize();
            return rv;
        }

        /**
         * Builds the arc from end to start for a bulge, which is the tangent of a quarter of the
         * included angle. A negative bulge gives a negative radius, which puts the center on the
         * other side of the chord; the radius is made positive afterwards. Coincident points give
         * null.
         */
        @Nullable
        public static Arc2D createBulgeArc(@NotNull IPoint2D start, @NotNull IPoint2D end, final double bulge)
        {
            final double[] v = new double[2];
            final double[] center = new double[2];
            final double opening = 4 * Math.atan(bulge);
            v[0] = (start.getX() - end.getX());
            v[1] = (start.getY() - end.getY());
            final double distance = Math.sqrt(v[0] * v[0] + v[1] * v[1]);
            if (distance == 0) {
                return null;
            }
            v[0] /= distance;
            v[1] /= distance;
            double radius = distance / (2.0 * Math.sin(opening / 2.0));
            // h is the signed distance from the chord midpoint to the center, measured along the
            // chord direction turned by 90 degrees.
            final double h = (radius - bulge * distance / 2.0);
            center[0] = (start.getX() + end.getX()) / 2.0 - h * v[1];
            center[1] = (start.getY() + end.getY()) / 2.0 + h * v[0];
            // Example: start (2,0), end (0,0) and bulge 1 give opening 180 degrees, distance 2,
            // radius 1, h 0 and center (1,0). The start angle points at end, 180 degrees, and the
            // arc sweeps 180 degrees counterclockwise through (1,-1) to start.
            double startAngle = Math.atan2(end.getY() - center[1], end.getX() - center[0]);
            if (radius < 0) {
                radius = -radius;
            }
            // Start angle and sweep are negated for Arc2D, whose angles turn the other way in y-up
            // coordinates.
            return new Arc2D.Double(center[0] - radius, center[1] - radius, radius + radius,
                    radius + radius, -Math.toDegrees(startAngle), -Math.toDegrees(opening), Arc2D.OPEN);
        }

        public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation)
        {
            addShapeBounds(bounds, toShape(), transformation);
        }

        public void translate(final double dx, final double dy)
        {
            for (Vertex vertex: vertices) {
                vertex.position.add(dx, dy);
            }
        }

        /**
         * A 2D position with a bulge. The private x-only constructor serves reading, where group
         * 20 fills in y.
         */
        public static class Vertex
        {
            private final Point2D position;
            private double bulge;

            private Vertex(final double x)
            {
                this.position = new Point2D(x, 0);
            }

            public Vertex(@NotNull IPoint2D position)
            {
                this(position, 0.0d);
            }

            public Vertex(@NotNull IPoint2D point, final double bulge)
            {
                this(point.getX(), point.getY(), bulge);
            }

            public Vertex(final double x, final double y)
            {
                this(x, y, 0.0d);
            }

            public Vertex(final double x, final double y, final double bulge)
            {
                this.position = new Point2D(x, y);
                this.bulge = bulge;
            }

            public Vertex(@NotNull Vertex source)
            {
                this.position = new Point2D(source.position);
                this.bulge = source.bulge;
            }
            
            void setY(double y)
            {
                position.y = y;
            }

            void setBulge(double bulge)
            {
                this.bulge = bulge;
            }

            public IPoint2D getPosition()
            {
                return position;
            }

            public double getBulge()
            {
                return bulge;
            }
        }
    }

    // Hatch view for one annotation scale. Boundaries and pattern lines come from that scale's
    // context data; seeds, style filter and insertion transformation come from the hatch.
    static class AnnotationScaleOverride implements Hatch
    {
        @NotNull private final AcHatch hatch;
        @NotNull private final HatchScaleContextData override;

        AnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull HatchScaleContextData override)
        {
            this.hatch = hatch;
            this.override = override;
        }

        AnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull AcHatchScaleContextData override)
        {
            this(hatch, override.getContextData().getEntityData());
        }

        @Nullable
        public Shape getStyleBoundaryShape()
        {
            // Overrides are matched to boundary paths by index, and a count mismatch falls back to
            // the hatch's own style shape. Each path is replaced by the override's effective
            // boundary for it and filtered with the hatch's style. Open boundaries are always left
            // out.
            final List<BoundaryPath> bps = hatch.getBoundaryPaths();
            final List<HatchScaleData.BoundaryPathOverride> paopl = override.getBoundaryPathOverrides();
            if (paopl.size() != bps.size()) {
                Debug.warn("Boundary path overrides size is different from boundary paths size, falling back to boundary");
                return hatch.getStyleBoundaryShape();
            }
            final Predicate<BoundaryPath> isIsland = hatch.getBoundaryFilter();
            return AcHatch.getBoundaryShape(new Indexable.Base<BoundaryPath>()
            {
                @Override
                public BoundaryPath get(final int index)
                {
                    return paopl.get(index).getEffectiveBoundary(bps.get(index));
                }
                @Override
                public int size()
                {
                    return bps.size();
                }
            }, isIsland, false);
        }

        @Nullable
        public Shape getHatchLines(final int maxLines)
        {
            final Shape ext = getStyleBoundaryShape();
            if (ext == null) {
                return null;
            }
            final GeneralShape rv = GeometryTool.createGeneralShape();
            for (OrderedPair<IPoint2D,Shape> p: hatch.combineSeeds(ext)) {
                for (PatternLineData pld: override.getPatternLineData()) {
                    // The override's pattern angle is applied as extra rotation, with scale 1.
                    final Shape ll = pld.createHatch(p.second, p.first, override.getHatchPatternAngle(), 1d, maxLines);
                    rv.append(ll, false);
                }
            }
            if (rv.isEmpty()) {
                return null;
            }
            rv.adjustSize();
            return rv;
        }

        @NotNull
        public Transformation3D getInsertionTransformation()
        {
            return hatch.getInsertionTransformation();
        }
    }

    // Hatch view for one viewport and scale, built from viewport context data. extraScaling
    // multiplies the override's pattern scale and is 1 unless given.
    public static class ViewportAnnotationScaleOverride implements Hatch
    {
        @NotNull private final AcHatch hatch;
        @NotNull private final AcLayer layer;
        @NotNull private final AcScale scale;
        @NotNull private final HatchViewContextData override;
        private final double extraScaling;

        ViewportAnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull AcLayer layer, @NotNull AcScale scale, @NotNull HatchViewContextData override, final double extraScaling)
        {
            this.hatch = hatch;
            this.layer = layer;
            this.scale = scale;
            this.override = override;
            this.extraScaling = extraScaling;
        }

        ViewportAnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull AcLayer layer, @NotNull AcScale scale, @NotNull HatchViewContextData override)
        {
            this(hatch, layer, scale, override, 1d);
        }

        ViewportAnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull AcLayer layer, @NotNull AcHatchViewContextData override, final double extraScaling)
        {
            this(hatch, layer, override.getContextData().getScale(), override.getContextData().getEntityData(), extraScaling);
        }

        ViewportAnnotationScaleOverride(@NotNull AcHatch hatch, @NotNull AcLayer layer, @NotNull AcHatchViewContextData override)
        {
            this(hatch, layer, override, 1d);

        }

        @NotNull
        public AcHatch getHatch()
        {
            return hatch;
        }

        @NotNull
        public AcLayer getLayer()
        {
            return layer;
        }

        @Nullable
        public AcViewport getViewport()
        {
            return override.getViewport();
        }

        @NotNull
        public AcScale getScale()
        {
            return scale;
        }

        @NotNull
        public HatchViewContextData getOverride()
        {
            return override;
        }

        public double getExtraScaling()
        {
            return extraScaling;
        }

        @Nullable
        public Shape getStyleBoundaryShape()
        {
            final List<BoundaryPath> bps = hatch.getBoundaryPaths();
            final List<HatchScaleData.BoundaryPathOverride> paopl = override.getBoundaryPathOverrides();
            if (paopl.size() != bps.size()) {
                Debug.warn("Boundary path overrides size is different from boundary paths size, falling back to boundary");
                return hatch.getStyleBoundaryShape();
            }
            final Predicate<BoundaryPath> isIsland = hatch.getBoundaryFilter();
            return AcHatch.getBoundaryShape(new Indexable.Base<BoundaryPath>()
            {
                @Override
                public BoundaryPath get(final int index)
                {
                    return paopl.get(index).getEffectiveBoundary(bps.get(index));
                }
                @Override
                public int size()
                {
                    return bps.size();
                }
            }, isIsland, false);
        }

        @Nullable
        public Shape getHatchLines(final int maxLines)
        {
            final Shape ext = getStyleBoundaryShape();
            if (ext == null) {
                return null;
            }
            final GeneralShape rv = GeometryTool.createGeneralShape();
            for (OrderedPair<IPoint2D,Shape> p: hatch.combineSeeds(ext)) {
                for (PatternLineData pld: override.getPatternLineData()) {
                    // No extra rotation here. Offsets and dashes are scaled by the override's
                    // pattern scale times extraScaling. Example: a scale of 2 with extraScaling
                    // 0.5 keeps the stored pattern size.
                    final Shape ll = pld.createHatch(p.second, p.first,
                            Angle.ZERO_DEGREES, override.getHatchPatternScaling() * extraScaling, maxLines);
                    rv.append(ll, false);
                }
            }
            if (rv.isEmpty()) {
                return null;
            }
            rv.adjustSize();
            return rv;
        }

        @NotNull
        public Transformation3D getInsertionTransformation()
        {
            return hatch.getInsertionTransformation();
        }
    }

    // Background color kept in extended data: a color plus optional color book and entry names.
    public static class BackgroundColorEED
	{
        @NotNull private final AcColor acColor;
        @Nullable private final String colorBook;
        @Nullable private final String colorBookEntry;

		public BackgroundColorEED(@NotNull AcColor acColor, @Nullable String colorBook, @Nullable String colorBookEntry)
		{
            this.acColor = acColor;
            // An empty or missing book drops the entry name too, and an empty entry becomes null.
            if (colorBook == null || colorBook.isEmpty()) {
                this.colorBook = null;
                this.colorBookEntry = null;
            } else {
                this.colorBook = colorBook;
                this.colorBookEntry = colorBookEntry == null || colorBookEntry.isEmpty() ? null : colorBookEntry;
            }
        }

        @NotNull
        public AcColor getAcColor()
        {
            return acColor;
        }

        @Nullable
        public String getColorBook()
        {
            return colorBook;
        }

        @Nullable
        public String getColorBookEntry()
        {
            return colorBookEntry;
        }

        @Nullable
        public static BackgroundColorEED fromEED(@NotNull AcEntity<?> entity)
		{
			// Expects exactly three groups: an int color shortcut, the book name and the entry
			// name. Any other layout, or a shortcut that yields no color, gives null.
			final RootExtendedDataEntry ed = entity.getExtendedData(APPID_BACKGROUND_COLOR);
			if (ed != null) {
				final DxfGroup[] groups = ed.getGroups(false);
				if (groups.length == 3) {
                    final AcColor color = AcColor.fromShortcut(groups[0].int32Value());
                    if (color != null) {
                        final String book = groups[1].stringValue();
                        final String ce = groups[2].stringValue();
                        return new BackgroundColorEED(color, book, ce);
                    }
				}
			}
			return null;
		}
	}

    /**
     * Gradient fill information.
     * <p>
     * It is only written for file versions 2004 and newer.
     */
    public class GradientInfo implements DxfIOInterface
    {
        /**
         * Gradient state. As an inner class, its setters fire property changes on the owning
         * hatch. group451 is only stored and written back unchanged.
         */
        private boolean solid;
        private int group451;
        private boolean singleColor;
        @NotNull private Angle rotAngle;
        private double gradientDefinition, colorTint;
        @NotNull private String description = "LINEAR";
        /**
         * Each stop is opened by group 463 and then colored by 63 and 421.
         */
        private List<ColorStop> colorStops;

        public GradientInfo(boolean solid)
        {
            this.solid = solid;
            this.colorStops = new ArrayList<ColorStop>();
            this.rotAngle = Angle.ZERO_DEGREES;
        }

        public GradientInfo(@NotNull GradientInfo gradientInfo)
        {
            this.solid = gradientInfo.solid;
            this.group451 = gradientInfo.group451;
            this.singleColor = gradientInfo.singleColor;
            this.rotAngle = gradientInfo.rotAngle;
            this.gradientDefinition = gradientInfo.gradientDefinition;
            this.colorTint = gradientInfo.colorTint;
            this.description = gradientInfo.description;
            this.colorStops = new ArrayList<ColorStop>(gradientInfo.colorStops.size());
            for (ColorStop cs: gradientInfo.colorStops) {
                this.colorStops.add(new ColorStop(cs.stop, cs.color));
            }
        }

        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                // Group 460 is in radians, unlike the degree angles of the hatch groups.
                case 460:
                    rotAngle = Angle.radians(value);
                    return true;
                case 461:
                    gradientDefinition = value;
                    return true;
                case 462:
                    colorTint = value;
                    return true;
                case 463:
                    colorStops.add(new ColorStop(value));
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                case 63:
                    // Color groups apply to the last stop; before any stop exists they are
                    // rejected.
                    final int lastIndex = colorStops.size();
                    if (lastIndex == 0) {
                        return false;
                    }
                    colorStops.get(lastIndex - 1).setColor(AcColor.fromIndex(value));
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                case 421:
                    final int lastIndex = colorStops.size();
                    if (lastIndex == 0) {
                        return false;
                    }
                    // The alpha byte is forced opaque because group 421 carries only RGB. The
                    // comparison uses one indexed-color palette for both colors, so an index color
                    // read from 63 survives an equal 421.
                    final ColorStop colorStop = colorStops.get(lastIndex - 1);
                    // compare colors to not lose color info (e.g. color index): only set if color differs
                    AcColor newColor = AcColor.fromArgbColor(0xff000000 | value);
                    AcColor oldColor = colorStop.getColor();
                    if (newColor.getArgb(AcIndexedColors.DARK_DARK_DARK_BACKGROUND_COLORS) != oldColor.getArgb(AcIndexedColors.DARK_DARK_DARK_BACKGROUND_COLORS))
                    {
                        colorStop.setColor(newColor);
                    }
                    return true;
                case 451:
                    group451 = value;
                    return true;
                case 452:
                    singleColor = value != 0;
                    return true;
                // A positive stop count discards earlier stops and starts a fresh list. The count
                // is not used further.
                case 453:
                    if (value <= 0) {
                        return false;
                    }
                    colorStops = new ArrayList<ColorStop>();
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state)
        {
            switch (groupCode) {
                case 470:
                    description = value;
                    return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean finishRead(@NotNull DxfReadState state)
        {
            return true;
        }

        public void prepareWrite(@NotNull WritePreparator preparator)
        {
        }

        /**
         * Written only for VERSION_ACAD_2004 and newer. Each stop gets both its best matching
         * index color and the low 24 RGB bits, mirroring what setGroup reads.
         */
        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
                writer.writeInt32(450, solid ? 1 : 0);
                writer.writeInt32(451, group451);
                writer.writeFloat(460, rotAngle.radians());
                writer.writeFloat(461, gradientDefinition);
                writer.writeInt32(452, singleColor ? 1 : 0);
                writer.writeFloat(462, colorTint);
                writer.writeInt32(453, colorStops.size());
                for (ColorStop colorStop: colorStops) {
                    writer.writeFloat(463, colorStop.getStop());
                    AcColor color = colorStop.getColor();
                    int argb = color.getArgb(AcIndexedColors.DARK_DARK_DARK_BACKGROUND_COLORS);
                    writer.writeInt16(63, color.getBestMatchingColorIndex());
                    writer.writeInt32(421, argb & 0xffffff);
                }
                writer.write(470, description);
            }
        }

        public boolean isSolid()
        {
            return solid;
        }

        public void setSolid(boolean solid)
        {
            if (solid != this.solid) {
                this.solid = solid;
                firePropertyChange(PROPERTY_GRADIENT_SOLID, !solid, solid);
            }
        }

        public boolean isSingleColor()
        {
            return singleColor;
        }

        public void setSingleColor(boolean singleColor)
        {
            if (singleColor != this.singleColor) {
                this.singleColor = singleColor;
                firePropertyChange(PROPERTY_GRADIENT_SINGLE_COLOR, !singleColor, singleColor);
            }
        }

        public int getNrColors()
        {
            return colorStops.size();
        }

        /**
         * Returns the live list, so changes through it fire no events.
         */
        public List<ColorStop> getColorStops()
        {
            return colorStops;
        }

        public @NotNull Angle getRotAngle(final @NotNull AngleUnit unit)
        {
            return rotAngle;
        }

        public void setRotAngle(@NotNull Angle rotAngle)
        {
            if (!rotAngle.equals(this.rotAngle)) {
                final Angle old = this.rotAngle;
                this.rotAngle = rotAngle;
                firePropertyChange(PROPERTY_GRADIENT_ROTATION_ANGLE, old, rotAngle);
            }
        }

        /**
         * Returns the gradient definition (between 0 and 1).
         *
         * @return the gradient definition
         */
        public double getGradientDefinition()
        {
            return gradientDefinition;
        }

        /**
         * Rejects values outside 0..1 before anything changes.
         */
        public void setGradientDefinition(final double gradientDefinition)
        {
            if (gradientDefinition < 0d || gradientDefinition > 1d) {
                throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for gradientDefinition!");
            }
            if (gradientDefinition != this.gradientDefinition) {
                final double old = this.gradientDefinition;
                this.gradientDefinition = gradientDefinition;
                firePropertyChange(PROPERTY_GRADIENT_DEFINITION, old, gradientDefinition);
            }
        }

        /**
         * Returns the color tint (between 0 and 1).
         * @return the color tint
         */
        public double getColorTint()
        {
            return colorTint;
        }

        public void setColorTint(final double colorTint)
        {
            // Same 0..1 range check as the gradient definition.
            if (colorTint < 0d || colorTint > 1d) {
                throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for colorTint!");
            }
            if (colorTint != this.colorTint) {
                final double old = this.colorTint;
                this.colorTint = colorTint;
                firePropertyChange(PROPERTY_GRADIENT_COLOR_TINT, old, colorTint);
            }
        }

        public @NotNull String getDescription()
        {
            return description;
        }

        public void setDescription(final @NotNull String description)
        {
            if (!description.equals(this.description)) {
                final String old = this.description;
                this.description = description;
                firePropertyChange(PROPERTY_GRADIENT_DESCRIPTION, old, description);
            }
        }

        /**
         * Compares every gradient field, including the color stops. hashCode combines the same
         * fields, doubles through their bit patterns.
         */
        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final GradientInfo that = (GradientInfo) o;

            if (solid != that.solid) return false;
            if (group451 != that.group451) return false;
            if (singleColor != that.singleColor) return false;
            if (!Primitives.areEqual(that.gradientDefinition, gradientDefinition)) return false;
            if (!Primitives.areEqual(that.colorTint, colorTint)) return false;
            if (!rotAngle.equals(that.rotAngle)) return false;
            if (!description.equals(that.description)) return false;
            return colorStops.equals(that.colorStops);

        }

        @Override
        public int hashCode()
        {
            int result = solid ? 1 : 0;
            result = 31 * result + group451;
            result = 31 * result + (singleColor ? 1 : 0);
            result = 31 * result + rotAngle.hashCode();
            long temp;
            temp = Double.doubleToLongBits(gradientDefinition);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(colorTint);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + description.hashCode();
            result = 31 * result + colorStops.hashCode();
            return result;
        }

        protected Object clone() throws CloneNotSupportedException
        {
            return super.clone();
        }
    }

    // Position along the gradient with its color. It starts as AcColor.DEFAULT_COLOR until group
    // 63 or 421 sets it.
    public static class ColorStop
    {
        private double stop;
        @NotNull private AcColor color;

        public ColorStop(double stop, @NotNull AcColor color)
        {
            this.stop = stop;
            this.color = color;
        }

        public ColorStop(double stop)
        {
            this(stop, AcColor.DEFAULT_COLOR);
        }

        public double getStop()
        {
            return stop;
        }

        public void setStop(double stop)
        {
            this.stop = stop;
        }

        public @NotNull AcColor getColor()
        {
            return color;
        }

        public void setColor(final @NotNull AcColor color)
        {
            this.color = color;
        }
    }

    public static class PatternLineData implements DxfIOInterface, PropertyInfoProvider
    {
        @NotNull private final Angle patternLineAngle;
        @NotNull private final Point2D patternLineBase;
        @NotNull private final Vector2D patternLineOffset;
        @NotNull private ExpandableDoubleIndexable dashLengths;

        public PatternLineData(@NotNull Angle patternLineAngle)
        {
            this.patternLineAngle = patternLineAngle;
            this.patternLineBase = new Point2D();
            this.patternLineOffset = new Vector2D();
            this.dashLengths = ExpandableDoubleIndexable.empty();
        }

        public PatternLineData(@NotNull Angle patternLineAngle, @NotNull IPoint2D patternLineBase, @NotNull IVector2D patternLineOffset, @NotNull ExpandableDoubleIndexable dashLengths)
        {
            this.patternLineAngle = patternLineAngle;
            this.patternLineBase = new Point2D(patternLineBase);
            this.patternLineOffset = new Vector2D(patternLineOffset);
            this.dashLengths = dashLengths;
        }

        public PatternLineData(@NotNull PatternLineData patternLineData)
        {
            // Base and offset are copied into new objects; the angle and the dash sequence are
            // assigned from the source.
            this.patternLineAngle = patternLineData.patternLineAngle;
            this.patternLineBase = new Point2D(patternLineData.patternLineBase);
            this.patternLineOffset = new Vector2D(patternLineData.patternLineOffset);
            this.dashLengths = patternLineData.dashLengths;
        }

        public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state)
        {
			switch (groupCode) {
                case 43: patternLineBase.x = value; return true;
                case 44: patternLineBase.y = value; return true;
                case 45: patternLineOffset.x = value; return true;
                case 46: patternLineOffset.y = value; return true;
                // The result of add is stored back, so each 49 extends the dashes in read order.
                case 49: dashLengths = dashLengths.add(value); return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state)
        {
			switch (groupCode) {
                // Group 79 only resets the dashes; their number follows from the count of 49
                // groups.
                case 79: dashLengths = ExpandableDoubleIndexable.empty(); return true;
            }
            return false;
        }

        public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state)
        {
            return false;
        }

        public boolean finishRead(@NotNull DxfReadState state)
        {
            return true;
        }

        public void prepareWrite(@NotNull WritePreparator preparator)
        {
        }

        public void write(@NotNull ExtendedDxfWriter writer) throws AcException
        {
            writer.write(53, patternLineAngle);
            writer.writeFloat(43, patternLineBase.x);
            writer.writeFloat(44, patternLineBase.y);
            writer.writeFloat(45, patternLineOffset.x);
            writer.writeFloat(46, patternLineOffset.y);
            if (dashLengths.isEmpty()) {
                writer.writeInt16(79, 0);
            } else {
                writer.writeInt16(79, dashLengths.size());
                for (Double dl: dashLengths) {
                    writer.writeFloat(49, dl);
                }
            }
        }

        public void collectProperties(@NotNull Consumer<PropertyInfo> target)
        {
            target.accept(ObjectPropertyInfo.get("infHATCHpatternAngle", patternLineAngle, new int[]{53}));
            target.accept(ObjectPropertyInfo.get("infHATCHpatternBase", patternLineBase, new int[]{43, 44}));
            target.accept(ObjectPropertyInfo.get("infHATCHpatternOffset", patternLineOffset, new int[]{45, 46}));
            target.accept(ObjectPropertyInfo.get("infHATCHpatternDashes", dashLengths, new int[]{79, 49}));
        }

        @NotNull public Angle getPatternLineAngle()
        {
            return patternLineAngle;
        }

        public IPoint2D getPatternLineBase()
        {
            return patternLineBase;
        }

        public IVector2D getPatternLineOffset()
        {
            return patternLineOffset;
        }

        public @NotNull DoubleIndexable getDashLengths()
        {
            return dashLengths;
        }

        /**
         * Creates the hatch lines of this pattern line inside a shape.
         * @param ext the shape to be hatched
         * @param seed  the seed point
         * @param maxLines maximum number of created lines
         * @return the hatch lines
         */
        public @NotNull Shape createHatch(@NotNull Shape ext, @NotNull IPoint2D seed, int maxLines)
        {
            return createHatch(ext, seed, Angle.ZERO_DEGREES, 1d, maxLines);
        }

        /**
         * Creates the hatch lines of this pattern line inside a shape.
         * @param ext the shape to be hatched
         * @param seed  the seed point
         * @param rotAngle additional rotation
         * @param scaleFactor additional scaling
         * @param maxLines maximum number of created lines
         * @return the hatch lines
         */
        public @NotNull Shape createHatch(@NotNull Shape ext, @NotNull IPoint2D seed,
                final @NotNull Angle rotAngle, final double scaleFactor, final int maxLines)
        {
            // uncertainty is one hundred-thousandth of the bounds diagonal; 300 by 400 gives
            // 0.005. Empty bounds, or bounds whose sides differ by a factor above 1e8, produce an
            // empty shape.
            final Rectangle2D extBounds = ext.getBounds2D();
            final double uncertainty = Math.sqrt(extBounds.getWidth() * extBounds.getWidth() +
                    extBounds.getHeight() * extBounds.getHeight()) / 100000d;
            if (uncertainty == 0 || extBounds.getWidth() / extBounds.getHeight() < 1e-8 || extBounds.getHeight() / extBounds.getWidth() < 1e-8) {
                return GeometryTool.EMPTY_SHAPE_EVEN_ODD;
            }
            // The extra rotation turns both the line angle and the offset vector, and the scale
            // applies to the offset and, below, to the dashes. The base point is neither rotated
            // nor scaled.
            final Angle ang = rotAngle.plus(patternLineAngle);
            final IVector2D offScaled = Transformation2D.createRotation(rotAngle).mult(patternLineOffset).mult(scaleFactor);
            if (dashLengths.isEmpty()) {
                // Solid lines only need the spacing across them: the cross product of the offset
                // with the unit line direction. Example: angle 0 and offset (0.5, 2) give spacing
                // 2; the 0.5 shift along the lines has no effect on solid lines.
                final double clipDistance = Math.abs(offScaled.cross(new Vector2D(ang.cos(), ang.sin())));
                return ShapeHatcher.createHatchShapeByAngle(ext,
                        new java.awt.geom.Point2D.Double(seed.getX() + patternLineBase.getX(), seed.getY() + patternLineBase.getY()),
                        ang.radians(), clipDistance, uncertainty, maxLines);
            }
			final double[] dl = dashLengths.transformed(d -> d * scaleFactor).toArray();
            // Dashed lines also need the shift along the line, so the full offset and the
            // direction are passed, with scaled dashes. The start point is seed plus base.
            return ShapeHatcher.createHatchShapeByDirection(ext,
                    new java.awt.geom.Point2D.Double(seed.getX() + patternLineBase.x, seed.getY() + patternLineBase.y),
                    ang.cos(), ang.sin(), offScaled.getX(), offScaled.getY(),
                    uncertainty, dl, maxLines);
        }
    }

    // Edge type codes of group 72. fromInternal returns null for other values, and the multi-edge
    // path then rejects the group.
    public enum EdgeType
    {
        Line(1), CircularArc(2), EllipticalArc(3), Spline(4);

        private final int internal;

        EdgeType(final int internal)
        {
            this.internal = internal;
        }

        public int getInternal()
        {
            return internal;
        }

        @Nullable
        public static EdgeType fromInternal(final int iv)
        {
            switch (iv) {
                case 1: return Line;
                case 2: return CircularArc;
                case 3: return EllipticalArc;
                case 4: return Spline;
            }
            return null;
        }
    }

    // Bit positions within the group 92 flag mask. fromInternal keeps the whole read value,
    // including bits without a name, and writePrefix writes it back.
    @SuppressWarnings("unused")
    public enum BoundaryTypeFlags implements BitFlag
	{
		External(0),
		Polyline(1),
		Derived(2),
		Textbox(3),
		Outermost(4),
		Open(5),
		SelfIntersecting(6),
		TextIsIsland(7),
		DuplicateLoop(8),
        Annotative(9),
        Unscalable(10),
		ForceAnnotativesVisible(11),
        OrientationToPaper(12),
        AnnotativeBlock(13);

		@NotNull private final BitFlag flag;

		BoundaryTypeFlags(int bit)
		{
			this.flag = SimpleBitFlag.get(bit);
		}

		/**
		 * Empty mask, with no flag set.
		 */
		public static final EnumBitMask<BoundaryTypeFlags> DEFAULT = EnumBitMask.NONE32.cast(BoundaryTypeFlags.class);
		/**
		 * Used by the EXTERNAL_OR_OUTER boundary filter.
		 */
		public static final EnumBitMask<BoundaryTypeFlags> OUTER = EnumBitMask.get32(External, Outermost);
		/**
		 * Mask returned by every edge; its only bit, 0x8000, is bit 15, which none of the named
		 * flags (bits 0 to 13) uses.
		 */
		static final EnumBitMask<BoundaryTypeFlags> PART = EnumBitMask.get32(0x8000, BoundaryTypeFlags.class);

		public boolean isSetIn(@NotNull final BitMask bitmask)
		{
			return flag.isSetIn(bitmask);
		}

		@NotNull
		public BitMask setIn(@NotNull final BitMask bitmask)
		{
			return flag.setIn(bitmask);
		}

		@NotNull
		public BitMask clearIn(@NotNull final BitMask bitmask)
		{
			return flag.clearIn(bitmask);
		}

		@NotNull
		public static EnumBitMask<BoundaryTypeFlags> fromInternal(final int fullValue)
		{
			return EnumBitMask.get32(fullValue, BoundaryTypeFlags.class);
		}
	}

    @SuppressWarnings("EnhancedSwitchMigration")
    public enum HatchPatternType
    {
        /**
         * The internal values are 0, 1 and 3. Value 2, the format's value for a custom pattern,
         * is read as Custom as well.
         */
        UserDefined(0), Predefined(1), Custom(3);

        private final int internal;

        HatchPatternType(final int internal)
        {
            this.internal = internal;
        }

        /**
         * Both 2 and 3 read as Custom, and Custom writes 3, so a 2 in the input is written back as
         * 3. Unknown values log an error and fall back to UserDefined.
         */
        @NotNull public static HatchPatternType fromInternal(final int internal)
        {
            switch (internal) {
                case 0:
                    return HatchPatternType.UserDefined;
                case 1:
                    return HatchPatternType.Predefined;
                case 2:
                case 3:
                    return HatchPatternType.Custom;
            }
            Debug.error("Unknown internal value %0 for HatchStyle", internal);
            return UserDefined;
        }

        public int getInternalValue()
        {
            return internal;
        }
    }

    public enum HatchStyle
    {
        Normal, Outer, Ignore;

        /**
         * Unknown values log an error and fall back to Normal. write() uses the ordinal, so the
         * constant order must match these values.
         */
        public static HatchStyle fromInternal(final int internal)
        {
            switch (internal) {
                case 0:
                    return HatchStyle.Normal;
                case 1:
                    return HatchStyle.Outer;
                case 2:
                    return HatchStyle.Ignore;
            }
            Debug.error("Unknown internal value %0 for HatchStyle", internal);
            return Normal;
        }
    }

}
