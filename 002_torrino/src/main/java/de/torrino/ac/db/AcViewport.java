/*
 * Models a DXF VIEWPORT entity: its placement on the sheet, the view it shows (target, direction,
 * center, height, clipping, lens), its UCS, snap and grid settings, frozen layers and optional
 * shading settings. Reading runs startReading, which creates shading settings for new enough
 * versions, then the setGroup overloads once per group code, then finishRead, which for formats
 * older than VERSION_ACAD_2000 pulls the view data from the ACAD/MVIEW extended entity data.
 * Writing runs prepareWrite before write. write emits every group for R13 and newer, but for older
 * formats only the core groups plus EED rebuilt from the fields. getViewTransformation turns any
 * ViewDescription into a transformation into a normalized clip volume.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.eed.AcExtendedEntityData;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.ExtendedDataEntry;
import de.torrino.ac.db.eed.ExtendedDataEntryList;
import de.torrino.ac.db.eed.ExtendedEntityDataEntryList;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Enums;
import de.torrino.generics.Indexable;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.Matrix4X4;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * Holds one viewport as an entity and serves it through the ViewDescription interface; the DXF
 * groups, the MVIEW EED block and the getters all read and write the same plain fields.
 */
public class AcViewport extends AcEntity<AcViewport> implements ViewDescription {

    /**
     * Entity type name returned by getEntityType.
     */
    public static final String ENTITY_TYPE = "VIEWPORT";

    /**
     * Class name returned by getMainAutocadClassName.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbViewport";

    public static final String RUNTIME_ID_PREFIX_PAPER = "P|";
    public static final String RUNTIME_ID_PREFIX_MODEL = "M|";
    /**
     * Key of the extension dictionary xrecord: its presence makes isAnnotative true, and
     * getAnnotativeScale reads its second group as the scale handle.
     */
    public static final String KEY_ANNOTATION_SCALE_INFO = "ASDK_XREC_ANNOTATION_SCALE_INFO";

    /**
     * Application name of the root EED entry that carries the MVIEW block; initFromEED reads it,
     * updateEED rebuilds it, and clearEED keeps the EED while it is present.
     */
    public static final String APPID_ACAD = "ACAD";
    /**
     * Group 1000 string of the sub-entry that marks the MVIEW block; the entry right after it
     * holds the viewport data list.
     */
    public static final String ACAD_EED_MVIEW = "MVIEW";
    public static final double VIEWPORT_DIAGONAL_IN_FOCAL_LENGTH_UNITS = 42.0;


    /**
     * Off-screen status.
     */
    public static final short STATUS_OFFSCREEN = -1;
    /**
     * Switched-off status.
     */
    public static final short STATUS_SWITCHED_OFF = 0;

    /**
     * The paper space viewport id.
     */
    public static final short ID_PAPERVIEW = 1;

    /**
     * The EED version of a 13+ {@code VIEWPORT}, stored in R12.
     */
    public static final int MVIEW_EED_VERSION = 16;


    // AcDbEntity stuff
    /**
     * The center point of the viewport (group code 10).
     */
    @NotNull
    private Point3D centerPoint = new Point3D();
    /**
     * The viewport width (group code 40).
     */
    private double width;
    /**
     * The viewport height (group code 41).
     */
    private double height;

    /**
     * The viewport status field (-1 off-screen, 0 switched off, otherwise on).
     */
    private short status = ID_PAPERVIEW;
    /**
     * The viewport id field (1 for paper space).
     */
    private short id;


    // AcDbViewport stuff
    /**
     * The view center.
     * The position is relative to the
     * View Direction and View Target point.
     */
    private Point2D viewCenter;
    /**
     * Snap base point.
     */
    private Point2D snapBase;
    /**
     * Snap spacing (x, y).
     */
    private Vector2D snapSpacing;
    /**
     * Grid spacing (x, y).
     */
    private Vector2D gridSpacing;
    /**
     * The view direction vector (WCS).
     */
    private Vector3D viewDirection;
    /**
     * The view target point (position relative to the
     * world coordinate origin).
     */
    private Point3D viewTarget;



    /**
     * The focal length (3D perspective mode).
     * Values &lt;= 0.0 are replaced by the default of 50.0.
     */
    private double focalLength;

    /**
     * The front clipping plane Z value relative to the {@link #getViewTarget() view target}.
     */
    private double frontClipZ;
    /**
     * The back clipping plane Z value relative to the {@link #getViewTarget() view target}.
     */
    private double backClipZ;
    /**
     * The view height.
     */
    private double viewHeight;
    /**
     * The view snap angle.
     */
    @NotNull
    private Angle snapAngle = Angle.ZERO_DEGREES;
    /**
     * View twist angle (only used for non-plan views).
     */
    @NotNull
    private Angle viewTwistAngle = Angle.ZERO_DEGREES;
    /**
     * The circle zoom percent.
     */
    private short circleZoomPercentage;
    /**
     * The frozen layers.
     */
    @Nullable
    private List<AcLayer> frozenLayers;
    /**
     * The status flags.
     */
    @NotNull
    private EnumBitMask<StatusFlags> statusFlags = StatusFlags.NONE;


    /**
     * Clipping boundary handle from group 340, set at once or later by a handle resolver during
     * reading; write emits it only when the NonRectangularClipping status flag is set.
     */
    private AcHandle clippingBoundaryHandle;
    /**
     * The plot style sheet.
     */
    private String plotStyleSheet;
    /**
     * The rendering mode.
     */
    @NotNull
    private RenderMode renderMode;

    /**
     * The "own UCS" flag.
     */
    private boolean ownUCS;


    // viewport ucs stuff...
    /**
     * The "UCS at origin" flag.
     */
    private boolean ucsAtOrigin;
    /**
     * UCS origin from groups 110/120/130; stays null until one of those groups is read or a setter
     * supplies a value.
     */
    private Point3D ucsOrigin;
    /**
     * UCS X axis from groups 111/121/131, created on the first such group.
     */
    private Vector3D ucsXAxis;
    /**
     * UCS Y axis from groups 112/122/132, created on the first such group.
     */
    private Vector3D ucsYAxis;
    /**
     * Named UCS referenced by group 345, resolved at once or through a deferred handle resolver
     * while reading.
     */
    private AcUCS namedUcs;
    /**
     * Orthographic UCS referenced by group 346, resolved the same way as the named UCS.
     */
    private AcUCS orthographicUcs;

    /**
     * The orthographic UCS type.
     */
    @NotNull
    private AcUCS.OrthographicType orthographicUcsType;

    /**
     * The viewport elevation.
     */
    private double vpElevation;
    /**
     * Present only for drawings at or after ShadingReferences.SINCE, created by startReading or on
     * demand by getShadingSettings; when present it gets the first try at every group code the
     * setGroup overloads do not handle themselves.
     */
    private ShadingSettings shadingSettings;

    /**
     * The ShadePlot mode.
     */
    @NotNull
    private ShadePlotMode shadePlotMode;


    /**
     * Instantiates a new viewport.
     *
     * @param drawing the drawing this viewport is associated to
     */
    public AcViewport(@NotNull Drawing drawing) {
        // Sets the values a viewport keeps when groups are missing: a view direction along +Z, a
        // focal length of 50 (the same value substituted for non-positive input), Optimized2D
        // rendering, AsDisplayed shade plot and no orthographic UCS.
        super(drawing);

        centerPoint = new Point3D();
        viewCenter = new Point2D();
        snapBase = new Point2D();
        snapSpacing = new Vector2D();
        gridSpacing = new Vector2D();
        viewDirection = new Vector3D(0, 0, 1);
        viewTarget = new Point3D();
        focalLength = 50d;
        renderMode = RenderMode.Optimized2D;
        shadePlotMode = ShadePlotMode.AsDisplayed;
        orthographicUcsType = AcUCS.OrthographicType.None;
    }

    /**
     * Copies every field from the original: points and vectors are copied into fresh instances,
     * while layers and UCS objects go through the clone context with SharedCreate so they are
     * mapped for the target drawing.
     */
    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> original, @NotNull CloneContext context) {
        super.deepCopyFrom(original, context);

        AcViewport other = (AcViewport) original;

        centerPoint = new Point3D(other.centerPoint);
        width = other.width;
        height = other.height;

        status = other.status;
        id = other.id;

        viewCenter = new Point2D(other.viewCenter);
        snapBase = new Point2D(other.snapBase);
        snapSpacing = new Vector2D(other.snapSpacing);
        gridSpacing = new Vector2D(other.gridSpacing);
        viewDirection = new Vector3D(other.viewDirection);
        viewTarget = new Point3D(other.viewTarget);
        focalLength = other.focalLength;
        frontClipZ = other.frontClipZ;
        backClipZ = other.backClipZ;
        viewHeight = other.viewHeight;
        snapAngle = other.snapAngle;
        viewTwistAngle = other.viewTwistAngle;
        circleZoomPercentage = other.circleZoomPercentage;

        // Each frozen layer is mapped through the clone context; a non-null direct result is
        // appended, and a replacement handed to the listener is appended as well.
        if (other.frozenLayers != null) {
            frozenLayers = new ArrayList<>(other.frozenLayers.size());
            CloneReferenceListener<AcLayer> l = replacement -> frozenLayers.add(replacement);
            for (AcLayer otherLayer : other.frozenLayers) {
                AcLayer myLayer = getDeepCloneOf(otherLayer, context, CloneContext.CloneCreation.SharedCreate, l);
                if (myLayer != null) frozenLayers.add(myLayer);
            }
        }

        // The mask is shared instead of copied; this class only ever replaces statusFlags with a
        // new value, as setTo returns one, and never changes the mask in place.
        statusFlags = other.statusFlags;

        // The clipping boundary handle is carried over as the same handle object, not mapped
        // through the clone context.
        clippingBoundaryHandle = other.clippingBoundaryHandle;

        plotStyleSheet = other.plotStyleSheet;

        renderMode = other.renderMode;

        ownUCS = other.ownUCS;

        ucsAtOrigin = other.ucsAtOrigin;
        // These three may be null, unlike the geometry above, and are copied with copy.
        ucsOrigin = copy(other.ucsOrigin);
        ucsXAxis = copy(other.ucsXAxis);
        ucsYAxis = copy(other.ucsYAxis);

        // The lambda assigns any replacement the clone context passes to the listener to the same
        // field as the direct result.
        namedUcs = getDeepCloneOf(other.namedUcs, context, CloneContext.CloneCreation.SharedCreate,
                                  replacement -> namedUcs = replacement);
        orthographicUcs = getDeepCloneOf(other.orthographicUcs, context, CloneContext.CloneCreation.SharedCreate,
                                         replacement -> orthographicUcs = replacement);
        orthographicUcsType = other.orthographicUcsType;

        shadePlotMode = other.shadePlotMode;
        vpElevation = other.vpElevation;

        // Shading settings are copied only when the original has them; otherwise this copy keeps
        // the null left by the constructor.
        if (other.shadingSettings != null) {
            shadingSettings = new ShadingSettings(other.shadingSettings, context);
        }
    }

    /**
     * Beyond what the superclass collects, only the frozen layers are reported; the UCS references
     * and the clipping boundary handle are not added here.
     */
    @Override
    protected void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
        super.collectReferences(collector);

        collector.addObjects(frozenLayers);
    }

    @NotNull
    @Override
    protected AcViewport create(@NotNull Drawing drawingFor) {
        return new AcViewport(drawingFor);
    }

    /**
     * Viewports ask for no class registration, whatever the version.
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return false;
    }

    /**
     * Creates the shading settings before any group arrives, so the default branches of the
     * setGroup overloads can hand unknown codes to them; the entity is always accepted.
     */
    @Override
    public boolean startReading(@NotNull DxfReadState readState) {
        if (readState.isVersionSameOrNewer(ShadingReferences.SINCE)) {
            shadingSettings = new ShadingSettings(readState.getDrawing());
        }
        return true;
    }

    /**
     * Handles floating-point groups. Points and vectors are assembled one axis at a time, because
     * X, Y and Z arrive as separate groups whose code selects the axis.
     */
    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                // center point
                setCoordinate(centerPoint, groupCode, value);
                break;
            case 12:
            case 22:
                // view center
                viewCenter.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 13:
            case 23:
                // snap base
                snapBase.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 14:
            case 24:
                // snap spacing
                snapSpacing.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 15:
            case 25:
                // grid spacing
                gridSpacing.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 16:
            case 26:
            case 36:
                // view direction
                viewDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 17:
            case 27:
            case 37:
                // view target
                setCoordinate(viewTarget, groupCode, value);
                break;
            case 40:
                width = value;
                break;
            case 41:
                height = value;
                break;
            case 42:
                // Non-positive focal lengths are replaced by 50, so 0 or -3 both store 50 while 35
                // is kept.
                if (value <= 0.0) value = 50d;
                focalLength = value;
                break;
            case 43:
                frontClipZ = value;
                break;
            case 44:
                backClipZ = value;
                break;
            case 45:
                viewHeight = value;
                break;
            case 50:
                // Angle groups arrive in degrees and are wrapped with Angle.degrees.
                snapAngle = Angle.degrees(value);
                break;
            case 51:
                viewTwistAngle = Angle.degrees(value);
                break;

                // viewport ucs...
            case 110:
            case 120:
            case 130:
                // The UCS point and vectors start as null, so the first of their three coordinate
                // groups creates the object and the later ones fill the remaining axes.
                if (ucsOrigin == null) ucsOrigin = new Point3D();
                setCoordinate(ucsOrigin, groupCode, value);
                break;
            case 111:
            case 121:
            case 131:
                if (ucsXAxis == null) ucsXAxis = new Vector3D();
                ucsXAxis.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 112:
            case 122:
            case 132:
                if (ucsYAxis == null) ucsYAxis = new Vector3D();
                ucsYAxis.set(CoordHelper.coordinateForGroup(groupCode), value);
                break;
            case 146:
                vpElevation = value;
                break;
            default:
                // Unknown codes go to the shading settings first when they exist, and to the
                // superclass only if shading does not accept them; without shading settings the
                // superclass handles them directly.
                return shadingSettings == null ? super.setGroup(groupCode, value, readState) : shadingSettings.setGroup(groupCode, value, readState) || super.setGroup(groupCode, value, readState);
        }
        return true;
    }

    /**
     * Handles 16-bit integer groups: status and id, the UCS flags, circle zoom, and the
     * enum-valued orthographic UCS type and shade plot mode.
     */
    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 68:
                status = value;
                break;
            case 69:
                id = value;
                break;
            case 71:
                // Any non-zero short, such as 1 or 2, counts as true; only 0 gives false.
                ownUCS = value != 0;
                break;
            case 72:
                circleZoomPercentage = value;
                break;
            case 74:
                ucsAtOrigin = value != 0;
                break;
            case 79:
                // The raw value goes through the enum's fromInternal, while write later sends
                // ordinal(), so the numbers written depend on the enum's declaration order.
                orthographicUcsType = AcUCS.OrthographicType.fromInternal(value);
                break;
            case 170:
                // ShadePlotMode.fromInternal treats the value as an ordinal, so 2 gives Hidden.
                shadePlotMode = ShadePlotMode.fromInternal(value);
                break;
            default:
                // Same delegation to the shading settings and then the superclass as in the
                // floating-point overload.
                return shadingSettings == null ? super.setGroup(groupCode, value, readState) : shadingSettings.setGroup(groupCode, value, readState) || super.setGroup(groupCode, value, readState);
        }
        return true;
    }

    /**
     * Handles string groups: the plot style sheet, and handle strings parsed with
     * AcHandle.parseHandle for the frozen layers, the clipping boundary and the two UCS
     * references.
     */
    @Override
    public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 1:
                plotStyleSheet = value;
                break;
            case 331:
                // The list is created on the first 331 group even if that handle is zero or
                // unknown, so a viewport with only such groups ends up with an empty list, which
                // prepareWrite later resets to null.
                if (frozenLayers == null) frozenLayers = new LinkedList<>();
                Long l3 = AcHandle.parseHandle(value);
                // Unlike groups 340, 345 and 346, a frozen layer whose handle the read state does
                // not know yet registers no resolver and is not added; a handle of 0 is skipped
                // too.
                if (l3 != 0L) {
                    AcHandle h = readState.getHandle(l3);
                    if (h != null) {
                        AcLayer layer = h.getObjectAs(AcLayer.class);
                        if (layer != null) frozenLayers.add(layer);
                    }
                }
                break;
            case 340:
                Long l2 = AcHandle.parseHandle(value);
                if (l2 != 0L) {
                    AcHandle h = readState.getHandle(l2);
                    if (h != null) {
                        clippingBoundaryHandle = h;
                    } else {
                        // When the handle is not known yet, a resolver stores it once the read
                        // state learns of it, so the clipping boundary may be set only after later
                        // objects are read.
                        readState.addHandleResolver(l2, handle -> clippingBoundaryHandle = handle);
                    }
                }
                break;
            case 345:
                Long l1 = AcHandle.parseHandle(value);
                if (l1 != 0L) {
                    AcHandle h = readState.getHandle(l1);
                    if (h != null) {
                        // getObjectAs yields the UCS object behind the handle; the deferred branch
                        // does the same conversion once the handle is resolved.
                        namedUcs = h.getObjectAs(AcUCS.class);
                    } else {
                        readState.addHandleResolver(l1, handle -> namedUcs = handle.getObjectAs(AcUCS.class));
                    }
                }
                break;
            case 346:
                Long l = AcHandle.parseHandle(value);
                if (l != 0L) {
                    AcHandle h = readState.getHandle(l);
                    if (h != null) {
                        orthographicUcs = h.getObjectAs(AcUCS.class);
                    } else {
                        readState.addHandleResolver(l, handle -> orthographicUcs = handle.getObjectAs(AcUCS.class));
                    }
                }
                break;
            default:
                return shadingSettings == null ? super.setGroup(groupCode, value, readState) : shadingSettings.setGroup(groupCode, value, readState) || super.setGroup(groupCode, value, readState);
        }
        return true;
    }

    /**
     * Handles 32-bit integer groups: group 90 sets the status flag mask and group 281 the render
     * mode.
     */
    @Override
    public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
        switch (groupCode) {
            case 90:
                // The mask is rebuilt from the value, so flags set earlier are replaced, not
                // merged.
                statusFlags = StatusFlags.fromInternal(value);
                break;
            case 281:
                renderMode = RenderMode.fromInternal(value);
                break;
            default:
                return shadingSettings == null ? super.setGroup(groupCode, value, readState) : shadingSettings.setGroup(groupCode, value, readState) || super.setGroup(groupCode, value, readState);
        }
        return true;
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S sink) {
        converter.convert(this, sink);
    }

    @Override
    public void accept(@NotNull final AcEntityVisitor v) {
        v.visit(this);
    }

    /**
     * Returns a fresh copy, so changes to the result do not reach the stored center point.
     */
    @NotNull
    @Override
    public IPoint3D getViewportCenter() {
        return new Point3D(centerPoint);
    }

    /**
     * Stores a copy, so later changes to the argument do not affect this viewport; the other point
     * and vector setters copy the same way.
     */
    public void setCenterPoint(IPoint3D centerPoint) {
        this.centerPoint = new Point3D(centerPoint);
    }

    @Override
    public double getViewportWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getViewportHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public short getId() {
        return id;
    }

    public void setId(short id) {
        this.id = id;
    }

    /**
     * Returns the stored instance itself, unlike getViewDirection and getViewTarget, which hand
     * out copies.
     */
    @NotNull
    @Override
    public IPoint2D getViewCenter() {
        return viewCenter;
    }

    public void setViewCenter(@NotNull IPoint2D viewCenter) {
        this.viewCenter = new Point2D(viewCenter);
    }

    /**
     * Returns the stored point, not a copy; the snap spacing and grid spacing getters do the same.
     */
    public IPoint2D getSnapBase() {
        return snapBase;
    }

    public void setSnapBase(@NotNull IPoint2D snapBase) {
        this.snapBase = new Point2D(snapBase);
    }

    public IVector2D getSnapSpacing() {
        return snapSpacing;
    }

    public void setSnapSpacing(@NotNull IVector2D snapSpacing) {
        this.snapSpacing = new Vector2D(snapSpacing);
    }

    public IVector2D getGridSpacing() {
        return gridSpacing;
    }

    public void setGridSpacing(@NotNull IVector2D gridSpacing) {
        this.gridSpacing = new Vector2D(gridSpacing);
    }

    @NotNull
    @Override
    public IVector3D getViewDirection() {
        return viewDirection.getCopy();
    }

    public void setViewDirection(@NotNull IVector3D viewDirection) {
        this.viewDirection = new Vector3D(viewDirection);
    }

    @NotNull
    @Override
    public IPoint3D getViewTarget() {
        return viewTarget.getCopy();
    }

    public void setViewTarget(@NotNull IPoint3D viewTarget) {
        this.viewTarget = new Point3D(viewTarget);
    }

    @Override
    public double getFocalLength() {
        return focalLength;
    }

    /**
     * Applies the same rule as group 42: any value <= 0 becomes 50.
     */
    public void setFocalLength(double focalLength) {
        if (focalLength <= 0.0) focalLength = 50d;
        this.focalLength = focalLength;
    }

    @Override
    public double getFrontClipDistance() {
        return frontClipZ;
    }

    public void setFrontClipZ(double frontClipZ) {
        this.frontClipZ = frontClipZ;
    }

    @Override
    public double getBackClipDistance() {
        return backClipZ;
    }

    public void setBackClipZ(double backClipZ) {
        this.backClipZ = backClipZ;
    }

    /**
     * Derived from the view height and the viewport's aspect ratio: a view height of 50 in a 200
     * by 100 viewport gives 50 * 200 / 100 = 100. A viewport height of 0 gives an infinite or NaN
     * result under floating-point division.
     */
    @Override
    public double getViewWidth() {
        return getViewHeight() * getViewportWidth() / getViewportHeight();
    }

    @Override
    public double getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(double viewHeight) {
        this.viewHeight = viewHeight;
    }

    @NotNull
    public Angle getSnapAngle() {
        return snapAngle;
    }

    public void setSnapAngle(@NotNull Angle snapAngle) {
        this.snapAngle = snapAngle;
    }

    @NotNull
    @Override
    public Angle getViewTwistAngle() {
        return viewTwistAngle;
    }

    public void setViewTwistAngle(@NotNull Angle viewTwistAngle) {
        this.viewTwistAngle = viewTwistAngle;
    }

    /**
     * Viewports report no plot rotation; the value is fixed at zero.
     */
    @NotNull
    @Override
    public Angle getPlotRotationAngle() {
        return Angle.ZERO_DEGREES;
    }

    public short getCircleZoomPercentage() {
        return circleZoomPercentage;
    }

    public void setCircleZoomPercentage(short circleZoomPercentage) {
        this.circleZoomPercentage = circleZoomPercentage;
    }



    /**
     * Returns a view of the stored list rather than a copy, or an empty countable when no frozen
     * layers are stored.
     */
    @NotNull
    @Override
    public Countable<AcLayer> getFrozenLayers() {
        return frozenLayers == null ? Countable.<AcLayer>empty() : Countable.viewCollection(frozenLayers);
    }

    /**
     * Copies the given collection into a new list, so later changes to it do not reach this
     * viewport; null removes all frozen layers.
     */
    public void setFrozenLayers(@Nullable Collection<AcLayer> frozenLayers) {
        this.frozenLayers = frozenLayers == null ? null : new ArrayList<>(frozenLayers);
    }

    /**
     * checkSameDrawing rejects layers of another drawing before the list is created on demand;
     * adding the same layer twice keeps both entries.
     */
    public void addFrozenLayer(@NotNull AcLayer layer) {
        checkSameDrawing(layer);
        if (frozenLayers == null) frozenLayers = new LinkedList<>();
        frozenLayers.add(layer);
    }

    /**
     * Removes only the first matching entry and returns false when the list is null or holds no
     * such layer.
     */
    public boolean removeFrozenLayer(@NotNull AcLayer layer) {
        return frozenLayers != null && frozenLayers.remove(layer);
    }

    @NotNull
    @Override
    public EnumBitMask<StatusFlags> getStatusFlags() {
        return statusFlags;
    }

    public void setStatusFlags(@NotNull EnumBitMask<StatusFlags> statusFlags) {
        this.statusFlags = statusFlags;
    }

    @Override
    public AcHandle getClippingBoundaryHandle() {
        return clippingBoundaryHandle;
    }

    public void setClippingBoundaryHandle(AcHandle clippingBoundaryHandle) {
        this.clippingBoundaryHandle = clippingBoundaryHandle;
    }

    public String getPlotStyleSheet() {
        return plotStyleSheet;
    }

    public void setPlotStyleSheet(String plotStyleSheet) {
        this.plotStyleSheet = plotStyleSheet;
    }

    @NotNull
    @Override
    public RenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(@NotNull RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public boolean isOwnUCS() {
        return ownUCS;
    }

    public void setOwnUCS(boolean ownUCS) {
        this.ownUCS = ownUCS;
    }

    public boolean isUcsAtOrigin() {
        return ucsAtOrigin;
    }

    public void setUcsAtOrigin(boolean ucsAtOrigin) {
        this.ucsAtOrigin = ucsAtOrigin;
    }

    /**
     * Returns the stored point, or null when no UCS origin was read or set; the axis getters
     * behave the same way.
     */
    public IPoint3D getUcsOrigin() {
        return ucsOrigin;
    }

    public void setUcsOrigin(@Nullable IPoint3D ucsOrigin) {
        this.ucsOrigin = ucsOrigin == null ? null : new Point3D(ucsOrigin);
    }

    public IVector3D getUcsXAxis() {
        return ucsXAxis;
    }

    public void setUcsXAxis(IVector3D ucsXAxis) {
        this.ucsXAxis = ucsXAxis == null ? null : new Vector3D(ucsXAxis);
    }

    public Vector3D getUcsYAxis() {
        return ucsYAxis;
    }

    public void setUcsYAxis(IVector3D ucsYAxis) {
        this.ucsYAxis = ucsYAxis == null ? null : new Vector3D(ucsYAxis);
    }

    @Nullable
    public AcUCS getNamedUcs() {
        return namedUcs;
    }

    public void setNamedUcs(@Nullable AcUCS namedUcs) {
        this.namedUcs = namedUcs;
    }

    @Nullable
    public AcUCS getOrthographicUcs() {
        return orthographicUcs;
    }

    public void setOrthographicUcs(@Nullable AcUCS orthographicUcs) {
        this.orthographicUcs = orthographicUcs;
    }

    @NotNull
    public AcUCS.OrthographicType getOrthographicUcsType() {
        return orthographicUcsType;
    }

    public void setOrthographicUcsType(@NotNull AcUCS.OrthographicType orthographicUcsType) {
        this.orthographicUcsType = orthographicUcsType;
    }

    public double getVpElevation() {
        return vpElevation;
    }

    public void setVpElevation(double vpElevation) {
        this.vpElevation = vpElevation;
    }

    /**
     * Created on first request only when the drawing's version supports shading; for older
     * versions this keeps returning null.
     */
    @Nullable
    public ShadingSettings getShadingSettings() {
        if (shadingSettings == null && getDrawing().getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            shadingSettings = new ShadingSettings(getDrawing());
        }
        return shadingSettings;
    }

    @NotNull
    public ShadePlotMode getShadePlotMode() {
        return shadePlotMode;
    }

    public void setShadePlotMode(@NotNull ShadePlotMode shadePlotMode) {
        this.shadePlotMode = shadePlotMode;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator writePreparator) {

        // ensure that we are using the official layers from drawing
        if (frozenLayers != null) {
            // Replaces each stored layer by the drawing's layer of the same name, so the handles
            // written as group 331 belong to the drawing's own layer instances.
            for (ListIterator<AcLayer> it = frozenLayers.listIterator(); it.hasNext();) {
                AcLayer layer = it.next();
                AcLayer officialLayer = getDrawing().requireLayer(layer.getName());
                if (layer != officialLayer) it.set(officialLayer);
            }
            // An empty list is reset to null, so write emits no 331 groups and getFrozenLayers
            // returns its empty countable.
            if (frozenLayers.isEmpty()) frozenLayers = null;
        }

        // The frozen layer list is settled before the superclass preparation runs; the shading
        // settings are prepared afterwards, and only for versions that write them.
        super.prepareWrite(writePreparator);

        if (shadingSettings != null && getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            shadingSettings.prepareWrite(writePreparator);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Writes the shared entity header before any viewport group.
        writePreamble(writer, true);

        // R13 and newer formats get every viewport group directly; older formats carry only the
        // core groups, and the view data travels in the MVIEW EED instead.
        if (getDrawing().isR13orNewer()) {

            // AcDbEntity stuff
            writer.write(10, centerPoint);
            writer.writeFloat(40, width);
            writer.writeFloat(41, height);

            // AcDbViewport stuff
            writer.writeInt16(68, status);
            writer.writeInt16(69, id);
            writer.write(12, viewCenter);
            writer.write(13, snapBase);
            writer.write(14, snapSpacing);
            writer.write(15, gridSpacing);

            writer.write(16, viewDirection);
            writer.write(17, viewTarget);

            writer.writeFloat(42, focalLength);
            writer.writeFloat(43, frontClipZ);
            writer.writeFloat(44, backClipZ);
            writer.writeFloat(45, viewHeight);

            writer.write(50, snapAngle);
            writer.write(51, viewTwistAngle);

            writer.writeInt16(72, circleZoomPercentage);

            // One 331 group per frozen layer handle, in list order; prepareWrite has already
            // swapped in the drawing's own layers.
            if (frozenLayers != null) {
                for (AcLayer layer : frozenLayers) {
                    writer.write(331, layer.getHandle());
                }
            }

            writer.write(90, statusFlags);
            // Group 340 is written only with the NonRectangularClipping flag set, even when a
            // clipping boundary handle is stored.
            if (statusFlags.isSet(StatusFlags.NonRectangularClipping)) {
                writer.write(340, clippingBoundaryHandle);
            }
            writer.write(1, plotStyleSheet);
            // Render mode and orthographic UCS type are written as enum ordinals, so reordering
            // either enum changes the numbers in the file.
            writer.writeInt16(281, renderMode.ordinal());
            writer.write(71, ownUCS);
            writer.write(74, ucsAtOrigin);
            writer.write(110, ucsOrigin, null);
            writer.write(111, ucsXAxis, null);
            writer.write(112, ucsYAxis, null);
            writer.writeHandle(345, namedUcs, false);
            writer.writeHandle(346, orthographicUcs, false);
            writer.writeInt16(79, orthographicUcsType.ordinal());
            writer.writeFloat(146, vpElevation);
        } else {
            // Rebuilds the ACAD MVIEW EED from the current fields before the EED is fetched, so
            // the extended data written below matches these fields.
            updateEED();
            AcExtendedEntityData eed = getEED();
            // Without an ACAD root entry the viewport cannot be written in the old format, and
            // writing stops with an exception.
            if (eed == null || eed.getRootEntry(APPID_ACAD) == null) {
                throw new UnsupportedOperationException("AcViewport conversion from R13+ to R12 is not yet implemented!");
            }

            // just write the core; the rest is in the EED created by updateEED()
            writer.writeInt16(68, status);
            writer.write(10, centerPoint);
            writer.writeFloat(40, width);
            writer.writeFloat(41, height);
            writer.writeInt16(69, id);


        }

        // Group 170 is written only from the 2004 format on, so older targets omit the shade plot
        // mode.
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            writer.writeInt16(170, shadePlotMode.ordinal());
        }

        if (shadingSettings != null && getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            shadingSettings.write(writer);
        }

        // write out the upward part
        writeUpward(writer);

        // EED and unknown embedded objects come last; for old formats this EED includes the MVIEW
        // block rebuilt above.
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    /**
     * Keeps the EED whenever it has an ACAD root entry, since that entry carries the MVIEW data
     * read by initFromEED and rebuilt for old-format writes; only EED without it is cleared by the
     * superclass.
     */
    @Override
    public void clearEED() {
        AcExtendedEntityData eed = getEED();
        if (eed == null || eed.getRootEntry(APPID_ACAD) == null) {
            super.clearEED();
        }
    }

    @Override
    public boolean isTargetPaper() {
        // For R13 and newer, the paper view is the layout's paper space viewport: the block record
        // comes from the enclosing block, or is the *Paper_Space record when there is no enclosing
        // block, and the answer is whether that layout's viewport is this one.
        if (getVersion().isR13orNewer()) {
            AcBlock block = getEnclosingBlock();
            AcBlockRecord blockRecord;
            if (block == null) {
                blockRecord = getDrawing().getBlockRecord("*Paper_Space");
            } else {
                blockRecord = block.getAssociatedBlockRecord();
            }

            if (blockRecord != null) {
                AcLayout layout = blockRecord.getLayout();
                if (layout != null) {
                    AcViewport paperSpaceViewport = layout.getPaperSpaceViewport();
                    if (paperSpaceViewport != null) {
                        return paperSpaceViewport == this;
                    }
                }
            }
        }
        // Older versions, and any missing block record, layout or layout viewport, fall back to
        // the id: 1 marks the paper view.
        return id == ID_PAPERVIEW;
    }

    /**
     * A viewport adds nothing to the bounds, whatever transformation or ray handling is passed.
     */
    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean measuring) {
        // nothing to do
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> sink) {
        super.collectProperties(sink);
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTcenterPoint", centerPoint, 10));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTwidth", width, new int[]{40}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTheight", height, new int[]{41}));
        // The status is listed only for pre-R13 versions, as text: -1 is off-screen, 0 switched
        // off, and any other value, such as 3, is reported as on together with that number.
        if (!getVersion().isR13orNewer()) {
            String statusDescription;
            if (status == STATUS_OFFSCREEN) {
                statusDescription = I18n.getString("valViewportStatusInvisible");
            } else if (status == STATUS_SWITCHED_OFF) {
                statusDescription = I18n.getString("valViewportStatusOff");
            } else {
                statusDescription = I18n.format("valViewportStatusOn", Integer.toString(status));
            }
            sink.accept(ObjectPropertyInfo.get("infVIEWPORTstatus", statusDescription, new int[]{68}));
        }
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTid", id, new int[]{69}));
        // The annotative scale is listed even when it is null for a non-annotative viewport.
        AcScale annotativeScale = getAnnotativeScale();
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTannotativeScale", annotativeScale, annotativeScale)); // 340

        sink.accept(ObjectPropertyInfo.get("infVIEWPORTviewCenter", viewCenter, 12));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTsnapBase", snapBase, 13));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTsnapSpacing", snapSpacing, 14));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTgridSpacing", gridSpacing, 15));

        sink.accept(ObjectPropertyInfo.get("infVIEWPORTviewDirection", viewDirection, 16));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTviewTarget", viewTarget, 17));

        sink.accept(ObjectPropertyInfo.get("infVIEWPORTfocalLength", focalLength, new int[]{42}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTfrontClipZ", frontClipZ, new int[]{43}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTbackClipZ", backClipZ, new int[]{44}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTviewHeight", viewHeight, new int[]{45}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTsnapAngle", snapAngle, new int[]{50}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTviewTwistAngle", viewTwistAngle, new int[]{51}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTcircleZoomPercentage", circleZoomPercentage, new int[]{72}));
        StringBuilder sb = new StringBuilder();
        // Frozen layers are joined into one comma-separated string from each layer's toString, so
        // two layers give "A, B" and none gives an empty string.
        if (this.frozenLayers != null) for (AcLayer frozenLayer : this.frozenLayers) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(frozenLayer);
        }
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTfrozenLayers", sb.toString(), new int[]{331}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTstatusBits", statusFlags, new EnumBitMaskPropertyInfoProvider<>(StatusFlags.values(), statusFlags), 90));

        sink.accept(ObjectPropertyInfo.get("infVIEWPORTclippingBoundaryHandle", clippingBoundaryHandle, 340));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTplotstyleSheet", plotStyleSheet, new int[]{1}));

        sink.accept(ObjectPropertyInfo.get("infVIEWPORTrenderMode", renderMode.getLocalizedDescription(), new int[]{281}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTownUCS", ownUCS, 71));
        // UCS origin and axes are listed only when the viewport has its own UCS, even if values
        // are stored otherwise.
        if (ownUCS) {
            sink.accept(ObjectPropertyInfo.get("infVIEWPORTucsAtOrigin", ucsAtOrigin, 74));
            sink.accept(ObjectPropertyInfo.get("infVIEWPORTucsOrigin", ucsOrigin, 110));
            sink.accept(ObjectPropertyInfo.get("infVIEWPORTucsXAxis", ucsXAxis, 111));
            sink.accept(ObjectPropertyInfo.get("infVIEWPORTucsYAxis", ucsYAxis, 112));
        }
        if (namedUcs != null) sink.accept(ObjectPropertyInfo.get("infVIEWPORTnamedUcsHandle", namedUcs.getHandle(), 345));
        if (orthographicUcs != null) sink.accept(ObjectPropertyInfo.get("infVIEWPORTorthographicUcsHandle", orthographicUcs.getHandle(), 346));
        String sKey;
        // Maps the orthographic type to a message key; any constant not listed falls back to
        // valUNKNOWN.
        switch (orthographicUcsType) {
            case None: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_NONE"; break;
            case Top: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_TOP"; break;
            case Bottom: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_BOTTOM"; break;
            case Front: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_FRONT"; break;
            case Back: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_BACK"; break;
            case Left: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_LEFT"; break;
            case Right: sKey = "valVIEWPORT_UCS_ORTHO_TYPE_RIGHT"; break;
            default: sKey = "valUNKNOWN"; break;
        }
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTorthographicUcsType", I18n.getString(sKey), new int[]{79}));
        sink.accept(ObjectPropertyInfo.get("infVIEWPORTelevation", vpElevation, new int[]{146}));
        // Shading settings add their own entries when present.
        if (shadingSettings != null) shadingSettings.collectProperties(sink);
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_VIEWPORT;
    }

    @Override
    public boolean isViewport() {
        return true;
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * initFromEED runs only after the superclass read succeeded, and its result becomes the result
     * of finishRead; for versions before 2000, a missing MVIEW block or one that fails before the
     * fixed fields are read makes finishRead return false.
     */
    @Override
    public boolean finishRead(@NotNull final DxfReadState readState) {
        if (super.finishRead(readState)) {
            return initFromEED();
        } else {
            return false;
        }
    }

    /**
     * Checks if this is an annotative viewport.
     *
     * @return {@code true} if it is an annotative viewport, {@code false} if it is not
     */
    @Override
    public boolean isAnnotative() {
        // Annotative means only that the extension dictionary holds an xrecord under
        // KEY_ANNOTATION_SCALE_INFO; its content is not checked here.
        AcDictionary dic = getExtensionDictionary();
        if (dic != null) {
            AcXRecord r = dic.getObjectAs(KEY_ANNOTATION_SCALE_INFO, AcXRecord.class);
            return r != null;
        } else {
            return false;
        }
    }

    /**
     * Gets the annotative scale of this viewport.
     *
     * @return the viewport scale for an annotative viewport or {@code null} for a non-annotative viewport
     */
    @Nullable
    public AcScale getAnnotativeScale() {
        AcDictionary dic = getExtensionDictionary();
        if (dic != null) {
            AcXRecord r = dic.getObjectAs(KEY_ANNOTATION_SCALE_INFO, AcXRecord.class);
            if (r != null) {
                // The scale comes from the xrecord's second group, which must have code 340 and
                // hold a handle; any other shape yields null.
                List<DxfGroup> groups = r.getGroups();
                if (groups.size() >= 2) {
                    DxfGroup sfGroup = groups.get(1);
                    if (sfGroup.getCode() == 340) {
                        Object sfContent = sfGroup.getContent();
                        if (sfContent instanceof AcHandle) {
                            return ((AcHandle)sfContent).getObjectAs(AcScale.class);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Init stuff from EED.
     *
     * @return true if all went well
     */
    boolean initFromEED() {
        // From the 2000 format on, the view data arrives in regular groups, so nothing is read
        // from EED and the call succeeds.
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            return true;
        }
        // Set once all fixed fields are read, so a failure in the frozen-layer list still reports
        // success while an earlier failure reports false.
        boolean partlyRead = false;
        try {
            AcExtendedEntityData eed = getEED();
            if (eed == null) return false;

            RootExtendedDataEntry acadRoot = eed.getRootEntry(APPID_ACAD);
            if (acadRoot == null) return false;

            ExtendedDataEntry[] entries = acadRoot.getSubEntries();
            // At least the MVIEW marker and the data list after it are needed.
            if (entries.length < 2) return false;

            // Find the "MVIEW" entry
            int mviewIndex = Indexable.viewArray(entries).findFirst(mview ->  {
                try {
                    return ACAD_EED_MVIEW.equals(mview.stringValue(1000));
                } catch (AcException ex) {
                    return false;
                }
            });
            // The index comes from the first sub-entry whose group 1000 string equals MVIEW;
            // entries without such a string throw inside the predicate and count as no match, and
            // no match ends the read with false.
            if (mviewIndex < 0) return false;

            // The following entry is the data list
            ExtendedDataEntry[] mviewEntries = entries[mviewIndex + 1].getSubEntries();
            // The data list must exist and be non-empty; further on it must hold at least 31
            // entries, and longer lists are accepted with the extra entries ignored.
            if (mviewEntries == null || mviewEntries.length < 1) return false;

            // The first entry is the version
            if (mviewEntries[0].int16Value(1070) != MVIEW_EED_VERSION) {
                // Any version other than MVIEW_EED_VERSION is logged and the block is ignored.
                Debug.error("Unknown VIEWPORT version: " + mviewEntries[0]);
                return false;
            }

            // There should be 31 entries
            if (mviewEntries.length != 31 && mviewEntries.length < 31) return false;

            // 3D coordinates take 3 entries, 2D coordinates take 2 entries
            viewTarget = EED.getPoint3D(mviewEntries, 1);
            // Entries are read by fixed index: 1-3 target, 4-6 direction, 7 twist, 8 view height,
            // 9-10 view center, 11 focal length, 12-13 front and back clip, 14 flags, 15 circle
            // zoom, 16 render mode, 17 own UCS, 18-20 snap, grid and isometric flags, 21 iso pair,
            // 22 snap angle, 23-28 snap base, snap spacing and grid spacing, 29 hide plot, 30
            // frozen layer list.
            viewDirection = EED.getVector3D(mviewEntries, 4);
            // When normalize returns false, the direction is replaced by the Z axis.
            if (!viewDirection.normalize()) viewDirection = new Vector3D(IVector3D.Z_AXIS);
            viewTwistAngle = Angle.degrees(EED.getFloat(mviewEntries, 7));
            viewHeight = EED.getFloat(mviewEntries, 8);
            viewCenter = EED.getPoint2D(mviewEntries, 9);
            focalLength = EED.getFloat(mviewEntries, 11);
            // Same non-positive focal length rule as group 42.
            if (focalLength <= 0.0) focalLength = 50d;
            frontClipZ = EED.getFloat(mviewEntries, 12);
            backClipZ = EED.getFloat(mviewEntries, 13);
            // Entry 14 sets the whole mask first; the setTo calls below then override single flags
            // from their own entries, so those entries win over the matching bits of entry 14.
            statusFlags = StatusFlags.fromInternal(EED.getUInt16(mviewEntries, 14));
            circleZoomPercentage = EED.getInt16(mviewEntries, 15);
            renderMode = RenderMode.fromInternal(EED.getUInt16(mviewEntries, 16));
            ownUCS = EED.getBoolean(mviewEntries, 17);
            statusFlags = statusFlags.setTo(StatusFlags.SnapMode, EED.getBoolean(mviewEntries, 18));
            statusFlags = statusFlags.setTo(StatusFlags.GridMode, EED.getBoolean(mviewEntries, 19));
            statusFlags = statusFlags.setTo(StatusFlags.IsometricSnapStyle, EED.getBoolean(mviewEntries, 20));
            short isoPair = EED.getInt16(mviewEntries, 21);
            // Bit 1 of the iso pair sets KIsoPairTop and bit 2 KIsoPairRight: 3 sets both, 2 only
            // the right one, 0 neither.
            statusFlags = statusFlags.setTo(StatusFlags.KIsoPairTop, (isoPair & 0x00000001) != 0);
            statusFlags = statusFlags.setTo(StatusFlags.KIsoPairRight, (isoPair & 0x00000002) != 0);
            snapAngle = Angle.degrees(EED.getFloat(mviewEntries, 22));
            snapBase = EED.getPoint2D(mviewEntries, 23);
            snapSpacing = EED.getVector2D(mviewEntries, 25);
            gridSpacing = EED.getVector2D(mviewEntries, 27);
            // Hide plot = plot disabled
            statusFlags = statusFlags.setTo(StatusFlags.HidePlotMode, EED.getBoolean(mviewEntries, 29));

            // Signal partial read
            partlyRead = true;

            // Read list of frozen layer names
            ExtendedDataEntry[] layerNameEntries = mviewEntries[30].getSubEntries();
            // Frozen layers are given by name (group 1003) and resolved with requireLayer; an
            // empty name list leaves the existing frozen layer list untouched.
            if (layerNameEntries != null && layerNameEntries.length > 0) {
                frozenLayers = new ArrayList<>(layerNameEntries.length);
                for (ExtendedDataEntry layerNameEntry: layerNameEntries) {
                    String layerName = layerNameEntry.stringValue(1003);
                    AcLayer layer = getDrawing().requireLayer(layerName);
                    frozenLayers.add(layer);
                }
            }

            // everything done.
            return true;
        } catch (AcException ex) {
            // Any failure while reading the EED becomes a drawing warning instead of an exception;
            // the result then depends on partlyRead.
            getDrawing().showWarning(ex.getMessage());
        }
        return partlyRead;
    }

    /**
     * Updates the EED from the R13 data.
     */
    private void updateEED() {
        // Set the EED data from R13 data
        AcExtendedEntityData eed = requireEED();
        // Writes the fields into the ACAD root entry in the same order and count that initFromEED
        // reads, so each value comes back at the index it was written to.
        RootExtendedDataEntry apRoot = eed.getRootEntry(APPID_ACAD);
        if (apRoot == null) {
            apRoot = new RootExtendedDataEntry(APPID_ACAD);
            eed.addRootEntry(apRoot);
        } else {
            // An existing ACAD root is emptied, which drops any other sub-entries it held, so only
            // the MVIEW marker and the data list remain.
            apRoot.clear();
        }

        apRoot.addSubEntry(EED.createStringEntry(ACAD_EED_MVIEW));
        ExtendedDataEntryList list = new ExtendedEntityDataEntryList();
        apRoot.addSubEntry(list);

        EED.addInt16(list, MVIEW_EED_VERSION);
        EED.addCoordinate3D(list, viewTarget);
        EED.addCoordinate3D(list, viewDirection);
        EED.addFloat(list, viewTwistAngle.degrees());
        EED.addFloat(list, viewHeight);
        EED.addCoordinate2D(list, viewCenter);
        EED.addFloat(list, focalLength);
        EED.addFloat(list, frontClipZ);
        EED.addFloat(list, backClipZ);
        // The full flag mask goes into entry 14, and the snap, grid, isometric, iso pair and hide
        // plot flags are written again separately, matching the overrides in initFromEED.
        EED.addInt16(list, statusFlags.getBitMask().low32());
        EED.addInt16(list, circleZoomPercentage);
        EED.addInt16(list, renderMode.ordinal());
        EED.addBoolean(list, ownUCS);
        EED.addBoolean(list, statusFlags.isSet(StatusFlags.SnapMode));
        EED.addBoolean(list, statusFlags.isSet(StatusFlags.GridMode));
        EED.addBoolean(list, statusFlags.isSet(StatusFlags.IsometricSnapStyle));
        // Encodes the iso pair flags into bits 1 and 2, the reverse of the decoding in
        // initFromEED.
        int isoPair = 0;
        if (statusFlags.isSet(StatusFlags.KIsoPairTop)) isoPair |= 0x00000001;
        if (statusFlags.isSet(StatusFlags.KIsoPairRight)) isoPair |= 0x00000002;
        EED.addInt16(list, isoPair);
        EED.addFloat(list, snapAngle.degrees());
        EED.addCoordinate2D(list, snapBase);
        EED.addCoordinate2D(list, snapSpacing);
        EED.addCoordinate2D(list, gridSpacing);
        EED.addBoolean(list, statusFlags.isSet(StatusFlags.HidePlotMode));

        // The frozen layer list is always added, even when empty, so the data list keeps its 31
        // entries.
        ExtendedEntityDataEntryList frozenList = new ExtendedEntityDataEntryList();
        list.addSubEntry(frozenList);
        if (frozenLayers != null) {
            for (AcLayer layer: frozenLayers) {
                EED.addLayer(frozenList, layer);
            }
        }
    }

    @Override
    public void translate(double dx, double dy, double dz) throws AcException {
        // A local translation from getLocalTranslation, when present, replaces the given deltas
        // before they are applied.
        Vector3D vtrans =  getLocalTranslation(dx, dy, dz);
        if (vtrans != null) {
            dx = vtrans.x;
            dy = vtrans.y;
            dz = vtrans.z;
        }

        // Only the view moves: x and y shift the view center, z adds to the elevation, and the
        // center point on the sheet stays put. For example (5, -2, 1) moves a view center of (10,
        // 10) to (15, 8) and raises the elevation by 1.
        viewCenter.add(dx, dy);
        setElevation(getElevation() + dz);
    }

    /**
     * Builds the transformation from model or paper coordinates into the viewport's normalized
     * clip volume: first the view transformation, then a shift by the eye distance along Z, then a
     * scaling of the aperture and depth range onto normalized units. Only the view description's
     * getters are used, so any ViewDescription works.
     */
    public static Transformation3D getViewTransformation(@NotNull ViewDescription viewDescription) {
        boolean viewportInPaperSpace = viewDescription.isTargetPaper();

        IPoint3D vpCenter = viewDescription.getViewportCenter();
        // Aperture of the viewport on the sheet, centered on the viewport center: a 200 by 100
        // viewport at (50, 50) spans x -50..150 and y 0..100.
        Rectangle2D vpAperture = new Rectangle2D.Double(
            vpCenter.getX() - viewDescription.getViewportWidth() / 2d,
            vpCenter.getY() - viewDescription.getViewportHeight() / 2d,
            viewDescription.getViewportWidth(), viewDescription.getViewportHeight()
        );

        EnumBitMask<StatusFlags> viewPortStatus = viewDescription.getStatusFlags();

        Transformation3D modelToViewportTrafo;
        // For model views the chain, applied right to left, moves the target to the origin,
        // rotates the view direction onto Z, applies the twist about Z, then moves the view center
        // to the origin.
        if (!viewportInPaperSpace) {
            // Rotation matrix such that Z-axis is mapped to lookDirection
            Transformation3D r0 = TrafoUtil.getViewDirectionTransformation(viewDescription.getViewDirection());
            // Rotation matrix 3D from view twist angle
            Transformation3D twistMatrix = TrafoUtil.createZRotation3D(viewDescription.getViewTwistAngle());
            Transformation3D transformation = twistMatrix.mult(r0);

            Transformation3D m4 = TrafoUtil.createInverseTranslation3D(new Vector3D(viewDescription.getViewCenter()));
            modelToViewportTrafo = m4
                .mult(transformation)
                .mult(TrafoUtil.createInverseTranslation3D(viewDescription.getViewTarget()))
            ;
        } else {
            // The paper view uses only a uniform scale, the larger of the width and height ratios:
            // a 200 by 100 viewport showing a view height of 50 has a view width of 100, so both
            // ratios are 2, and coordinates are doubled after the view center is moved to the
            // origin.
            double scaleFactor = Math.max(
                viewDescription.getViewportWidth() / viewDescription.getViewWidth(),
                viewDescription.getViewportHeight() / viewDescription.getViewHeight()
            );
            modelToViewportTrafo =
                TrafoUtil.createScaling3D(scaleFactor)
                    .mult(TrafoUtil.createInverseTranslation3D(new Vector3D(viewDescription.getViewCenter())))
            ;
        }


        // The eye distance is the length of the view direction as stored, not of a normalized
        // copy.
        double eyeDistance = viewDescription.getViewDirection().length();

        // Front clipping plane
        double zNear = 0.0;
        // The near plane stays at 0 unless both FrontClipping and FrontClipNotAtEye are set; then
        // it lies at eye distance plus front clip distance.
        if (viewPortStatus.isSetAll(StatusFlags.FrontClipping, StatusFlags.FrontClipNotAtEye)) {
            zNear = eyeDistance + viewDescription.getFrontClipDistance();
        }

        // Back clipping plane
        double zFar = eyeDistance + viewDescription.getBackClipDistance();
        // Keeps a positive depth range: with eye distance 1 and back clip -1, zFar would be 0,
        // equal to zNear 0, so it becomes 1.
        if (zFar <= zNear) zFar = zNear + 1.0;

        // Scaling matrix for clipping volume
        double a = vpAperture.getHeight() / vpAperture.getWidth();
        // a is the aperture's height-to-width ratio, 0.5 for a 200 by 100 viewport.
        double scaleX = 0.5 * vpAperture.getWidth();
        double scaleY = scaleX * a;
        Point3D trafoC = new Point3D(0.0, 0.0, eyeDistance);

        if (viewPortStatus.isSet(StatusFlags.Perspective)) {
            // Perspective transformation
            final double angleScale = 18d;

            // field of view derived from the focal length
            double angle = Math.atan(angleScale / viewDescription.getFocalLength());
            // angle is atan(18 / focal length) and fov is pi minus twice that, so tan(fov / 2)
            // equals focal length / 18; for the default 50 it is about 2.78.
            double fov = Math.PI - 2d * angle;
            double fovDeviceToNormalizedScaling = Math.tan(fov / 2d);

            Matrix4X4 m3 = new Matrix4X4(
                    scaleX,  0.0,           0.0,        0.0,
                    0.0,     scaleY,        0.0,        0.0,
                    0.0,     0.0, (zNear + zFar)/(1 - zFar), 2 * zNear * zFar/(1 - zFar),
                    0.0,     0.0,           -1.0,        0.0
            );
            m3.multLeftBy(TrafoUtil.createTranslation3D(vpAperture.getX() + 0.5 * vpAperture.getWidth(), vpAperture.getY() + 0.5 * vpAperture.getHeight(), 0.0));

            // The returned chain applies the view transformation, moves the eye point to the
            // origin, and scales x by the fov factor / zFar, y by that factor / (zFar * a) and z
            // by 1 / zFar.
            return TrafoUtil.createScaling3D(fovDeviceToNormalizedScaling / zFar, fovDeviceToNormalizedScaling /(zFar * a), 1.0/ zFar)
                    .mult(TrafoUtil.createInverseTranslation3D(trafoC))
                    .mult(modelToViewportTrafo)
                    ;
        } else {
            // Normalized Cartesian coordinates
            Matrix4X3 m3 = new Matrix4X3(
                    scaleX,  0.0,           0.0,        0.0,
                    0.0,     scaleY,        0.0,        0.0,
                    0.0,     0.0,      1.0,        0.0
            );
            m3.multLeftBy(TrafoUtil.createTranslation3D(vpAperture.getX() + 0.5 * vpAperture.getWidth(), vpAperture.getY() + 0.5 * vpAperture.getHeight(), 0.0));

            // The parallel projection scales x by 2 / width and y by 2 / (width * a), which equals
            // 2 / height; for 200 by 100 these are 0.01 and 0.02, and z is scaled by 1 / zFar.
            return TrafoUtil.createScaling3D(2.0 / vpAperture.getWidth(), 2.0/ (vpAperture.getWidth() * a), 1.0/ zFar)
                    .mult(TrafoUtil.createInverseTranslation3D(trafoC))
                    .mult(modelToViewportTrafo)
                    ;
        }
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    /**
     * For DWG the Name flag is added to the basic privacy flags; DXF uses the basic set unchanged.
     */
    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Name);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf();
    }

    /**
     * Registers with the drawing after the superclass activation, then lets the shading settings
     * register their extension objects; onDeactivation undoes these steps in reverse order.
     */
    @Override
    protected void onActivation() {
        super.onActivation();

        getDrawing().registerViewport(this);

        if (shadingSettings != null) shadingSettings.registerExtensionObjects();
    }

    @Override
    protected void onDeactivation() {
        if (shadingSettings != null) shadingSettings.unregisterExtensionObjects();

        getDrawing().unregisterViewport(this);

        super.onDeactivation();
    }

    /**
     * The AutoCAD shade plot modes.
     */
    public enum ShadePlotMode {
        /**
         * As displayed (default).
         */
        AsDisplayed,
        /**
         * Wireframe.
         */
        Wireframe,
        /**
         * Hidden.
         */
        Hidden,
        /**
         * Rendered.
         */
        Rendered;

        /**
         * The indexable items.
         */
        public static final Indexable<ShadePlotMode> VALUES = Indexable.viewArray(values()).frozen();

        /**
         * Gets the enum from internal representation (usually DXF).
         *
         * @param internalValue the internal value
         * @return the enum
         */
        @NotNull
        public static ShadePlotMode fromInternal(final int internalValue) {
            // Looks the value up as an ordinal of VALUES, so 1 gives Wireframe and 3 Rendered;
            // AsDisplayed is passed as the default. write sends ordinal(), so the order of the
            // constants decides the numbers in the file.
            return Enums.getEnumFromOrdinal(VALUES, internalValue, AsDisplayed);
        }
    }
}
