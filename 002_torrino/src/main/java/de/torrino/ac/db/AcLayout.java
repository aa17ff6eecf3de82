/*
 * Models one layout record of a drawing: its plot settings, limits, extents, insertion base, UCS
 * data, and handle links to a paper space block record, a viewport, a named and a base UCS, and a
 * shade plot object. DXF reading arrives through the setGroup overloads. These route values inside
 * the plot settings subclass to the embedded PlotSettings and resolve handle groups either at once
 * or through deferred resolvers. write emits the same groups in subclass order. A cached
 * paperSpaceViewport is refreshed by scanning the paper space block's entities, and the layout
 * also serves as a ViewDescription whose centre and size come from the plot extent chosen by the
 * plot type.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.geom.BoundingBox2D;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.Bounds2D;
import de.torrino.geom.Bounds3D;
import de.torrino.geom.SimpleBounds2D;
import de.torrino.geom.SimpleBounds3D;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.ImmutablePoint2D;
import de.torrino.trafo.ImmutablePoint3D;
import de.torrino.trafo.Point2D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Vector3D;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.EnumBitMask;
import de.torrino.util.SimpleBitFlag;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A DXF layout.
 */
public class AcLayout extends AcNamedObject<AcLayout> implements ViewDescription {
    public static final String DXF_RECORD_NAME = "LAYOUT";
    public static final String AUTOCAD_CLASS_NAME = "AcDbLayout";
    public static final String DICT_ENTRY_NAME = "ACAD_LAYOUT";
    public static final String MODEL_LAYOUT_NAME = "Model";
    public static final String DEFAULT_PAPER_LAYOUT_NAME = "Layout1";

    public static final String APPID_ANNOTATION_SCALE_SETUP = "AcadAnnoAV";
    public static final String XDICT_KEY_THUMBNAIL = "ADSK_XREC_LAYOUTTHUMBNAIL";

    /**
     * Layouts declare no capability flags.
     */
    static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS =
            CapabilityFlags.NONE;

    /**
     * Property names passed to firePropertyChange by the setters below, so listeners can tell
     * which value changed; the block record setter uses its own literal name instead.
     */
    public static final String PROPERTY_LAYOUT = "AC.LAYOUT";
    public static final String PROPERTY_LAYOUT_FLAGS = "AC.LAYOUT.flags";
    public static final String PROPERTY_TAB_ORDER = "AC.LAYOUT.tabOrder";
    public static final String PROPERTY_MIN_LIMITS = "AC.LAYOUT.minLimits";
    public static final String PROPERTY_MAX_LIMITS = "AC.LAYOUT.maxLimits";
    public static final String PROPERTY_INSERTION_BASE = "AC.LAYOUT.insertionBase";
    public static final String PROPERTY_MIN_EXTENT = "AC.LAYOUT.minExtent";
    public static final String PROPERTY_MAX_EXTENT = "AC.LAYOUT.maxExtent";
    public static final String PROPERTY_ELEVATION = "AC.LAYOUT.elevation";
    public static final String PROPERTY_VIEWPORT = "AC.LAYOUT.viewport";

    /**
     * Shared zero-length array handed to toArray in getLayouts, so no new array is needed just to
     * fix the element type.
     */
    private static final AcLayout[] EMPTY_LAYOUT_ARRAY = new AcLayout[0];

    /**
     * Replaced rather than mutated on deep copy and through setPlotSettings, so holders of the old
     * instance keep seeing the old settings.
     */
    @NotNull
    private PlotSettings plotSettings;
    @NotNull
    private EnumBitMask<LayoutFlags> layoutFlags;
    /**
     * Stored as a short; setTabOrder narrows its int argument by cast, so 70000 is stored as 4464.
     */
    private short tabOrder;
    @NotNull
    private final Point2D minLimits = new Point2D();
    /**
     * The maximum limits start at (12, 9) while the minimum starts at the origin, so a fresh
     * layout reports valid limits from getLimits rather than INVALID.
     */
    @NotNull
    private final Point2D maxLimits = new Point2D(12, 9);
    @NotNull
    private final Point3D insertionBase = new Point3D();
    @NotNull
    private final Point3D minExtent = new Point3D();
    @NotNull
    private final Point3D maxExtent = new Point3D();
    /**
     * Read from and written as DXF group 146.
     */
    private double elevation;
    @NotNull
    private final Point3D ucsOrigin = new Point3D();
    @NotNull
    private final Vector3D ucsXAxis = new Vector3D(Vector3D.X_AXIS);
    @NotNull
    private final Vector3D ucsYAxis = new Vector3D(Vector3D.Y_AXIS);
    @NotNull
    private AcUCS.OrthographicType ucsOrthoType;

    /**
     * Reference fields filled from handle groups 330, 331, 345, 346 and 333 during reading; each
     * may stay null when the group is absent or carries handle 0.
     */
    private AcBlockRecord paperSpaceBlockRecord;
    /**
     * Either an AcViewport or an AcVPort, which is why it is typed only as a handled object;
     * setViewportInternally is the single place that replaces it with change handling.
     */
    private AcHandledObject<?> viewport;
    /**
     * Cached result of takeCareOfViewportTargets; cleared whenever the viewport changes and used
     * by getPaperExtent and getViewDescription.
     */
    @Nullable
    private AcViewport paperSpaceViewport;
    private AcUCS namedUcs;
    private AcUCS baseUcs;
    private AcObject<?> shadePlot;

    /**
     * Unnamed and without a block record; used by create when a copy is built and then filled by
     * deepCopyFrom or by DXF groups.
     */
    AcLayout(@NotNull final Drawing drawing) {
        super(drawing);
        this.plotSettings = new PlotSettings(drawing);

        this.layoutFlags = LayoutFlags.DEFAULT;
        this.ucsOrthoType = AcUCS.OrthographicType.None;
    }

    /**
     * Links the block record back to this layout, so the two sides agree from the start.
     */
    AcLayout(@NotNull final String name, @NotNull final Drawing drawing,
             @Nullable final AcBlockRecord paperSpaceBlock) {
        super(name, drawing);
        this.plotSettings = new PlotSettings(drawing);

        this.paperSpaceBlockRecord = paperSpaceBlock;
        if (paperSpaceBlock != null) {
            paperSpaceBlock.setLayout(this);
        }

        this.layoutFlags = LayoutFlags.DEFAULT;
        this.ucsOrthoType = AcUCS.OrthographicType.None;
    }

    /**
     * newObject is the source of the copy: its values are copied into this instance. Points are
     * copied in place with setFrom because the point fields are final. Each handled reference is
     * cloned with SharedCreate, and a callback that assigns the same field is also handed to the
     * context.
     */
    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> newObject,
                                @NotNull final CloneContext context) {
        super.deepCopyFrom(newObject, context);
        final AcLayout clone = (AcLayout)newObject;
        // A fresh PlotSettings is built from the source's one with the same context, so the two
        // layouts never share one settings object.
        this.plotSettings = new PlotSettings(clone.plotSettings, context);
        this.layoutFlags = clone.layoutFlags;
        this.tabOrder = clone.tabOrder;
        this.minLimits.setFrom(clone.minLimits);
        this.maxLimits.setFrom(clone.maxLimits);
        this.insertionBase.setFrom(clone.insertionBase);
        this.minExtent.setFrom(clone.minExtent);
        this.maxExtent.setFrom(clone.maxExtent);
        this.elevation = clone.getElevation();
        this.ucsOrigin.setFrom(clone.ucsOrigin);
        this.ucsXAxis.setFrom(clone.ucsXAxis);
        this.ucsYAxis.setFrom(clone.ucsYAxis);
        this.ucsOrthoType = clone.ucsOrthoType;

        this.paperSpaceBlockRecord = getDeepCloneOf(clone.paperSpaceBlockRecord, context,
                CloneContext.CloneCreation.SharedCreate,
                (AcBlockRecord r) -> this.paperSpaceBlockRecord = r);
        // Goes through setViewportInternally, both directly and as the clone callback, so the
        // cached paper space viewport is recomputed and a property change fires.
        if (clone.viewport != null) {
            setViewportInternally(clone.viewport.getDeepClone(context,
                    CloneContext.CloneCreation.SharedCreate,
                    this::setViewportInternally));
        }
        this.namedUcs = getDeepCloneOf(clone.namedUcs, context,
                CloneContext.CloneCreation.SharedCreate,
                (AcUCS r) -> this.namedUcs = r);
        this.baseUcs = getDeepCloneOf(clone.baseUcs, context,
                CloneContext.CloneCreation.SharedCreate,
                (AcUCS r) -> this.baseUcs = r);
        this.shadePlot = clone.shadePlot == null ? null
                : (AcObject<?>)clone.shadePlot.getDeepClone(context,
                CloneContext.CloneCreation.SharedCreate,
                o -> this.shadePlot = o);
    }

    /**
     * Reports every handle this layout points at, plot settings included, so the referenced
     * objects are kept together with it.
     */
    @Override
    protected void collectReferences(@NotNull final HandleCollector referenceCollector) {
        super.collectReferences(referenceCollector);
        plotSettings.collectReferences(referenceCollector);
        referenceCollector.add(paperSpaceBlockRecord);
        referenceCollector.add(viewport);
        referenceCollector.add(namedUcs);
        referenceCollector.add(baseUcs);
        referenceCollector.add(shadePlot);
    }

    /**
     * A layout never reports an equivalent existing object in another drawing.
     */
    @Override
    @Nullable
    public AcLayout getSameObject(@NotNull final Drawing drawing) {
        return null;
    }

    @Override
    @NotNull
    protected AcLayout create(@NotNull final Drawing drawing) {
        return new AcLayout(drawing);
    }

    /**
     * Class registration is needed from R13 up to, but not including, the 2013 format.
     */
    @Override
    protected boolean needsClassRegister(@NotNull final AcVersion version) {
        return version.isR13orNewer() && !version.isSameOrNewer(AcVersion.VERSION_ACAD_2013);
    }

    // -------------------------------------------------------------------------
    // Group codes
    // -------------------------------------------------------------------------

    @NotNull
    @Override
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    /**
     * The model layout is recognised only by the exact, case-sensitive name "Model".
     */
    public boolean isModelLayout() {
        return MODEL_LAYOUT_NAME.equals(getName());
    }

    /**
     * String groups. Inside the plot settings subclass, every code except the subclass marker 100
     * goes to PlotSettings. Inside the layout subclass, handle groups are parsed and a handle of 0
     * means no reference. A handle already known to the read state is linked at once; otherwise a
     * resolver assigns it once the handle turns up later in the file.
     */
    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState state) {
        if (code != 100 && state.isInAutocadClass("AcDbPlotSettings")) {
            return this.plotSettings.setGroup(code, value, state);
        }

        if (state.isInAutocadClass(AUTOCAD_CLASS_NAME)) {
            switch (code) {
                case 1:
                    setName(value);
                    return true;
                case 330:
                    final Long targetHandle = AcHandle.parseHandle(value);
                    if (targetHandle != 0L) {
                        final AcHandle targetAcHandle = state.getHandle(targetHandle);
                        if (targetAcHandle != null) {
                            // Assigned to the field directly, not through
                            // setPaperSpaceBlockRecord, so during reading no viewport refresh runs
                            // and no event fires for this link.
                            this.paperSpaceBlockRecord = targetAcHandle.getObjectAs(AcBlockRecord.class);
                        } else {
                            state.addHandleResolver(targetHandle,
                                    (AcHandle h) -> this.paperSpaceBlockRecord = h.getObjectAs(AcBlockRecord.class));
                        }
                    }
                    return true;
                case 331:
                    final Long viewportHandle = AcHandle.parseHandle(value);
                    if (viewportHandle != 0L) {
                        final AcHandle viewportAcHandle = state.getHandle(viewportHandle);
                        if (viewportAcHandle != null) {
                            // Unlike the other handles, the viewport goes through
                            // setViewportInternally, so the cached paper space viewport is cleared
                            // and recomputed.
                            setViewportInternally(viewportAcHandle.getObject());
                        } else {
                            state.addHandleResolver(viewportHandle,
                                    (AcHandle h) -> setViewportInternally(h.getObject()));
                        }
                    }
                    return true;
                case 333:
                    final Long shadePlotHandle = AcHandle.parseHandle(value);
                    if (shadePlotHandle != 0L) {
                        final AcHandle shadePlotAcHandle = state.getHandle(shadePlotHandle);
                        if (shadePlotAcHandle != null) {
                            this.shadePlot = shadePlotAcHandle.getObjectAs(AcObject.class);
                        } else {
                            state.addHandleResolver(shadePlotHandle,
                                    (AcHandle h) -> this.shadePlot = h.getObjectAs(AcObject.class));
                        }
                    }
                    return true;
                case 345:
                    final Long namedUcsHandle = AcHandle.parseHandle(value);
                    if (namedUcsHandle != 0L) {
                        final AcHandle namedUcsAcHandle = state.getHandle(namedUcsHandle);
                        if (namedUcsAcHandle != null) {
                            this.namedUcs = namedUcsAcHandle.getObjectAs(AcUCS.class);
                        } else {
                            state.addHandleResolver(namedUcsHandle,
                                    (AcHandle h) -> this.namedUcs = h.getObjectAs(AcUCS.class));
                        }
                    }
                    return true;
                case 346:
                    final Long baseUcsHandle = AcHandle.parseHandle(value);
                    if (baseUcsHandle != 0L) {
                        final AcHandle baseUcsAcHandle = state.getHandle(baseUcsHandle);
                        if (baseUcsAcHandle != null) {
                            this.baseUcs = baseUcsAcHandle.getObjectAs(AcUCS.class);
                        } else {
                            state.addHandleResolver(baseUcsHandle,
                                    (AcHandle h) -> this.baseUcs = h.getObjectAs(AcUCS.class));
                        }
                    }
                    return true;
            }
        }

        // Unknown codes, and all codes outside the two subclasses, fall through to the
        // named-object handling.
        return super.setGroup(code, value, state);
    }

    /**
     * Floating point groups; the parameter carries any coordinate or value, not only the
     * elevation. Apart from the plot settings routing, these codes are matched regardless of the
     * current subclass.
     */
    @Override
    public boolean setGroup(final short code, final double elevation, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass("AcDbPlotSettings")) {
            return this.plotSettings.setGroup(code, elevation, state);
        }

        switch (code) {
            case 10:
            case 20:
                // CoordHelper maps a code to the axis it fills, so group 10 and group 20 write x
                // and y of the same point; minLimits and maxLimits are 2D and take no z code.
                this.minLimits.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 11:
            case 21:
                this.maxLimits.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 12:
            case 22:
            case 32:
                this.insertionBase.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 13:
            case 23:
            case 33:
                this.ucsOrigin.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 14:
            case 24:
            case 34:
                this.minExtent.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 15:
            case 25:
            case 35:
                this.maxExtent.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 16:
            case 26:
            case 36:
                this.ucsXAxis.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 17:
            case 27:
            case 37:
                this.ucsYAxis.set(CoordHelper.coordinateForGroup(code), elevation);
                return true;
            case 146:
                // Group 146 is the only plain double kept by the layout itself.
                this.elevation = elevation;
                return true;
        }
        return super.setGroup(code, elevation, state);
    }

    /**
     * Short groups: 70 is decoded into a 16-bit flag mask, 71 is the tab order, and 76 is decoded
     * through AcUCS.OrthographicType.fromInternal.
     */
    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass("AcDbPlotSettings")) {
            return this.plotSettings.setGroup(code, value, state);
        }

        switch (code) {
            case 70:
                layoutFlags = LayoutFlags.fromInternal(value);
                return true;
            case 71:
                this.tabOrder = value;
                return true;
            case 76:
                this.ucsOrthoType = AcUCS.OrthographicType.fromInternal(value);
                return true;
        }
        return super.setGroup(code, value, state);
    }

    /**
     * The layout itself keeps no int or blob groups; only the plot settings subclass consumes
     * them.
     */
    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass("AcDbPlotSettings")) {
            return this.plotSettings.setGroup(code, value, state);
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(final short code, @NotNull final byte[] blob, @NotNull final DxfReadState state) {
        if (state.isInAutocadClass("AcDbPlotSettings")) {
            return this.plotSettings.setGroup(code, blob, state);
        }
        return super.setGroup(code, blob, state);
    }

    /**
     * Only the plot settings need preparation before writing.
     */
    @Override
    public void prepareWrite(final @NotNull WritePreparator writePreparator) {
        plotSettings.prepareWrite(writePreparator);
    }

    /**
     * Writes the preamble, then the plot settings subclass and then the layout subclass, mirroring
     * the routing in setGroup. An empty group 1 precedes the plot settings groups, while the
     * layout name follows the second marker. The handles follow the geometry, and the shade plot
     * handle is written only for 2004 and newer formats.
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer, false);

        writeSubclassMarker(writer, "AcDbPlotSettings");
        writer.write(1, "");
        this.plotSettings.write(writer);

        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writer.write(1, getName());
        writer.write(70, layoutFlags);
        writer.writeInt16(71, tabOrder);
        writer.write(10, minLimits);
        writer.write(11, maxLimits);
        writer.write(12, insertionBase);
        writer.write(14, minExtent, null);
        writer.write(15, maxExtent, null);
        writer.writeFloat(146, elevation);
        writer.write(13, ucsOrigin, null);
        writer.write(16, ucsXAxis, null);
        writer.write(17, ucsYAxis, null);
        // Written as the enum ordinal, so the declaration order of OrthographicType fixes the
        // number in the file.
        writer.writeInt16(76, ucsOrthoType.ordinal());

        writer.writeHandle(330, paperSpaceBlockRecord);
        writer.writeHandle(331, viewport, false);
        writer.writeHandle(345, namedUcs, false);
        writer.writeHandle(346, baseUcs, false);
        if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            writer.writeHandle(333, shadePlot);
        }

        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    // -------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------

    @NotNull
    public PlotSettings getPlotSettings() {
        return this.plotSettings;
    }

    public void setPlotSettings(@NotNull final PlotSettings plotSettings) {
        this.plotSettings = plotSettings;
    }

    /**
     * Returns the stored mask itself.
     */
    @NotNull
    public EnumBitMask<LayoutFlags> getLayoutFlags() {
        return layoutFlags;
    }

    /**
     * Compared with equals, so an equal mask fires no event and the stored instance stays in
     * place.
     */
    public void setLayoutFlags(@NotNull final EnumBitMask<LayoutFlags> layoutFlags) {
        if (!layoutFlags.equals(this.layoutFlags)) {
            final EnumBitMask<LayoutFlags> oldValue = this.layoutFlags;
            this.layoutFlags = layoutFlags;
            firePropertyChange(PROPERTY_LAYOUT_FLAGS, oldValue, layoutFlags);
        }
    }

    public short getTabOrder() {
        return tabOrder;
    }

    /**
     * The int argument is compared before narrowing. If 4464 is stored, setTabOrder(70000) still
     * counts as a change and fires an event whose old and new values are both 4464.
     */
    public void setTabOrder(final int tabOrder) {
        if (tabOrder != this.tabOrder) {
            final short oldValue = this.tabOrder;
            this.tabOrder = (short)tabOrder;
            firePropertyChange(PROPERTY_TAB_ORDER, oldValue, this.tabOrder);
        }
    }

    /**
     * Returns the stored point itself rather than a copy, so its value follows later setter calls.
     */
    @NotNull
    public IPoint2D getMinLimits() {
        return minLimits;
    }

    /**
     * The old value is copied first because the field is overwritten in place. Listeners receive
     * the caller's argument as the new value, not the field.
     */
    public void setMinLimits(@NotNull final IPoint2D minLimits) {
        if (!TrafoUtil.equals(minLimits, this.minLimits)) {
            final IPoint2D oldValue = this.minLimits.getCopy();
            this.minLimits.setFrom(minLimits);
            firePropertyChange(PROPERTY_MIN_LIMITS, oldValue, minLimits);
        }
    }

    public void setMinLimits(final double x, final double y) {
        setMinLimits(new ImmutablePoint2D(x, y));
    }

    @NotNull
    public IPoint2D getMaxLimits() {
        return maxLimits;
    }

    public void setMaxLimits(@NotNull final IPoint2D maxLimits) {
        if (!TrafoUtil.equals(maxLimits, this.maxLimits)) {
            final ImmutablePoint2D oldValue = new ImmutablePoint2D(this.maxLimits);
            this.maxLimits.setFrom(maxLimits);
            firePropertyChange(PROPERTY_MAX_LIMITS, oldValue, maxLimits);
        }
    }

    public void setMaxLimits(final double x, final double y) {
        setMaxLimits(new ImmutablePoint2D(x, y));
    }

    /**
     * Both corners at the origin stand for no limits and give INVALID; any other pair, such as the
     * default (0,0)–(12,9), gives bounds.
     */
    @NotNull
    public Bounds2D getLimits() {
        return TrafoUtil.equals(minLimits, IPoint2D.ZERO) && TrafoUtil.equals(maxLimits, IPoint2D.ZERO) ? Bounds2D.INVALID : new SimpleBounds2D(getMinLimits(), getMaxLimits());
    }

    /**
     * Invalid bounds are stored as two zero corners, the same encoding getLimits turns back into
     * INVALID. The two corner setters fire separate events, so a listener on the first sees the
     * new minimum with the old maximum.
     */
    public void setLimits(@NotNull Bounds2D bounds) {
        if (!bounds.isValid())
            bounds = Bounds2D.ZERO;
        setMinLimits(bounds.getMinimalCorner());
        setMaxLimits(bounds.getMaximalCorner());
    }

    @NotNull
    public IPoint3D getInsertionBase() {
        return insertionBase;
    }

    public void setInsertionBase(@NotNull final IPoint3D insertionBase) {
        if (!TrafoUtil.equals(insertionBase, this.insertionBase)) {
            final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.insertionBase);
            this.insertionBase.setFrom(insertionBase);
            firePropertyChange(PROPERTY_INSERTION_BASE, oldValue, insertionBase);
        }
    }

    @NotNull
    public IPoint3D getMinExtent() {
        return minExtent;
    }

    public void setMinExtent(@NotNull final IPoint3D minExtent) {
        if (!TrafoUtil.equals(minExtent, this.minExtent)) {
            final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.minExtent);
            this.minExtent.setFrom(minExtent);
            firePropertyChange(PROPERTY_MIN_EXTENT, oldValue, minExtent);
        }
    }

    @NotNull
    public IPoint3D getMaxExtent() {
        return maxExtent;
    }

    public void setMaxExtent(@NotNull final IPoint3D maxExtent) {
        if (!TrafoUtil.equals(maxExtent, this.maxExtent)) {
            final ImmutablePoint3D oldValue = new ImmutablePoint3D(this.maxExtent);
            this.maxExtent.setFrom(maxExtent);
            firePropertyChange(PROPERTY_MAX_EXTENT, oldValue, maxExtent);
        }
    }

    /**
     * Uses the same convention as getLimits: two zero corners mean no extent.
     */
    @NotNull
    public Bounds3D getExtent() {
        return TrafoUtil.equals(minExtent, IPoint3D.ZERO) && TrafoUtil.equals(maxExtent, IPoint3D.ZERO) ? BoundingBox3D.INVALID
                : new SimpleBounds3D(minExtent, maxExtent);
    }

    /**
     * Invalid bounds are stored as zero corners so that getExtent reports INVALID again.
     */
    public void setExtent(@NotNull final Bounds3D extent) {
        if (extent.isValid()) {
            setMinExtent(extent.getMinimalCorner());
            setMaxExtent(extent.getMaximalCorner());
        } else {
            setMinExtent(IPoint3D.ZERO);
            setMaxExtent(IPoint3D.ZERO);
        }
    }

    /**
     * True only when the block record leads to a paper space block that holds at least one entity.
     */
    public boolean isValid() {
        final AcBlock paperSpaceBlock = getPaperSpaceBlock();
        return paperSpaceBlock != null && !paperSpaceBlock.getEntities().isEmpty();
    }

    /**
     * Picks the region to plot by plot type. Screen uses the viewport as an AcViewport or else an
     * AcVPort. Extents and Layout use the stored extent and the paper extent. Limits and Window
     * build a box from the limit corners or the plot window corners, the latter at z 0. View looks
     * up a named view, and any missing piece gives INVALID.
     */
    @NotNull
    public Bounds3D getPlotExtent() {
        switch (this.plotSettings.getPlotType()) {
            case Screen:
                if (this.viewport == null) {
                    return Bounds3D.INVALID;
                }
                // as yields null when the object is not of the requested type, which is why the
                // AcVPort attempt follows.
                ViewDescription viewDescr = this.viewport.as(AcViewport.class);
                if (viewDescr == null) {
                    viewDescr = this.viewport.as(AcVPort.class);
                }
                if (viewDescr == null) {
                    return Bounds3D.INVALID;
                }
                return getViewportBounds(viewDescr);
            case Extents:
                return getExtent();
            case Layout:
                return getPaperExtent().asBounds3D();
            case Limits:
                final BoundingBox3D bb0 = new BoundingBox3D();
                bb0.add(minLimits);
                bb0.add(maxLimits);
                return bb0;
            case View:
                final AcView view = getDrawing().getView(this.plotSettings.getPlotViewName());
                if (view == null) {
                    return Bounds3D.INVALID;
                }
                return getViewportBounds(view);
            case Window:
                final BoundingBox3D bb1 = new BoundingBox3D();
                bb1.add(this.plotSettings.getPlotWindowLowerLeftX(), this.plotSettings.getPlotWindowLowerLeftY(), 0.0);
                bb1.add(this.plotSettings.getPlotWindowUpperRightX(), this.plotSettings.getPlotWindowUpperRightY(), 0.0);
                return bb1;
            default:
                return Bounds3D.INVALID;
        }
    }

    /**
     * Gives INVALID unless a paper space viewport is cached. The paper box spans the origin to the
     * paper size, with width and height swapped for quarter rotations, and is then moved by plot
     * type. For example, a 297 by 210 sheet rotated a quarter gives 0..210 by 0..297, centre (105,
     * 148.5). A window from (0,0) to (100,50) has centre (50, 25), so the box moves by (-55,
     * -123.5).
     */
    @NotNull
    public Bounds2D getPaperExtent() {
        if (paperSpaceViewport == null) {
            return Bounds2D.INVALID;
        }
        final BoundingBox2D result = new BoundingBox2D();
        result.add(IPoint2D.ZERO);
        switch (plotSettings.getPlotRotation()) {
            case None:
            case Half:
                result.add(plotSettings.units(plotSettings::getPaperWidth),
                        plotSettings.units(plotSettings::getPaperHeight));
                break;
            case QuarterCounterClockWise:
            case QuarterClockWise:
                result.add(plotSettings.units(plotSettings::getPaperHeight),
                        plotSettings.units(plotSettings::getPaperWidth));
                break;
        }
        final Bounds3D extent = getExtent();
        switch (plotSettings.getPlotType()) {
            case Extents:
                // Extents centres the paper on the viewport's view centre.
                result.translate(paperSpaceViewport.getViewCenter().minus(result.getCenter()));
                break;
            case Layout:
                // Layout centres the paper on the stored extent only when that extent is set;
                // otherwise the box stays at the origin.
                if (extent.isValid())
                    result.translate(extent.getCenter().as2D().minus(result.getCenter()));
                break;
            case Limits:
                break;
            case View:
                break;
            case Window:
                final Point2D windowCenter = new Point2D(
                        0.5 * (plotSettings.getPlotWindowLowerLeftX() + plotSettings.getPlotWindowUpperRightX()),
                        0.5 * (plotSettings.getPlotWindowLowerLeftY() + plotSettings.getPlotWindowUpperRightY())
                );
                result.translate(windowCenter.minus(result.getCenter()));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds a box around the view centre reaching half the width and height each way, with no
     * change in z. A centre of (10, 5, 0) with width 4 and height 2 gives (8, 4, 0) to (12, 6, 0).
     */
    public static Bounds3D getViewportBounds(@NotNull final ViewDescription viewDescr) {
        final BoundingBox3D result = new BoundingBox3D();
        final Vector3D d = new Vector3D(0.5 * viewDescr.getViewportWidth(),
                0.5 * viewDescr.getViewportHeight(), 0.0);
        result.add(viewDescr.getViewportCenter().plus(d));
        result.add(viewDescr.getViewportCenter().minus(d));
        return result;
    }

    public double getElevation() {
        return elevation;
    }

    /**
     * Compared with !=, so setting NaN always counts as a change and fires an event.
     */
    public void setElevation(final double elevation) {
        if (elevation != this.elevation) {
            final double oldValue = this.elevation;
            this.elevation = elevation;
            firePropertyChange(PROPERTY_ELEVATION, oldValue, elevation);
        }
    }

    @NotNull
    public IPoint3D getUcsOrigin() {
        return ucsOrigin;
    }

    /**
     * The UCS setters copy values in place and, unlike the setters above, fire no property change.
     */
    public void setUcsOrigin(@NotNull final IPoint3D ucsOrigin) {
        this.ucsOrigin.setFrom(ucsOrigin);
    }

    @NotNull
    public IVector3D getUcsXAxis() {
        return ucsXAxis;
    }

    public void setUcsXAxis(@NotNull final IVector3D ucsXAxis) {
        this.ucsXAxis.setFrom(ucsXAxis);
    }

    @NotNull
    public IVector3D getUcsYAxis() {
        return ucsYAxis;
    }

    public void setUcsYAxis(@NotNull final IVector3D ucsYAxis) {
        this.ucsYAxis.setFrom(ucsYAxis);
    }

    @NotNull
    public AcUCS.OrthographicType getUcsOrthoType() {
        return ucsOrthoType;
    }

    public void setUcsOrthoType(@NotNull final AcUCS.OrthographicType ucsOrthoType) {
        this.ucsOrthoType = ucsOrthoType;
    }

    @Nullable
    public AcBlockRecord getPaperSpaceBlockRecord() {
        return paperSpaceBlockRecord;
    }

    /**
     * Compared by identity. The viewport cache is refreshed before the event, so listeners already
     * see the matching paperSpaceViewport.
     */
    public void setPaperSpaceBlockRecord(@Nullable final AcBlockRecord paperSpaceBlockRecord) {
        if (paperSpaceBlockRecord != this.paperSpaceBlockRecord) {
            final AcBlockRecord oldValue = this.paperSpaceBlockRecord;
            this.paperSpaceBlockRecord = paperSpaceBlockRecord;
            takeCareOfViewportTargets();
            firePropertyChange("AC.BLOCK_RECORD", oldValue, paperSpaceBlockRecord);
        }
    }

    /**
     * Null when there is no block record or the record has no associated block.
     */
    @Nullable
    public AcBlock getPaperSpaceBlock() {
        return paperSpaceBlockRecord != null ? paperSpaceBlockRecord.getAssociatedBlock() : null;
    }

    @Nullable
    public AcHandledObject<?> getViewport() {
        return viewport;
    }

    /**
     * Preference order: the cached paper space viewport, then the viewport cast to AcViewport with
     * failure allowed, then the viewport itself if it describes a view. Otherwise the layout
     * itself is used, which derives its view from the plot extent.
     */
    @NotNull
    public ViewDescription getViewDescription() {
        if (paperSpaceViewport == null) {
            final AcViewport viewport = AcHandledObject.cast(this.viewport, AcViewport.class, LookupFlags.ALLOW_FAILURE);
            if (viewport != null) {
                return viewport;
            }

            if (this.viewport instanceof ViewDescription) {
                return (ViewDescription)this.viewport;
            }

            return this;
        }

        return paperSpaceViewport;
    }

    @Nullable
    public AcViewport getPaperSpaceViewport() {
        return paperSpaceViewport;
    }

    public void setViewport(@Nullable final AcViewport viewport) {
        setViewportInternally(viewport);
    }

    public void setViewport(@Nullable final AcVPort viewport) {
        setViewportInternally(viewport);
    }

    /**
     * Compared by identity. The cache is cleared before the refresh, so it stays null when there
     * is no paper space block or the block is the model space block.
     */
    private void setViewportInternally(@Nullable final AcHandledObject<?> viewport) {
        if (viewport != this.viewport) {
            final AcHandledObject<?> oldViewport = this.viewport;
            this.viewport = viewport;
            paperSpaceViewport = null;
            takeCareOfViewportTargets();
            firePropertyChange(PROPERTY_VIEWPORT, oldViewport, viewport);
        }
    }

    /**
     * Visits the paper space block's entities in order and keeps the first viewport ViewportFixer
     * accepts; the loop stops as soon as one is found. With no block, or the model space block,
     * the cache is left as it was.
     */
    private void takeCareOfViewportTargets() {
        final AcBlock paperSpaceBlock = getPaperSpaceBlock();
        if (paperSpaceBlock == null || paperSpaceBlock.isModelSpaceBlock()) {
            return;
        }
        final ViewportFixer fixer = new ViewportFixer();
        for (final AcEntity entity : paperSpaceBlock.getEntities()) {
            entity.accept(fixer);
            if (fixer.paperSpaceViewport != null)
                break;
        }
        this.paperSpaceViewport = fixer.paperSpaceViewport;
    }

    @Nullable
    public AcUCS getNamedUcs() {
        return namedUcs;
    }

    public void setNamedUcs(@Nullable final AcUCS namedUcs) {
        this.namedUcs = namedUcs;
    }

    @Nullable
    public AcUCS getBaseUcs() {
        return baseUcs;
    }

    public void setBaseUcs(@Nullable final AcUCS baseUcs) {
        this.baseUcs = baseUcs;
    }

    @Nullable
    public AcObject<?> getShadePlotHandle() {
        return shadePlot;
    }

    public void setShadePlot(@Nullable final AcObject<?> shadePlot) {
        this.shadePlot = shadePlot;
    }

    /**
     * The model layout always sorts first and two model layouts compare equal. All others order by
     * ascending tab order; the difference of two shorts always fits in an int, so the subtraction
     * cannot overflow. For example, tab 3 against tab 1 gives 2, so tab 3 sorts later.
     */
    @NotNull
    public static final Comparator<AcLayout> LAYOUT_TAB_COMPARATOR = (AcLayout o1, AcLayout o2) -> {
        if (MODEL_LAYOUT_NAME.equals(o1.getName())) {
            if (MODEL_LAYOUT_NAME.equals(o2.getName())) {
                return 0;
            } else {
                return -1; // 1st
            }
        } else {
            if (MODEL_LAYOUT_NAME.equals(o2.getName())) {
                return 1; // 1st
            } else {
                return o1.getTabOrder() - o2.getTabOrder();
            }
        }
    };

    /**
     * Reads the standard layout dictionary of the drawing's objects and skips entries whose handle
     * does not lead to an AcLayout. Returns an empty array when there are no objects or no
     * dictionary. List.sort is stable, so layouts with equal tab order keep their dictionary
     * order.
     */
    @NotNull
    public static AcLayout[] getLayouts(@NotNull final Drawing drawing) {
        final List<AcLayout> layouts = new LinkedList<>();
        final AcObjects dbObjects = drawing.getObjects();
        if (dbObjects != null) {
            final AcDictionary layoutDict = dbObjects.getStandardDictionary(AcLayout.DICT_ENTRY_NAME);
            if (layoutDict != null) {
                for (final AcDictionary.Entry layoutEntry : layoutDict.getEntries()) {
                    final AcLayout l = AcHandle.getReferenceAs(layoutEntry.getHandle(), AcLayout.class);
                    if (l != null) {
                        layouts.add(l);
                    }
                }

                layouts.sort(LAYOUT_TAB_COMPARATOR);
            }
        }
        return layouts.toArray(EMPTY_LAYOUT_ARRAY);
    }

    /**
     * Each property is paired with the DXF group code it is written under. Handle properties are
     * reported only when the reference is set, and the plot settings properties come last.
     */
    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> propertyConsumer) {
        super.collectProperties(propertyConsumer);

        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTname", getName(), 1));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTflags", layoutFlags, 70));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTtabOrder", tabOrder, 71));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTminLimits", minLimits, 10));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTmaxLimits", maxLimits, 11));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTinsertionBase", insertionBase, 12));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTminExtent", minExtent, 14));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTmaxExtent", maxExtent, 15));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTelevation", elevation, 146));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTucsOrigin", ucsOrigin, 13));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTucsXAxis", ucsXAxis, 16));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTucsYAxis", ucsYAxis, 17));
        propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTucsOrthoType", ucsOrthoType, 76));

        if (this.paperSpaceBlockRecord != null) {
            propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTpaperSpaceBlockHandle", this.paperSpaceBlockRecord.getHandle(), 330));
        }
        if (this.viewport != null) {
            propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTviewportHandle", this.viewport.getHandle(), 331));
        }
        if (this.namedUcs != null) {
            propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTnamedUcsHandle", this.namedUcs.getHandle(), 345));
        }
        if (this.baseUcs != null) {
            propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTbaseUcsHandle", this.baseUcs.getHandle(), 346));
        }
        if (this.shadePlot != null) {
            propertyConsumer.accept(ObjectPropertyInfo.get("infLAYOUTshadePlotHandle", this.shadePlot.getHandle(), 333));
        }

        plotSettings.collectProperties(propertyConsumer);
    }

    /**
     * The ViewDescription methods derive centre, width and height from getPlotExtent anew on each
     * call, giving INVALID or NaN when that extent is invalid.
     */
    @NotNull
    @Override
    public IPoint3D getViewportCenter() {
        final Bounds3D plotExtent = getPlotExtent();
        return plotExtent.isValid() ? plotExtent.getCenter() : IPoint3D.INVALID;
    }

    @Override
    public double getViewportWidth() {
        final Bounds3D plotExtent = getPlotExtent();
        // For a plot extent from (2, 1, 0) to (12, 6, 0), the width is 10 and the height 5.
        return plotExtent.isValid() ? plotExtent.getMaximalCorner().getX() - plotExtent.getMinimalCorner().getX() : Double.NaN;
    }

    @Override
    public double getViewportHeight() {
        final Bounds3D plotExtent = getPlotExtent();
        return plotExtent.isValid() ? plotExtent.getMaximalCorner().getY() - plotExtent.getMinimalCorner().getY() : Double.NaN;
    }

    @NotNull
    @Override
    public IPoint2D getViewCenter() {
        return new Point2D(getViewportCenter());
    }

    /**
     * A layout is viewed straight down the negative z axis onto the origin, with no twist and zero
     * clip distances.
     */
    @NotNull
    @Override
    public IVector3D getViewDirection() {
        return IVector3D.MINUS_Z_AXIS;
    }

    @NotNull
    @Override
    public IPoint3D getViewTarget() {
        return IPoint3D.ZERO;
    }

    // TODO correct!
    @Override
    public double getFocalLength() {
        return 50.0;
    }

    @Override
    public double getFrontClipDistance() {
        return 0;
    }

    @Override
    public double getBackClipDistance() {
        return 0;
    }

    @Override
    public double getViewWidth() {
        return getViewportWidth();
    }

    @Override
    public double getViewHeight() {
        return getViewportHeight();
    }

    @NotNull
    @Override
    public Angle getViewTwistAngle() {
        return Angle.ZERO_DEGREES;
    }

    /**
     * The rotation comes from the plot settings, the same value getPaperExtent uses to swap paper
     * width and height.
     */
    @NotNull
    @Override
    public Angle getPlotRotationAngle() {
        return this.plotSettings.getPlotRotation().getRotationAngle();
    }

    @NotNull
    @Override
    public EnumBitMask<StatusFlags> getStatusFlags() {
        return StatusFlags.NONE;
    }

    @Nullable
    @Override
    public AcHandle getClippingBoundaryHandle() {
        return null;
    }

    @NotNull
    @Override
    public RenderMode getRenderMode() {
        return RenderMode.Optimized2D;
    }

    /**
     * Paper is the target when there is no viewport or it is an AcViewport; any other viewport
     * type, such as AcVPort, gives false.
     */
    @Override
    public boolean isTargetPaper() {
        return this.viewport == null || (this.viewport instanceof AcViewport);
    }

    /**
     * Any layout the drawing returns for the name counts as a forbidden clash.
     */
    @NotNull
    @Override
    public ClashStatus checkClash() {
        return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull final String name) {
        return getDrawing().getLayout(name) != null;
    }

    /**
     * Registers the layout with the drawing and refreshes the paper space viewport cache. If no
     * viewport is set, a model space layout takes the drawing's "*Active" viewport and any other
     * takes the cached paper space viewport. Both are assigned directly, so no property change
     * fires.
     */
    @Override
    protected void onActivation() {
        super.onActivation();
        getDrawing().getLayouts().add(this);

        takeCareOfViewportTargets();
        if (this.viewport == null) {
            if (this.paperSpaceBlockRecord != null &&
                    this.paperSpaceBlockRecord.isModelSpaceBlockRecord()) {
                this.viewport = getDrawing().getViewport("*Active");
            } else if (this.paperSpaceViewport != null) {
                this.viewport = this.paperSpaceViewport;
            }
        }
    }

    @NotNull
    @Override
    public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull final NameClashResolver nameClashResolver) {
        return nameClashResolver.resolve(this);
    }

    @Override
    public void accept(@NotNull final AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Activation already adds a layout to the drawing's list, so the clone is added here only when
     * it is not active, which keeps it from being listed twice.
     */
    @Override
    protected AcLayout createAndRegisterDeepClone(@NotNull final CloneContext context, @NotNull final Drawing cloneDrawing) {
        final AcLayout clone = getDeepClone(context);
        if (!clone.isActive())
            cloneDrawing.getLayouts().add(clone);
        return clone;
    }

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags()
                .setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags()
                .setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
    }

    /**
     * True only when the annotation EED exists and its first group is a 1070 integer group whose
     * value reads as true; any other shape gives false.
     */
    public boolean isShowingAllAnnotations() {
        final RootExtendedDataEntry eed = getExtendedData(APPID_ANNOTATION_SCALE_SETUP);
        if (eed != null) {
            final DxfGroup[] groups = eed.getGroups(false);
            if (groups.length >= 1 && groups[0].getCode() == 1070) {
                return groups[0].booleanValue();
            }
        }
        return false;
    }

    /**
     * Every group of the thumbnail xrecord must be a 310 binary chunk. The chunks are joined in
     * order and decoded as one image. Any other group code gives null, and an I/O failure is
     * logged and also gives null.
     */
    @Nullable
    public BufferedImage getThumbNail() {
        final AcXRecord thumbNailRecord = this.getExtensionObject(XDICT_KEY_THUMBNAIL, AcXRecord.class);
        if (thumbNailRecord != null) {
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (final DxfGroup group : thumbNailRecord.getGroups()) {
                    if (group.getCode() != 310L) {
                        return null;
                    }
                    out.write(group.byteArrayValue());
                }
                return AcThumbNailImage.dataToImage(out.toByteArray());
            } catch (IOException e) {
                Debug.error(e);
            }
        }
        return null;
    }

    /**
     * Makes sure the application id exists, then replaces this application's EED with a single
     * boolean entry, the form isShowingAllAnnotations reads back.
     */
    public void setShowingAllAnnotations(final boolean showAll) {
        final AcAppId appId = getDrawing().requireApplicationID(APPID_ANNOTATION_SCALE_SETUP);
        setRootExtendedDataEntry(new RootExtendedDataEntry(appId, EED.createBooleanEntry(showAll)));
    }

    /**
     * Layout flags at bit positions 0 and 1 of group 70; each delegates its mask operations to a
     * SimpleBitFlag for its bit.
     */
    public enum LayoutFlags implements BitFlag {
        CurrentPsLtScale(0),
        CurrentLimCheck(1);

        private final BitFlag flag;

        LayoutFlags(final int bit) {
            this.flag = SimpleBitFlag.get(bit);
        }

        @Override
        public boolean isSetIn(@NotNull final BitMask mask) {
            return this.flag.isSetIn(mask);
        }

        @Override
        @NotNull
        public BitMask setIn(@NotNull final BitMask mask) {
            return this.flag.setIn(mask);
        }

        @Override
        @NotNull
        public BitMask clearIn(@NotNull final BitMask mask) {
            return this.flag.clearIn(mask);
        }

        /**
         * NONE is a 16-bit mask with no bit set. DEFAULT, used by both constructors, has
         * CurrentPsLtScale at bit 0 set.
         */
        public static final EnumBitMask<LayoutFlags> NONE = EnumBitMask.NONE16.cast(LayoutFlags.class);
        public static final EnumBitMask<LayoutFlags> DEFAULT = NONE.set(LayoutFlags.CurrentPsLtScale);

        /**
         * Decodes the 16-bit value of group 70 into a flag mask.
         */
        public static EnumBitMask<LayoutFlags> fromInternal(final int flags) {
            return EnumBitMask.get16(flags, LayoutFlags.class);
        }
    }

    /**
     * Keeps the first viewport it visits that either targets paper or has id 0 on layer 0. Once
     * one is found, later viewports are ignored, which matches the early exit in
     * takeCareOfViewportTargets.
     */
    private static class ViewportFixer extends BasicAcEntityVisitor {
        @Nullable
        private AcViewport paperSpaceViewport = null;

        @Override
        public void visit(@NotNull final AcViewport viewport) {
            if (paperSpaceViewport == null &&
                    (viewport.isTargetPaper() || (viewport.getId() == 0 && viewport.getLayer().isLayer0()))) {
                paperSpaceViewport = viewport;
            }
        }
    }
}
