/*
 * Models one viewport table record of a drawing, the "VPORT" table entry, and moves it between DXF
 * group codes and typed fields. Reading starts with startReading, which may create a
 * ShadingSettings helper. The typed setGroup overloads then fill the fields one group code at a
 * time. Codes they do not handle go first to that helper and then to the superclass. write emits
 * the same fields in a fixed order, gated by drawing version. deepCopyFrom, collectReferences and
 * the activation hooks keep the two referenced UCS records and the shading helper consistent when
 * the entry is cloned or moved in and out of a drawing.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector2D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Vector2D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Representation of AutoCAD viewport table entries.
 */
public class AcVPort extends AcFlaggedTable<AcVPort> implements ViewDescription {

    /**
     * Name used for the DXF record.
     */
    public static final String DXF_RECORD_NAME = "VPORT";

    /**
     * Name of the corresponding class in AutoCAD.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbViewportTableRecord";

    public static final String ACTIVE_VPORT_NAME = "*Active";

    /**
     * Lower-left corner of the viewport.
     */
    private Point2D lowerLeftCorner;

    /**
     * Upper-right corner of the viewport.
     */
    private Point2D upperRightCorner;

    /**
     * View center (in VPORT DCS coordinates).
     */
    private Point2D viewCenter;

    /**
     * Snap base (in VPORT DCS coordinates).
     */
    private Point2D snapBase;

    /**
     * Snap spacing.
     */
    private Vector2D snapSpacing;

    /**
     * Grid spacing.
     */
    private Vector2D gridSpacing;

    /**
     * Direction from target point to view point.
     */
    private Vector3D viewDirection;

    /**
     * View target point (in the world coordinate system (WCS)).
     */
    private Point3D viewTarget;

    /**
     * Length of the vertical height for the view of the modelspace.
     */
    private double viewHeight;

    /**
     * Aspect ratio.
     */
    private double aspectRatio;

    /**
     * Focal length.
     */
    private double focalLength;

    /**
     * Front clip distance.
     */
    private double frontClipDistance;

    /**
     * Back clip distance.
     */
    private double backClipDistance;

    /**
     * Snap rotation angle.
     */
    @NotNull
    private Angle snapAngle;

    /**
     * View twist angle.
     */
    @NotNull
    private Angle viewTwistAngle;

    /**
     * View mode. This is a binary-encoded value.
     *
     * @see EnumBitMask
     */
    @NotNull
    private EnumBitMask<StatusFlags> viewMode;

    /**
     * Circle zoompercent.
     */
    private short circleZoomPercent;

    /**
     * Fast zoom? <p/><code>false</code> &rarr; smooth<br/><code>true</code>  &rarr; fast
     */
    private boolean fastZoom;

    /**
     * UCS icon flags binary flags group.
     */
    @NotNull
    private EnumBitMask<UcsIconFlags> ucsIconFlags;

    /**
     * Use snapping flag.
     */
    private boolean useSnap;

    /**
     * Show Grid flag.
     */
    private boolean showGrid;

    /**
     * Snap style.
     *
     * @see SnapStyle
     */
    @NotNull
    private SnapStyle snapStyle;

    /**
     * Snap isopair.
     *
     * @see IsometricPlane
     */
    @NotNull
    private IsometricPlane snapIsopair;

    /**
     * UCS per viewport flag.
     */
    private boolean ucsVp;
    /**
     * Stays null until a group 110, 120 or 130 arrives or a setter supplies a value, and group 110
     * is written only while it is non-null.
     */
    @Nullable
    private Point3D ucsOrigin;
    /**
     * Created on the first of groups 111, 121 or 131 and left null otherwise, in which case write
     * omits group 111.
     */
    @Nullable
    private Vector3D ucsXAxis;
    /**
     * Created on the first of groups 112, 122 or 132 and left null otherwise, in which case write
     * omits group 112.
     */
    @Nullable
    private Vector3D ucsYAxis;

    /**
     * Read from group 79 through fromInternal, but written back as the enum ordinal, so the order
     * of the enum constants decides the value in the file.
     */
    @NotNull
    private AcUCS.OrthographicType ucsOrthoType;

    /**
     * Render mode flag.
     */
    @NotNull
    private RenderMode renderMode;

    /**
     * UCS elevation.
     */
    private double elevation;

    /**
     * UCS record referenced by handle group 345; it may be set only after reading finishes,
     * through a handle resolver, and it is reported in collectReferences.
     */
    @Nullable
    private AcUCS ucs;
    /**
     * UCS record referenced by handle group 346, resolved and collected the same way as the ucs
     * field.
     */
    @Nullable
    private AcUCS ucsBase;

    /**
     * Stays null unless the drawing version is the same as or newer than ShadingReferences.SINCE;
     * it is created in startReading or lazily in getShadingSettings and gets the group codes this
     * class does not handle itself.
     */
    private ShadingSettings shadingSettings;

    /**
     * Creates an entry with an empty name, which is what create uses for new instances.
     */
    protected AcVPort(@NotNull final Drawing drawing) {
        this("", drawing);
    }

    /**
     * Defaults are a unit viewport from (0,0) to (1,1), a view looking along +Z, focal length 50,
     * circle zoom 1000, fast zoom and grid on, and visible-origin UCS icon. View height, aspect
     * ratio, clip distances and elevation keep their zero defaults, and shadingSettings stays
     * null.
     */
    protected AcVPort(@NotNull final String name, @NotNull final Drawing drawing) {
        super(name, drawing);
        this.lowerLeftCorner      = new Point2D();
        this.upperRightCorner     = new Point2D(1.0, 1.0);
        this.viewCenter           = new Point2D();
        this.snapBase             = new Point2D();
        this.snapSpacing          = new Vector2D();
        this.gridSpacing          = new Vector2D();
        this.viewDirection        = new Vector3D(0.0, 0.0, 1.0);
        this.viewTarget           = new Point3D();
        this.focalLength          = 50.0;
        this.snapAngle            = Angle.ZERO_DEGREES;
        this.viewTwistAngle       = Angle.ZERO_DEGREES;
        this.viewMode             = StatusFlags.NONE;
        this.renderMode           = RenderMode.Optimized2D;
        this.ucsOrthoType         = AcUCS.OrthographicType.None;
        this.snapStyle            = SnapStyle.Standard;
        this.snapIsopair          = IsometricPlane.Left;
        this.ucsIconFlags         = UcsIconFlags.VISIBLE_ORIGIN;
        this.circleZoomPercent    = 1000;
        this.fastZoom             = true;
        this.showGrid             = true;
    }

    /**
     * The point and vector fields are passed through copy(...), while angles, bit masks, enums and
     * scalars are assigned directly, so those objects are shared with the source. The UCS
     * references are cloned through the context instead of being pointed at the source drawing's
     * records.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
        super.deepCopyFrom(source, context);

        final AcVPort sourceObj = (AcVPort) source;

        this.lowerLeftCorner      = copy(sourceObj.lowerLeftCorner);
        this.upperRightCorner     = copy(sourceObj.upperRightCorner);
        this.viewCenter           = copy(sourceObj.viewCenter);
        this.snapBase             = copy(sourceObj.snapBase);
        this.snapSpacing          = copy(sourceObj.snapSpacing);
        this.gridSpacing          = copy(sourceObj.gridSpacing);
        this.viewDirection        = copy(sourceObj.viewDirection);
        this.viewTarget           = copy(sourceObj.viewTarget);
        this.viewHeight           = sourceObj.viewHeight;
        this.aspectRatio          = sourceObj.aspectRatio;
        this.focalLength          = sourceObj.focalLength;
        this.frontClipDistance    = sourceObj.frontClipDistance;
        this.backClipDistance     = sourceObj.backClipDistance;
        this.snapAngle            = sourceObj.snapAngle;
        this.viewTwistAngle       = sourceObj.viewTwistAngle;
        this.viewMode             = sourceObj.viewMode;
        this.circleZoomPercent    = sourceObj.circleZoomPercent;
        this.fastZoom             = sourceObj.fastZoom;
        this.ucsIconFlags         = sourceObj.ucsIconFlags;
        this.useSnap              = sourceObj.useSnap;
        this.showGrid             = sourceObj.showGrid;
        this.snapStyle            = sourceObj.snapStyle;
        this.snapIsopair          = sourceObj.snapIsopair;
        this.renderMode           = sourceObj.renderMode;
        this.ucsVp                = sourceObj.ucsVp;
        this.ucsOrigin            = copy(sourceObj.ucsOrigin);
        this.ucsXAxis             = copy(sourceObj.ucsXAxis);
        this.ucsYAxis             = copy(sourceObj.ucsYAxis);
        this.ucsOrthoType         = sourceObj.ucsOrthoType;
        this.elevation            = sourceObj.elevation;
        // Both the return value and the callback write the same field, so the reference is set
        // either now or whenever the context hands the clone to the callback.
        this.ucs                  = getDeepCloneOf(sourceObj.ucs, context, CloneContext.CloneCreation.SharedCreate, newUCS -> this.ucs = newUCS);
        this.ucsBase              = getDeepCloneOf(sourceObj.ucsBase, context, CloneContext.CloneCreation.SharedCreate, newUCSBase -> this.ucsBase = newUCSBase);
        // When the source has no shading settings, this entry keeps whatever it already had
        // instead of being reset to null.
        if (sourceObj.shadingSettings != null) {
            this.shadingSettings = new ShadingSettings(sourceObj.shadingSettings, context);
        }
    }

    /**
     * Reports the two UCS records so that handle-based processing sees this entry's references to
     * them.
     */
    @Override
    protected void collectReferences(@NotNull final HandleCollector collector) {
        super.collectReferences(collector);
        collector.add(this.ucs);
        collector.add(this.ucsBase);
    }

    /**
     * Always returns null, so no matching entry is ever reported for another drawing.
     */
    @Override
    @Nullable
    public AcVPort getSameObject(@NotNull final Drawing drawing) {
        return null;
    }

    @Override
    @NotNull
    protected AcVPort create(@NotNull final Drawing drawing) {
        return new AcVPort(drawing);
    }

    /**
     * Must run before any group is read, because each setGroup fallback sends unhandled codes to
     * shadingSettings only when it exists. It returns true whatever the version.
     */
    @Override
    public boolean startReading(@NotNull final DxfReadState state) {
        if (state.isVersionSameOrNewer(ShadingReferences.SINCE)) {
            this.shadingSettings = new ShadingSettings(state.getDrawing());
        }
        return true;
    }

    /**
     * Coordinate groups come in x/y pairs (10/20 to 15/25) or x/y/z triples (16/26/36, 17/27/37,
     * 110/120/130 and so on). CoordHelper.coordinateForGroup picks the component, so group 21 with
     * value 3.0 sets only the y of the upper-right corner. The other components keep what they
     * held before.
     */
    @Override
    public boolean setGroup(final short groupCode, final double value, @NotNull final DxfReadState state) {
        switch (groupCode) {
            case 10:
            case 20:
                this.lowerLeftCorner.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 11:
            case 21:
                this.upperRightCorner.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 12:
            case 22:
                this.viewCenter.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 13:
            case 23:
                this.snapBase.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 14:
            case 24:
                this.snapSpacing.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 15:
            case 25:
                this.gridSpacing.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 16:
            case 26:
            case 36:
                this.viewDirection.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 17:
            case 27:
            case 37:
                this.viewTarget.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 40:
                this.viewHeight = value;
                return true;
            case 41:
                this.aspectRatio = value;
                return true;
            case 42:
                this.focalLength = value;
                return true;
            case 43:
                this.frontClipDistance = value;
                return true;
            case 44:
                this.backClipDistance = value;
                return true;
            // The file stores degrees, so the value is converted with Angle.degrees; group 51 does
            // the same for the twist.
            case 50:
                this.snapAngle = Angle.degrees(value);
                return true;
            case 51:
                this.viewTwistAngle = Angle.degrees(value);
                return true;
            // The UCS point and axes are allocated on their first component, so a record without
            // these groups leaves them null and write skips them.
            case 110:
            case 120:
            case 130:
                if (this.ucsOrigin == null) { this.ucsOrigin = new Point3D(); }
                this.ucsOrigin.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 111:
            case 121:
            case 131:
                if (this.ucsXAxis == null) { this.ucsXAxis = new Vector3D(); }
                this.ucsXAxis.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 112:
            case 122:
            case 132:
                if (this.ucsYAxis == null) { this.ucsYAxis = new Vector3D(); }
                this.ucsYAxis.set(CoordHelper.coordinateForGroup(groupCode), value);
                return true;
            case 146:
                this.elevation = value;
                return true;
        }
        // Unhandled codes go to the shading helper first and reach the superclass only if the
        // helper returns false. Without a helper they go straight to the superclass.
        return this.shadingSettings == null ? super.setGroup(groupCode, value, state) : this.shadingSettings.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
    }

    /**
     * Handles groups 345 and 346 and returns true for both, even when the handle parses to zero. A
     * zero handle means no reference, and the field stays untouched.
     */
    @Override
    public boolean setGroup(final short groupCode, @NotNull final String dxfString, @NotNull final DxfReadState state) {
        switch (groupCode) {
            case 345: {
                final Long hId = AcHandle.parseHandle(dxfString);
                if (hId.longValue() != 0L) {
                    // If the referenced object has not been read yet, a resolver is registered so
                    // the field is filled once that handle becomes known. This allows forward
                    // references within the file.
                    final AcHandle objectHandle = state.getHandle(hId);
                    if (objectHandle != null) {
                        this.ucs = objectHandle.getObjectAs(AcUCS.class);
                    } else {
                        state.addHandleResolver(hId, resolvedHandle -> AcVPort.this.ucs = resolvedHandle.getObjectAs(AcUCS.class));
                    }
                }
                return true;
            }
            case 346: {
                final Long hId = AcHandle.parseHandle(dxfString);
                if (hId.longValue() != 0L) {
                    final AcHandle objectHandle = state.getHandle(hId);
                    if (objectHandle != null) {
                        this.ucsBase = objectHandle.getObjectAs(AcUCS.class);
                    } else {
                        state.addHandleResolver(hId, resolvedHandle -> AcVPort.this.ucsBase = resolvedHandle.getObjectAs(AcUCS.class));
                    }
                }
                return true;
            }
        }
        return this.shadingSettings == null ? super.setGroup(groupCode, dxfString, state) : this.shadingSettings.setGroup(groupCode, dxfString, state) || super.setGroup(groupCode, dxfString, state);
    }

    /**
     * Boolean groups 65 and 73 to 76 treat any non-zero value as true. Enum and mask groups are
     * decoded through each type's fromInternal.
     */
    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState state) {
        switch (groupCode) {
            case 65:
                this.ucsVp = value != 0;
                return true;
            case 71:
                this.viewMode = StatusFlags.fromInternal(value);
                return true;
            case 72:
                this.circleZoomPercent = value;
                return true;
            case 73:
                this.fastZoom = value != 0;
                return true;
            case 74:
                this.ucsIconFlags = UcsIconFlags.fromInternal(value);
                return true;
            case 75:
                this.useSnap = value != 0;
                return true;
            case 76:
                this.showGrid = value != 0;
                return true;
            case 77:
                this.snapStyle = SnapStyle.fromInternal(value);
                return true;
            case 78:
                this.snapIsopair = IsometricPlane.fromInternal(value);
                return true;
            case 79:
                this.ucsOrthoType = AcUCS.OrthographicType.fromInternal(value);
                return true;
            case 281:
                this.renderMode = RenderMode.fromInternal(value);
                return true;
        }
        return this.shadingSettings == null ? super.setGroup(groupCode, value, state) : this.shadingSettings.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
    }

    /**
     * No integer groups belong to this record itself, so it only applies the
     * shading-then-superclass fallback.
     */
    @Override
    public boolean setGroup(final short groupCode, final int value, @NotNull final DxfReadState state) {
        return this.shadingSettings == null ? super.setGroup(groupCode, value, state) : this.shadingSettings.setGroup(groupCode, value, state) || super.setGroup(groupCode, value, state);
    }

    /**
     * Uses the same version gate as write, so the shading helper is prepared exactly when it will
     * be written.
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator) {
        super.prepareWrite(preparator);
        if (this.shadingSettings != null && getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            this.shadingSettings.prepareWrite(preparator);
        }
    }

    /**
     * Group order is preamble, geometry 10 to 17, scalars 40 to 44, angles 50 and 51, then flags
     * 71 to 78, the version-gated block, shading settings, and finally extended entity data.
     * Moving a line changes the order of groups in the output.
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
        writePreamble(dxfWriter);

        dxfWriter.write(   10, this.lowerLeftCorner);
        dxfWriter.write(   11, this.upperRightCorner);
        dxfWriter.write(   12, this.viewCenter);
        dxfWriter.write(   13, this.snapBase);
        dxfWriter.write(   14, this.snapSpacing);
        dxfWriter.write(   15, this.gridSpacing);
        dxfWriter.write(   16, this.viewDirection);
        dxfWriter.write(   17, this.viewTarget);
        dxfWriter.writeFloat(  40, this.viewHeight);
        dxfWriter.writeFloat(  41, this.aspectRatio);
        dxfWriter.writeFloat(  42, this.focalLength);
        dxfWriter.writeFloat(  43, this.frontClipDistance);
        dxfWriter.writeFloat(  44, this.backClipDistance);
        dxfWriter.write(   50, this.snapAngle);
        dxfWriter.write(   51, this.viewTwistAngle);
        // Only the bits in StatusFlags.VIEW_MODE_MASK are written, so any other bits held in
        // viewMode are dropped on output, though they remain in memory.
        dxfWriter.write(   71, this.viewMode.and(StatusFlags.VIEW_MODE_MASK));
        dxfWriter.writeInt16(  72, this.circleZoomPercent);
        dxfWriter.write(   73, this.fastZoom);
        dxfWriter.write(   74, this.ucsIconFlags);
        dxfWriter.write(   75, this.useSnap);
        dxfWriter.write(   76, this.showGrid);
        // Snap style and isopair are written as enum ordinals but read through fromInternal, so
        // reordering those enum constants changes what is written.
        dxfWriter.writeInt16(  77, this.snapStyle.ordinal());
        dxfWriter.writeInt16(  78, this.snapIsopair.ordinal());

        // Render mode, the per-viewport UCS data, the UCS handles, the ortho type and elevation
        // are written only for AutoCAD 2000 or newer drawings. For older versions these values are
        // silently left out.
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            dxfWriter.writeInt16(281, this.renderMode.ordinal());
            dxfWriter.write(65,  this.ucsVp, false);
            if (this.ucsOrigin != null) {
                dxfWriter.write( 110, this.ucsOrigin);
            }
            if (this.ucsXAxis != null) {
                dxfWriter.write(111, this.ucsXAxis);
            }
            if (this.ucsYAxis != null) {
                dxfWriter.write(112, this.ucsYAxis);
            }
            dxfWriter.writeHandle(345, this.ucs, false);
            dxfWriter.writeHandle(346, this.ucsBase, false);
            dxfWriter.writeInt16( 79, this.ucsOrthoType.ordinal());
            dxfWriter.writeFloat(146, this.elevation);
        }

        // The check uses this entry's version, so shading settings created for a newer drawing are
        // not written when the entry is saved as an older version.
        if (this.shadingSettings != null && getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            this.shadingSettings.write(dxfWriter);
        }

        writeEEDAndUnknownEmbeddedObjects(dxfWriter);
    }

    public IPoint2D getLowerLeftCorner() {
        return this.lowerLeftCorner;
    }

    /**
     * Stores a fresh Point2D built from the argument, so later changes to the caller's object do
     * not affect this entry. The getters, in contrast, hand out the stored object itself.
     */
    public void setLowerLeftCorner(@NotNull final IPoint2D value) {
        this.lowerLeftCorner = new Point2D(value);
    }

    public IPoint2D getUpperRightCorner() {
        return this.upperRightCorner;
    }

    public void setUpperRightCorner(@NotNull final IPoint2D value) {
        this.upperRightCorner = new Point2D(value);
    }

    /**
     * Returns the midpoint of the two corners at z 0; with the default corners (0,0) and (1,1) it
     * gives (0.5, 0.5, 0).
     */
    @Override
    @NotNull
    public IPoint3D getViewportCenter() {
        final double x = 0.5 * (this.lowerLeftCorner.x + this.upperRightCorner.x);
        final double y = 0.5 * (this.lowerLeftCorner.y + this.upperRightCorner.y);
        return new Point3D(x, y, 0.0);
    }

    /**
     * Math.abs keeps the width positive even if the corners are swapped; corners x 0.2 and 0.8
     * give 0.6 either way.
     */
    @Override
    public double getViewportWidth() {
        return Math.abs(this.upperRightCorner.x - this.lowerLeftCorner.x);
    }

    /**
     * Works like getViewportWidth on the y components.
     */
    @Override
    public double getViewportHeight() {
        return Math.abs(this.upperRightCorner.y - this.lowerLeftCorner.y);
    }

    @Override
    @NotNull
    public IPoint2D getViewCenter() {
        return this.viewCenter;
    }

    public void setViewCenter(@NotNull final IPoint2D value) {
        this.viewCenter = new Point2D(value);
    }

    public IPoint2D getSnapBase() {
        return this.snapBase;
    }

    public void setSnapBase(@NotNull final IPoint2D value) {
        this.snapBase = new Point2D(value);
    }

    public IVector2D getSnapSpacing() {
        return this.snapSpacing;
    }

    public void setSnapSpacing(@NotNull final IVector2D value) {
        this.snapSpacing = new Vector2D(value);
    }

    public IVector2D getGridSpacing() {
        return this.gridSpacing;
    }

    public void setGridSpacing(@NotNull final IVector2D value) {
        this.gridSpacing = new Vector2D(value);
    }

    @Override
    @NotNull
    public IVector3D getViewDirection() {
        return this.viewDirection;
    }

    public void setViewDirection(@NotNull final IVector3D value) {
        this.viewDirection = new Vector3D(value);
    }

    @Override
    @NotNull
    public IPoint3D getViewTarget() {
        return this.viewTarget;
    }

    public void setViewTarget(@NotNull final IPoint3D value) {
        this.viewTarget = new Point3D(value);
    }

    /**
     * Derived rather than stored: a view height of 10 and an aspect ratio of 1.5 give a width of
     * 15, and the zero defaults give 0.
     */
    @Override
    public double getViewWidth() {
        return getViewHeight() * getAspectRatio();
    }

    @Override
    public double getViewHeight() {
        return this.viewHeight;
    }

    public void setViewHeight(final double viewHeight) {
        this.viewHeight = viewHeight;
    }

    public double getAspectRatio() {
        return this.aspectRatio;
    }

    public void setAspectRatio(final double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public double getFocalLength() {
        return this.focalLength;
    }

    public void setFocalLength(final double focalLength) {
        this.focalLength = focalLength;
    }

    @Override
    public double getFrontClipDistance() {
        return this.frontClipDistance;
    }

    public void setFrontClipDistance(final double frontClipDistance) {
        this.frontClipDistance = frontClipDistance;
    }

    @Override
    public double getBackClipDistance() {
        return this.backClipDistance;
    }

    public void setBackClipDistance(final double backClipDistance) {
        this.backClipDistance = backClipDistance;
    }

    @NotNull
    public Angle getSnapAngle() {
        return this.snapAngle;
    }

    public void setSnapAngle(@NotNull final Angle snapAngle) {
        this.snapAngle = snapAngle;
    }

    @Override
    @NotNull
    public Angle getViewTwistAngle() {
        return this.viewTwistAngle;
    }

    /**
     * Assigns only when the new angle is not equal to the current one; an equal angle leaves the
     * stored object in place.
     */
    public void setViewTwistAngle(@NotNull final Angle viewTwistAngle) {
        if (!this.viewTwistAngle.equals(viewTwistAngle)) {
            final Angle previousAngle = this.viewTwistAngle;
            this.viewTwistAngle = viewTwistAngle;
        }
    }

    /**
     * Viewport table entries carry no plot rotation here, so this is always zero.
     */
    @Override
    @NotNull
    public Angle getPlotRotationAngle() {
        return Angle.ZERO_DEGREES;
    }

    @NotNull
    public EnumBitMask<StatusFlags> getViewMode() {
        return this.viewMode;
    }

    public void setViewMode(@NotNull final EnumBitMask<StatusFlags> viewMode) {
        this.viewMode = viewMode;
    }

    public short getCircleZoomPercent() {
        return this.circleZoomPercent;
    }

    public void setCircleZoomPercent(final short circleZoomPercent) {
        this.circleZoomPercent = circleZoomPercent;
    }

    public boolean isFastZoom() {
        return this.fastZoom;
    }

    public void setFastZoom(final boolean fastZoom) {
        this.fastZoom = fastZoom;
    }

    @NotNull
    public EnumBitMask<UcsIconFlags> getUcsIconFlags() {
        return this.ucsIconFlags;
    }

    public void setUcsIconFlags(@NotNull final EnumBitMask<UcsIconFlags> ucsIconFlags) {
        this.ucsIconFlags = ucsIconFlags;
    }

    public boolean isUseSnap() {
        return this.useSnap;
    }

    public void setUseSnap(final boolean useSnap) {
        this.useSnap = useSnap;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }

    public void setShowGrid(final boolean showGrid) {
        this.showGrid = showGrid;
    }

    @NotNull
    public SnapStyle getSnapStyle() {
        return this.snapStyle;
    }

    public void setSnapStyle(@NotNull final SnapStyle snapStyle) {
        this.snapStyle = snapStyle;
    }

    @NotNull
    public IsometricPlane getSnapIsopair() {
        return this.snapIsopair;
    }

    public void setSnapIsopair(@NotNull final IsometricPlane snapIsopair) {
        this.snapIsopair = snapIsopair;
    }

    @Override
    @NotNull
    public RenderMode getRenderMode() {
        return this.renderMode;
    }

    public void setRenderMode(@NotNull final RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public boolean isUcsVp() {
        return this.ucsVp;
    }

    public void setUcsVp(final boolean ucsVp) {
        this.ucsVp = ucsVp;
    }

    /**
     * Unlike the 2D getters, this returns a copy of the stored point, or null if no UCS origin has
     * been read or set.
     */
    public Point3D getUcsOrigin() {
        return this.ucsOrigin != null ? new Point3D(this.ucsOrigin) : null;
    }

    /**
     * Passing null clears the origin, and write then omits group 110; a non-null value is copied
     * into a new Point3D.
     */
    public void setUcsOrigin(final IPoint3D ucsOrigin) {
        this.ucsOrigin = ucsOrigin != null ? new Point3D(ucsOrigin) : null;
    }

    /**
     * Returns a copy or null, so changing the result never changes this entry.
     */
    public Vector3D getUcsXAxis() {
        return this.ucsXAxis != null ? new Vector3D(this.ucsXAxis) : null;
    }

    /**
     * Null clears the axis so that write omits group 111.
     */
    public void setUcsXAxis(final IVector3D ucsXAxis) {
        this.ucsXAxis = ucsXAxis != null ? new Vector3D(ucsXAxis) : null;
    }

    public Vector3D getUcsYAxis() {
        return this.ucsYAxis != null ? new Vector3D(this.ucsYAxis) : null;
    }

    /**
     * Null clears the axis so that write omits group 112.
     */
    public void setUcsYAxis(final IVector3D ucsYAxis) {
        this.ucsYAxis = ucsYAxis != null ? new Vector3D(ucsYAxis) : null;
    }

    @NotNull
    public AcUCS.OrthographicType getUcsOrthoType() {
        return this.ucsOrthoType;
    }

    public void setUcsOrthoType(@NotNull final AcUCS.OrthographicType ucsOrthoType) {
        this.ucsOrthoType = ucsOrthoType;
    }

    public double getElevation() {
        return this.elevation;
    }

    public void setElevation(final double elevation) {
        this.elevation = elevation;
    }

    @Nullable
    public AcUCS getUcs() {
        return this.ucs;
    }

    /**
     * Null removes the reference; write passes it to writeHandle for group 345 as is.
     */
    public void setUcs(@Nullable final AcUCS ucs) {
        this.ucs = ucs;
    }

    @Nullable
    public AcUCS getUcsBase() {
        return this.ucsBase;
    }

    public void setUcsBase(@Nullable final AcUCS ucsBase) {
        this.ucsBase = ucsBase;
    }

    /**
     * Returns the same mask object as getViewMode, unmasked, so it can hold bits that write
     * filters out of group 71.
     */
    @Override
    @NotNull
    public EnumBitMask<StatusFlags> getStatusFlags() {
        return this.viewMode;
    }

    /**
     * Creates the helper on demand when the drawing version supports shading and returns null
     * otherwise. Calling this getter can therefore change what write emits for such drawings.
     */
    @Nullable
    public ShadingSettings getShadingSettings() {
        if (this.shadingSettings == null && getDrawing().getVersion().isSameOrNewer(ShadingReferences.SINCE)) {
            this.shadingSettings = new ShadingSettings(getDrawing());
        }
        return this.shadingSettings;
    }

    @Override
    @Nullable
    public AcHandle getClippingBoundaryHandle() {
        return null;
    }

    /**
     * Always false, so the view is treated as not targeting paper space.
     */
    @Override
    public boolean isTargetPaper() {
        return false;
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void addToCollector(@NotNull final AcTableEntryCollector collector) {
        collector.addTableEntry(this);
    }

    @Override
    public boolean removeFromCollector(@NotNull final AcTableEntryCollector collector) {
        return collector.removeTableEntry(this);
    }

    /**
     * isClashing checks the drawing's VPORT table by name, so any existing entry with the same
     * name yields AllowedClash instead of a status that blocks the name.
     */
    @Override
    @NotNull
    public NamedObject.ClashStatus checkClash() {
        // viewports may share a name, so a clash is allowed
        return isClashing(getName()) ? NamedObject.ClashStatus.AllowedClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull final String name) {
        return getDrawing().getTables().getTableVPORT().containsKey(name);
    }

    @NotNull
    @Override
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull final NameClashResolver clashResolver) {
        return clashResolver.resolve(this, true);
    }

    /**
     * View width has no group code because it is computed as viewHeight times aspectRatio, the
     * same product as getViewWidth. The status bits come from getStatusFlags, so they include bits
     * outside VIEW_MODE_MASK.
     */
    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);
        consumer.accept(ObjectPropertyInfo.get("infVPORTlowerLeft"  , this.lowerLeftCorner, 10));
        consumer.accept(ObjectPropertyInfo.get("infVPORTupperRight" , this.upperRightCorner, 11));
        consumer.accept(ObjectPropertyInfo.get("infVIEWcenterPoint" , this.viewCenter, 12));
        consumer.accept(ObjectPropertyInfo.get("infVIEWdirection"   , this.viewDirection, 16));
        consumer.accept(ObjectPropertyInfo.get("infVIEWtarget"      , this.viewTarget, 17));
        consumer.accept(ObjectPropertyInfo.get("infVIEWPORTwidth"   , Double.valueOf(this.viewHeight * this.aspectRatio)));
        consumer.accept(ObjectPropertyInfo.get("infVIEWPORTheight"  , Double.valueOf(this.viewHeight), new int[]{40}));
        consumer.accept(ObjectPropertyInfo.get("infVPORTaspectRatio", Double.valueOf(this.aspectRatio), new int[]{41}));
        consumer.accept(ObjectPropertyInfo.get("infVIEWfrontClipDist" , Double.valueOf(this.frontClipDistance), new int[]{43}));
        consumer.accept(ObjectPropertyInfo.get("infVIEWbackClipDist", Double.valueOf(this.backClipDistance), new int[]{44}));
        consumer.accept(ObjectPropertyInfo.get("infVIEWtwist"       , this.viewTwistAngle, new int[]{50}));
        final EnumBitMask<StatusFlags> flags = getStatusFlags();
        consumer.accept(ObjectPropertyInfo.get("infVIEWPORTstatusBits", flags, new EnumBitMaskPropertyInfoProvider(StatusFlags.values(), flags), 71));
        // The render mode appears as its localized description rather than its enum value.
        consumer.accept(ObjectPropertyInfo.get("infVIEWPORTrenderMode", this.renderMode.getLocalizedDescription(), new int[]{281}));
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        // VPORT is substantial
        return MissingSeverity.Substantial;
    }

    /**
     * DWG and DXF output report the same basic privacy flags.
     */
    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    @NotNull
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    /**
     * Registers the shading helper's extension objects only after the superclass has activated the
     * entry.
     */
    @Override
    protected void onActivation() {
        super.onActivation();
        if (this.shadingSettings != null) {
            this.shadingSettings.registerExtensionObjects();
        }
    }

    /**
     * Unregisters the shading helper before the superclass deactivates, in the reverse order of
     * onActivation.
     */
    @Override
    protected void onDeactivation() {
        if (this.shadingSettings != null) {
            this.shadingSettings.unregisterExtensionObjects();
        }
        super.onDeactivation();
    }
}
