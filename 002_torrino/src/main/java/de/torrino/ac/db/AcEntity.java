package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.eed.EED;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.proxy.ProxyGraphics;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.ac.measure.MeasureFlags;
import de.torrino.ac.measure.MeasurementInfo;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Dict;
import de.torrino.geom.BoundingBox3D;
import de.torrino.geom.VariableBounds3D;
import de.torrino.i18n.I18n;
import de.torrino.trafo.Coordinate;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.Utility;
import de.torrino.util.ac.SwitchablePropertyChangeSupport;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Base class for AutoCAD Entity.
 * This serves as ancestor of all AutoCAD entity types.
 *
 */
public abstract class AcEntity<T extends AcEntity<T>> extends AcHandledObject<T> implements AcConvertable, LayeredObject, ColoredObject, LineTypeUser, EntityTraits {

    public static final String AUTOCAD_CLASS_NAME = "AcDbEntity";
    public static final String KEY_CONTEXT_DATA_MANAGER = "AcDbContextDataManager";
    public static final String KEY_ANNOTATION_SCALES = "ACDB_ANNOTATIONSCALES";

    private static final boolean DEBUG_PROXY_DATA = Utility.getBooleanParameter("proxy.show.content", false);

    public static final String APPID_FIXED_ANNOTATION_ORIENTATION = "AcadAnnoPO";

    public static final String PROPERTY_TILE = "ac.entity.tile";
    public static final String PROPERTY_VISIBLE = "ac.entity.visible";
    public static final String PROPERTY_ELEVATION = "ac.entity.elevation";
    public static final String PROPERTY_THICKNESS = "ac.entity.thickness";
    public static final String PROPERTY_LTSCALE = "ac.entity.ltscale";
    public static final String PROPERTY_UPWARD = "ac.entity.upward";

    /**
     * Line type name used for the entity.
     */
    @NotNull
    private AcLineType ltype;

    /**
     * The entity's elevation in model space.
     * This z-value is interpreted in object coordinated, which is UCS.
     */
    protected double elevation;

    /**
     * The entity's thickness in model space.
     */
    private double thickness;

    /**
     * A scale factor on the drawing's line type definition.
     * Only R13+
     */
    private double lineTypeScale = 1.0d;

    /**
     * A flag indicating that the entity's invisible.
     */
    private boolean invisible = false;

    /**
     * Color index, allowed values:
     * <TABLE BORDER="1">
     * <TR><TD>0</TD>    <TD>Color shown should be taken from blockref</TD></TR>
     * <TR><TD>1..255</TD><TD>Color explicitly given</TD></TR>
     * <TR><TD>256</TD>  <TD>Color taken from table</TD></TR>
     * </TABLE>
     */
    protected short colorIndex = (short)256;

    /**
     * Data holding ACAD proxy data.
     */
    private byte[] proxyGraphicsData;

    /**
     * Flag whether the entity is in paper space.
     */
    private boolean tile;

    /**
     * The line weight, Autocad R2000+
     */
    private short lineWeightEnum = (short)-1;

    /**
     * Arbitrary axis direction.
     */
    @NotNull
    private IVector3D upward = IVector3D.Z_AXIS;

    /**
     * Flag indicating if there have been given explicit z-coordinate values or not.
     * If <code>false</code> the value in {@link #elevation} may be overwritten by {@link #setExternalZ(double)}.
     */
    private boolean hasExplicitZ;

    /**
     * True color value.
     * Valid only for R2004+
     */
    private int trueColor = Integer.MIN_VALUE;

    /**
     * Color name.
     * Valid only for R2004+
     */
    private String colorName;

    /**
     * Transparency.
     * Valid only for R2004+
     */
    private int transparency = 0x01000000;

    /**
     * Material reference.
     * Valid only for R2007+
     */
    private AcMaterial material;

    /**
     * Plot style handle.
     */
    private AcHandle plotStyleHandle;

    /**
     * The layout tab name where the object can be found.
     * Only AutoCAD2000+
     */
    private String layoutTabName;

    /**
     * Shadow mode of the object.
     * Only AutoCAD2007+
     */
    private ShadowMode shadowMode;

    /**
     * The layer the object belongs to.
     */
    @NotNull
    private AcLayer layer;

    /**
     * The block the object belongs to.
     *
     * This is {@code null} for entities not contained in a block.
     */
    private AcBlock enclosingBlock;

    protected AcEntity(@NotNull Drawing drawing) {
        super(drawing);

        ltype = drawing.getByLayerLineType();
        layer = drawing.getDefaultLayer();
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> object, @NotNull final CloneContext context) {
        super.deepCopyFrom(object, context);

        // Layer, line type and material are shared objects. Each clone request passes a callback
        // that re-points the field once the real clone in the target context is known. Until then
        // the field holds whatever getDeepClone returned.
        final AcEntity<?> entity = (AcEntity)object;
        this.layer = entity.layer.getDeepClone(this.layer, context, CloneContext.CloneCreation.SharedCreate, layer -> this.layer = layer);
        this.ltype = entity.ltype.getDeepClone(this.ltype, context, CloneContext.CloneCreation.SharedCreate, ltype -> this.ltype = ltype);
        this.elevation = entity.elevation;
        this.thickness = entity.thickness;
        this.lineTypeScale = entity.lineTypeScale;
        this.invisible = entity.invisible;
        this.colorIndex = entity.colorIndex;
        this.tile = entity.tile;
        this.upward = entity.upward;
        this.hasExplicitZ = entity.hasExplicitZ;
        this.lineWeightEnum = entity.lineWeightEnum;
        this.trueColor = entity.trueColor;
        this.colorName = entity.colorName;
        this.transparency = entity.transparency;
        this.material = getDeepCloneOf(entity.material, context, CloneContext.CloneCreation.SharedCreate, material -> this.material = material);
        this.layoutTabName = entity.layoutTabName;
        if (entity.plotStyleHandle != null) {
            // A plot style handle can only be resolved after its target is cloned, so it is set
            // later by a listener. When the source has no handle, the field keeps its current
            // value.
            context.addCloneListener(entity.plotStyleHandle, CloneContext.CloneCreation.SharedCreate, (handle,plotStyleHandle) -> this.plotStyleHandle = plotStyleHandle);
        }
        this.shadowMode = entity.shadowMode;

        // proxy graphics
        this.proxyGraphicsData = copy(entity.proxyGraphicsData);
    }

    /**
     * {@inheritDoc}
     * Entities always return <code>null</code>.
     */
    @Override
    @Nullable
    public T getSameObject(@NotNull final Drawing drawing) {
        return null;
    }

    /*package*/ void setEnclosingBlock(@Nullable AcBlock block) {
        this.enclosingBlock = block;
    }

    @Nullable
    public AcBlock getEnclosingBlock() {
        return this.enclosingBlock;
    }

    /**
     * {@inheritDoc}.
     *
     * We can always be sure when dealing with entities.
     */
    @Override
    public boolean isAnEntity() {
        return true;
    }

    @Override
    @NotNull
    public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
        return CapabilityFlags.ALL_OPERATIONS;
    }

    protected void setCoordinate(@NotNull Point3D point, int group, double value) {
        final Coordinate coord = CoordHelper.coordinateForGroup(group);
        // Only a Z coordinate marks the entity as having an explicit Z, which makes setExternalZ
        // ignore its value from then on.
        if (coord == Coordinate.Z) {
            this.hasExplicitZ = true;
        }
        point.set(coord, value);
    }

    /**
     * Vectors are direction data, so setting their Z does not count as an explicit elevation.
     */
    protected static void setCoordinate(@NotNull Vector3D point, int group, double value) {
        point.set(CoordHelper.coordinateForGroup(group), value);
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull final DxfReadState readState) {
        switch (code) {
            case 38:
                // An explicit 38 elevation blocks any later setExternalZ from overwriting it.
                this.hasExplicitZ = true;
                this.elevation = value;
                return true;
            case 39:
                this.thickness = value;
                return true;
            case 48:
                this.lineTypeScale = value;
                return true;
            case 210:
            case 220: case 230:
                // Each of 210, 220 and 230 replaces one component of the extrusion direction. The
                // vector is normalized in finishRead.
                this.upward = CoordHelper.set(this.upward, code, value);
                return true;
            default:
                // ok, let superclass handle it
                return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull final DxfReadState readState) {
        switch (code) {
            case 60:
                // Any nonzero value counts as true, not just 1.
                this.invisible = value != 0;
                return true;
            case 62:
                this.colorIndex = value;
                return true;
            case 67:
                // Any nonzero value places the entity in paper space.
                this.tile = value != 0;
                return true;
            case 284:
                // Shadow mode values that are not known fall back to casting and receiving
                // shadows.
                this.shadowMode = ShadowMode.fromInternal(value, ShadowMode.CastsAndReceivesShadows);
                return true;
            case 370:
                this.lineWeightEnum = value;
                return true;
           default:
               // ok, let superclass handle it
               return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull final DxfReadState readState) {
        switch (code) {
            case 6:
                // Reading a name that is not known creates or looks up the line type, because
                // requireLineType is used instead of a plain lookup.
                ltype = getDrawing().requireLineType(value.trim());
                return true;
            case 8:
                String layerName = value.trim();
                layer = readState.getDrawing().requireLayer(layerName);
                return true;
            case 347:
                // A zero handle means "no material", so no resolver is registered and the field
                // keeps its value.
                final Long ft = AcHandle.parseHandle(value);
                if (ft != 0L) {
                    // The material object may appear later in the file, so the reference is
                    // resolved only after reading is finished.
                    readState.addHandleResolver(ft, h -> material = h.getObjectAs(AcMaterial.class));
                }
                return true;
            case 390:
                final Long plotFt = AcHandle.parseHandle(value);
                // As with the material, a zero handle means no plot style, and the reference is
                // resolved after reading.
                if (plotFt != 0L) {
                    readState.addHandleResolver(plotFt, h -> plotStyleHandle = h);
                }
                return true;
            case 410:
                layoutTabName = value;
                return true;
            case 430:
                this.colorName = value;
                return true;
           default:
               // ok, let superclass handle it
               return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull final DxfReadState readState) {
        switch (code) {
        case 92:
            // Group 92 means the proxy graphics byte count only inside the AcDbEntity subclass
            // section. In other sections the same code belongs to subclass data and goes to the
            // superclass.
            if ("AcDbEntity".equals(readState.getCurrentAutocadClass())) {
                // A negative count, for example an overflowed size, is only logged and then
                // treated as consumed. No binary reader is registered for it.
                if (value<0) Debug.error("Proxy graphics too large: %0", value);
                else readState.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, value));
                return true;
            }
            // else: Fall-through, default handling
            break;
        case 420:
            this.trueColor = value;
            return true;
        case 440:
            this.transparency = value;
            return true;
        }
        return super.setGroup(code, value, readState);
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState readState) {
        switch (code) {
        case 160:
            // Group 160 is the 64-bit form of the proxy byte count. It is accepted only when it
            // fits into an int, because the data is kept in a single byte array.
            if ("AcDbEntity".equals(readState.getCurrentAutocadClass())) {
                // Values outside 0..Integer.MAX_VALUE are logged and dropped, just like a negative
                // 92 count.
                if (value<0 || value>Integer.MAX_VALUE) Debug.error("Proxy graphics too large: %0", value);
                else readState.addFinishReadResolver(this, "BINARY_310", new ProxyGraphicsReadHandler(this, (int)value));
                return true;
            }
            // else: Fall-through, default handling
            break;
        }
        return super.setGroup(code, value, readState);
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState readState) {
        // Group codes 210/220/230 set the components one by one, so the vector read from DXF may
        // not be unit length. It is normalized here, for example (0,0,2) becomes (0,0,1).
        final double upwardLength = upward.length();
        if (upwardLength != 1d) {
            // A zero-length extrusion direction cannot be normalized and rejects the whole entity.
            if (upwardLength == 0d) return false;
            upward = upward.getScaled(1d / upwardLength);
        }

        // The warning also reports whether proxy graphics exist, so an unknown entity can still be
        // shown through them.
        if (isUnknownEntity()) {
            readState.getDrawing().warnUnknownEntity(getEntityType(), this.proxyGraphicsData != null);
        }

        return super.finishRead(readState);
    }

    /**
     * Returns the elevation of the entity in OCS.
     */
    public double getArbitraryAxisElevation() {
        return this.elevation;
    }

    /**
     * Returns the transformation for arbitrary axis algorithm.
     * @return the transformation ("OCS2 for ECS"); <b>null</b> identity (no transformation).
     */
    @Nullable
    public final Transformation3D getArbitraryAxisTransformation() {
        // When the extrusion is +Z and the elevation is 0, the OCS equals the WCS, so null stands
        // for identity and saves a matrix multiply.
        final double alutude = getArbitraryAxisElevation();
        if (upwardIsZ() && alutude == 0d) return null;

        return getArbitraryAxisTransformation(upward, alutude);
    }

    /**
     * Returns the transformation for inverse arbitrary axis algorithm.
     * @return the transformation ("ECS2 for OCS"); <b>null</b> identity (no transformation).
     */
    @Nullable
    public final Transformation3D getInverseArbitraryAxisTransformation() {
        // The inverse uses the same null-for-identity shortcut as the forward transformation.
        final double altitude = getArbitraryAxisElevation();
        if (upwardIsZ() && altitude == 0d) return null;

        return getInverseArbitraryAxisTransformation(upward, altitude);
    }

    @NotNull
    public static Transformation3D getArbitraryAxisTransformation(@NotNull IVector3D normal) {
        return TrafoUtil.getArbitraryAxisTransformation(normal, 0d);
    }

    /**
     * Returns transformation for an arbitrary Z axis.
     *
     * @param normal the Z axis.
     * @param elevation   elevation ("Z")
     * @return the transformation;
     */
    @NotNull
    public static Transformation3D getArbitraryAxisTransformation(@NotNull IVector3D normal, double elevation) {
        return TrafoUtil.getArbitraryAxisTransformation(normal, elevation);
    }

    @NotNull
    public static Transformation3D getInverseArbitraryAxisTransformation(@NotNull IVector3D normal, double elevation) {
        return TrafoUtil.getInverseArbitraryAxisTransformation(normal, elevation);
    }

    @NotNull
    public Transformation3D getArbitraryAxisTransformationOrUnity() {
        final Transformation3D result = getArbitraryAxisTransformation();
        return result == null ? Transformation3D.IDENTITY : result;
    }

    @NotNull
    public Transformation3D getInverseArbitraryAxisTransformationOrUnity() {
        final Transformation3D result = getInverseArbitraryAxisTransformation();
        return result == null ? Transformation3D.IDENTITY : result;
    }

    @NotNull
    public Transformation3D transformWithArbitraryAxisTransformation(@NotNull Transformation3D trafo) {
        Transformation3D at = getArbitraryAxisTransformation();
        // The arbitrary axis transformation is applied first, then trafo, because of the order
        // trafo.mult(at). A null result leaves trafo unchanged.
        return at == null ? trafo
                          : trafo.mult(at);
    }

    /**
     * Returns the name of the layer the object resides in.
     * @return the layer's name
     */
    public final String getLayerName() {
        return this.layer.getName();
    }

    /**
     * Returns the layer the object resides in.
     * @return the layer
     */
    @Override
    @NotNull
    public final AcLayer getLayer() {
        return this.layer;
    }

    /**
     * Returns the AcLineType for this entity.
     * This may be ByBlock, ByLayer or the line type for the entity (which should be defined
     * in the drawing).
     * @return the line type
     */
    @Override
    @NotNull
    public final AcLineType getLineType() {
        return this.ltype;
    }

    /**
     * Returns the elevation of the object. This elevation is related to the
     * Object Coordinate System (OCS), <i>not</i> to the World Coordinate System!
     * To convert the OCS to the WCS use {@link #getArbitraryAxisTransformation()}
     * or {@link #getArbitraryAxisTransformationOrUnity()}.
     * @return the entity's elevation
     */
    public double getElevation() {
        return this.elevation;
    }

    /**
     * Returns the thickness value of the object. This value is related to the
     * Object Coordinate System (OCS), <i>not</i> to the World Coordinate System!
     * To convert the OCS to the WCS use {@link #getArbitraryAxisTransformation()}
     * or {@link #getArbitraryAxisTransformationOrUnity()}.
     * @return the entity's thickness
     */
    public final double getThickness() {
        return this.thickness;
    }

    /**
     * Returns the line type scale value for the entity.
     * Note that this is only valid in R13 or later files, the value is 1.0 for R12.
     * @return the line type scale value
     */
    public final double getLineTypeScale() {
        return this.lineTypeScale;
    }

    public final boolean isInvisible() {
        return invisible;
    }

    /**
     * Returns the color index of the entity.
     * This value as these specifc meanings:
     * <table border="1">
     * <tr><td><code>0</code></td><td>the color shown should be taken from BLOCK REFERENCE</td></tr>
     * <tr><td><code>1..255</code></td><td>the color is explicitly given</td></tr>
     * <tr><td><code>256</code></td><td>the color should be taken from the *ENTITY* layer.</td></tr>
     * </table>
     *
     * @return the color index, 0 or 1..256.
     */
    @Override
    public short getColorIndex() {
        return this.colorIndex;
    }

    /**
     * Returns the true color information of the entity.
     * @return the true color; the value {@link Integer#MIN_VALUE} indicates that no
     *  true color is set.
     */
    @Override
    public int getTrueColor() {
        return trueColor;
    }

    /**
     * Sets the true color information for the object.
     *
     * A property change event with property {@code "ac.color"} is fired
     * only if the "effective" color value has been changed because of this
     * operation. This effective value may differ from the explicitly set color.
     *
     * @param color
     *            either {@link Integer#MIN_VALUE} (meaning this property is unset)
     *            or the value of the color.
     */
    @Override
    public void setTrueColor(final int color) {
        if (color != this.trueColor) {
            // The old and new effective colors are compared because true color may be hidden by
            // the other color properties. No event fires when only an unused part changes.
            final AcColor oldColor = getAcColor();
            trueColor = color;
            final AcColor newColor = getAcColor();
            if (! newColor.equals(oldColor)) {
                firePropertyChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Returns the name of the color.
     *
     * @return the color name or {@code null} if not set
     */
    @Override
    @Nullable
    public String getColorName() {
        return colorName;
    }

    /**
     * Sets the color name.
     *
     * A property change event with property {@code "ac.color"} is fired
     * only if the "effective" color value has been changed because of this
     * operation. This effective value may differ from the explicitly set color.
     *
     * @param name the color name or {@code null} for not set
     */
    @Override
    public void setColorName(@Nullable final String name) {
        // This is a null-safe inequality test. Setting the same name again, or null over null,
        // changes nothing.
        if (name == null ? colorName != null: !name.equals(colorName)) {
            final AcColor oldColor = getAcColor();
            colorName = name;
            final AcColor newColor = getAcColor();
            if (! newColor.equals(oldColor)) {
                firePropertyChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Returns the (AutoCAD style) color of the object. The color is defined as a
     * use case.
     *
     * @return the color
     */
    @Override
    @NotNull
    public AcColor getAcColor() {
        return AcColor.getAcColorFromProperties(this);
    }

    @NotNull
    public AcColor getDrawColor() {
        return getAcColor();
    }

    /**
     * Sets the AutoCAD style color information for an object. This call has no
     * effect when the given <code>color</code> is equal to the
     * {@link #getAcColor()} result.
     *
     * <p>
     * Note that this call fires a single change event for the color as a whole.
     *
     * @param color
     *            the given AutoCAD style color.
     * @see AcColor#setAcColorToProperties(ColoredObject, AcColor)
     */
    @Override
    public void setAcColor(@NotNull final AcColor color) {
        final AcColor oldColor = getAcColor();
        if (!color.equals(oldColor)) {
            // Property events are switched off while the individual color fields are set.
            // Otherwise each setter would fire its own "ac.color" event, and only one combined
            // event should be sent.
            final SwitchablePropertyChangeSupport propertyChangeSupport = getPropertyChangeSupport();
            propertyChangeSupport.disable();
            try {
                AcColor.setAcColorToProperties(this, color);
            } finally {
                propertyChangeSupport.reenable();
            }
            // This event is fired directly on the support object after it is switched back on,
            // with the color that was requested as the new value.
            propertyChangeSupport.firePropertyChange("ac.color", oldColor, color);
        }
    }

    /**
     * Returns the transparency value.
     * @return
     *  the value used for the transparency. The highest byte indicates the transparency type:
     *  <code>0x01000000</code> is ByLayer, <code>0</code> is ByBlock, and for <code>0x02000000</code>
     *  the lowest byte denotes the transparency value.
     */
    @Override
    public int getTransparency() {
        return transparency;
    }

    /**
     * Sets the transparency property (DWG attribute).
     *
     * @param transparency the new value, for more information see {@link #getTransparency()}.
     */
    @Override
    public void setTransparency(final int transparency) {
        // A transparency change fires "ac.color" only if it changes the effective AcColor.
        if (transparency != this.transparency) {
            final AcColor oldColor = getAcColor();
            this.transparency = transparency;
            final AcColor newColor = getAcColor();
            if (! newColor.equals(oldColor)) {
                firePropertyChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Only V2007 or newer
     */
    @Override
    @Nullable
    public AcMaterial getMaterial() {
        return material;
    }

    public void setMaterial(@Nullable final AcMaterial material) {
        // The comparison is by reference, so an equal but distinct material object still counts as
        // a change.
        if (material != this.material) {
            final AcMaterial oldMaterial = this.material;
            this.material = material;
            firePropertyChange("MATERIAL", oldMaterial, material);
        }
    }

    /**
     * Returns the handle to the plot style.
     * @return the handle or null
     */
    @Nullable
    public AcHandle getPlotStyleHandle() {
        return plotStyleHandle;
    }

    /**
     * Sets the plot style handle (DWG attribute).
     * @param plotStyleHandle the handle
     */
    public void setPlotStyleHandle(@Nullable final AcHandle plotStyleHandle) {
        this.plotStyleHandle = plotStyleHandle;
    }

    @Nullable
    public ShadowMode getShadowMode() {
        return shadowMode;
    }

    public void setShadowMode(@Nullable final ShadowMode shadowMode) {
        this.shadowMode = shadowMode;
    }

    /**
     * Gets a flag controlling whether the current item is in the Tile Mode environment.
     *
     * @return the flag; <code>true</code> means that the item is a paperspace item.
     * @see #isInPaperSpace()
     * @see #isInModelSpace()
     */
    public boolean getTile() {
        return this.tile;
    }

    /**
     * Returns information whether the object in paper space.
     * @return {@code true} when the object belongs to paper space
     * @see #isInModelSpace()
     */
    public boolean isInPaperSpace() {
        return this.tile;
    }

    /**
     * Returns information whether the object in model space.
     * @return {@code true} when the object belongs to model space
     * @see #isInPaperSpace()
     */
    public boolean isInModelSpace() {
        return !this.tile;
    }

    @NotNull
    public final IVector3D getUpwardDirection() {
        return upward;
    }

    /**
     * Returns the flag upwardIsZ.
     * @return the upwardIsZ value
     */
    public final boolean upwardIsZ() {
        // Only an exactly axis-aligned positive Z counts. Tiny X/Y residues or a -Z direction need
        // the full arbitrary axis transformation.
        return this.upward.getX() == 0.0 && this.upward.getY() == 0.0 && this.upward.getZ() > 0.0;
    }

    /**
     * AutoCAD 2000+
     * @return paper space layout name
     */
    public String getLayoutTabName() {
        return layoutTabName;
    }

    // ###################################################################

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S argument) {
        converter.convert(this, argument);
    }

    /**
     * Call this entities visit method.
     *
     * This basically is an implementation of the visitor design pattern.
     * @param visitor the visitor object
     */
    public abstract void accept(@NotNull AcEntityVisitor visitor);

    /**
     * Returns the collector containing this entity.
     * @return an entity collector, {@code null} by default
     */
    @Nullable
    public AcEntityCollector getEntityCollector() {
        return null;
    }

    @NotNull
    public abstract String getEntityType();

    @Override
    @NotNull
    public String getDxfRecordName() {
        return getEntityType();
    }

    protected void setHasExplicitZ() {
        this.hasExplicitZ = true;
    }

    /**
     * This is applied only while no explicit Z was read or set. An elevation coming from an outer
     * context must not override one given in the file.
     */
    void setExternalZ(final double elevation) {
        if (!this.hasExplicitZ) {
            this.elevation = elevation;
        }
    }

    // ###################################################################

    @Override
    public void collectProperties(@NotNull final Consumer<PropertyInfo> result) {
        super.collectProperties(result);

        result.accept(ObjectPropertyInfo.get("infLayer", getLayerName(), getLayer(), 8));
        result.accept(ObjectPropertyInfo.get("infLineType", ltype.getName(), ltype, 6));
        result.accept(ObjectPropertyInfo.get("infColor", AcColor.getAcColor(this.colorIndex), 62));
        if (this.elevation != 0d)
            result.accept(ObjectPropertyInfo.get("infElevation", this.elevation, 38));
        if (this.thickness != 0d)
            result.accept(ObjectPropertyInfo.get("infThickness", this.thickness, 39));
        result.accept(ObjectPropertyInfo.get("infTile", I18n.getString(this.tile ? "valPaperSpace" : "valModelSpace"), 67));
        // Visibility, line type scale, layout tab and line weight exist only from R13 on, so they
        // are listed only for such drawings.
        if (getDrawing().isR13orNewer()) {
            result.accept(ObjectPropertyInfo.get("infVisibilityFlag", I18n.getString(this.invisible ? "valInvisible" : "valVisible"), 60));
            if (this.lineTypeScale != 1.0d)
                result.accept(ObjectPropertyInfo.get("infLtScale", this.lineTypeScale, 48));
            if (layoutTabName != null) {
                result.accept(ObjectPropertyInfo.get("infLayoutTabName", layoutTabName, 410));
            }
            result.accept(ObjectPropertyInfo.get("infLineWeight", LineWeight.getDescription(this.lineWeightEnum), 370));
        }
        if (getVersion().isSameOrNewer(EXTENDED_COLOR_VERSION)) {
            if (this.trueColor != Integer.MIN_VALUE) {
                result.accept(ObjectPropertyInfo.get("infTrueColor", new Color(this.trueColor), 420));
            }
            if (this.colorName != null) {
                final AcObjects objects = getDrawing().getObjects();
                // Named colors can only be resolved when the drawing has an objects section.
                // Without one the name is not listed at all.
                if (objects != null) {
                    final AcDbColor color = objects.getNamedColor(this.colorName);
                    result.accept(ObjectPropertyInfo.get("infNamedColor", this.colorName, color, 430));
                }
            }
            String value;
            // Only the high byte selects the kind. 0 means ByBlock and 0x02000000 means explicit,
            // with the value in the lowest byte, for example 0x0200007F shows as 127. Every other
            // high byte is shown as ByLayer.
            switch (this.transparency & ~0xffffff) {
                case 0:
                    value = I18n.getString("valTransparencyByBlock");
                    break;
                case 0x02000000:
                    value = Integer.toString(this.transparency & 0x0ff);
                    break;
                default:
                    value = I18n.getString("valTransparencyByLayer");
                    break;
            }
            result.accept(ObjectPropertyInfo.get("infTransparency", value, 440));
            if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
                if (material != null) {
                    result.accept(ObjectPropertyInfo.get("infMaterial", material.getHandle(), 347));
                }
                if (plotStyleHandle != null) {
                    result.accept(ObjectPropertyInfo.get("infPlotStyle", plotStyleHandle, 390));
                }
                if (shadowMode != null) {
                    final String key;
                    switch (shadowMode) {
                        case CastsShadows: key = "valShadowCast"; break;
                        case ReceivesShadows: key = "valShadowReceive"; break;
                        case CastsAndReceivesShadows: key = "valShadowCastAndReceive"; break;
                        default: key = "valShadowIgnore"; break;
                    }
                    result.accept(ObjectPropertyInfo.get("infShadowMode", I18n.getString(key), 284));
                }
            }
        }
        if (!upwardIsZ()) {
            result.accept(ObjectPropertyInfo.get("infUpwardDir", upward, 210));
        }

        if (proxyGraphicsData != null) {
            // The debug switch decides between a decoded dump of the proxy graphics and a plain
            // hex dump of the raw bytes.
            if (DEBUG_PROXY_DATA) {
                try {
                    final ProxyGraphics pg = getProxyGraphics();
                    if (pg != null && !pg.isEmpty()) {
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // noinspection IOResourceOpenedButNotSafelyClosed
                        try (final PrintStream ps = new PrintStream(baos, false, "utf-8")) {
                            pg.dump(ps);
                        }
                        // The group code shown for the length depends on the version, 160 from
                        // 2013 on and 92 before. 310 is the data code.
                        result.accept(ObjectPropertyInfo.get("infProxyGraphics", new String(baos.toByteArray(), "utf-8"), getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013) ? 160 : 92, 310));
                    }
                } catch (final Throwable t) {
                    Debug.warn(t);
                }
            } else {
                result.accept(ObjectPropertyInfo.get("infProxyGraphics", Utility.toHexDump(proxyGraphicsData), getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2013) ? 160: 92, 310));
            }
        }
    }

    // ###################################################################

    @Override
    public void prepareWrite(@NotNull WritePreparator prep) {
        /* nothing to do */
    }

    protected void writePreamble(@NotNull ExtendedDxfWriter out, boolean writeZ, @Nullable List<DxfGroup> extraGroups) throws AcException {
        String className = getMainAutocadClassName();
        // Subclasses without a main AutoCAD class name cannot write the closing subclass marker,
        // so writing stops here.
        if (className == null) throw new AcInternalException("Writing class without class name!");

        writePreamble(out, className, writeZ, extraGroups);
    }

    protected void writePreamble(@NotNull ExtendedDxfWriter out, @NotNull String className, @Nullable List<DxfGroup> extraGroups) throws AcException {
        writePreamble(out, className, false, extraGroups);
    }

    protected void writePreamble(@NotNull ExtendedDxfWriter out, boolean writeZ) throws AcException {
        String className = getMainAutocadClassName();
        assert className != null;

        writePreamble(out, className, writeZ, null);
    }

    protected void writePreamble(@NotNull ExtendedDxfWriter out, @NotNull String className) throws AcException {
        writePreamble(out, className, false, null);
    }

    protected void writePreamble(@NotNull ExtendedDxfWriter out, @NotNull String className, boolean writeZ,  @Nullable List<DxfGroup> extraGroups) throws AcException {
        writePreamble(out, className, writeZ, extraGroups, false);
    }

    /**
     * Group order follows the DXF entity layout. The common header, then the AcDbEntity marker and
     * common groups, then the marker of the concrete class, then elevation and thickness. Moving a
     * group across a subclass marker places it in the wrong subclass.
     */
    protected void writePreamble(@NotNull ExtendedDxfWriter out, @NotNull String className, boolean writeZ,  @Nullable List<DxfGroup> extraGroups, boolean omitProxy) throws AcException {
        final boolean r13_up = out.getVersion().isR13orNewer();

        // Handle, owner and the other object-level groups come first.
        writePreamble(out);

        // R12 files have no subclass markers, so both markers are written only for R13+.
        if (r13_up) writeSubclassMarker(out, AUTOCAD_CLASS_NAME);

        out.write(67, getTile(), false);

        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            out.write(410, layoutTabName, null);
        }
        out.write(8, getLayerName());
        // The second argument is the default. For example, a ByLayer line type is omitted from the
        // output.
        out.write(6, ltype.getName(), "ByLayer");
        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            out.writeHandle(347, this.material, false);
        }
        // Color is left out when it equals the default from getDefaultColor, which is 256
        // (ByLayer) unless a subclass changes it.
        out.writeInt16(62, getColorIndex(), getDefaultColor());
        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            out.writeInt16(370, this.lineWeightEnum, -1);
        }

        if (r13_up) {
            out.writeFloat(48, getLineTypeScale(), 1.0);
            out.write(60, isInvisible(), false);

            // bytes of proxy graphics data present
            if (! omitProxy) {
                writeProxyGraphics(out);
            }
            // Extra groups are written only for R13+, right after the proxy data and still inside
            // the AcDbEntity section.
            if (extraGroups != null) {
                for (final DxfGroup group: extraGroups) {
                    group.write(out);
                }
            }
        }

        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
            // Each value is skipped when it equals its "unset" marker. MIN_VALUE means no true
            // color and 0x01000000 means transparency ByLayer.
            out.writeInt32(420, getTrueColor(), Integer.MIN_VALUE);
            out.write(430, getColorName(), null);
            out.writeInt32(440, this.transparency, 0x01000000);
        }

        if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            out.write(390, this.plotStyleHandle, null);
            if (shadowMode != null) {
                // The shadow mode is written as its enum ordinal, so the constant order of
                // ShadowMode must match the DXF values.
                out.writeInt16(284, shadowMode.ordinal());
            }
        }

        if (r13_up) {
            // all entities have this
            writeSubclassMarker(out, className);
        }

        // Only entities that keep elevation and thickness in these common groups ask for them.
        // Others write Z inside their own coordinates.
        if (writeZ) {
            out.writeFloat(38, getElevation(), 0d);
            out.writeFloat(39, getThickness(), 0d);
        }
    }

    protected void writeProxyGraphics(@NotNull ExtendedDxfWriter out) throws AcException {
        if (this.proxyGraphicsData != null) {
            // From 2010 on the byte count is written as a 64-bit group 160, before that as a
            // 32-bit group 92. The data always follows in 310.
            if (out.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
                out.writeInt64(160, this.proxyGraphicsData.length);
            }
            else {
                out.writeInt32(92, this.proxyGraphicsData.length);
            }
            out.write(310, this.proxyGraphicsData);
        }
    }

    protected short getDefaultColor() {
        // 0x100 is 256, which means ByLayer.
        return 0x100;
    }

    protected void writeUpward(final ExtendedDxfWriter out) throws AcException {
        // A +Z extrusion is the DXF default and is not written.
        if (! upwardIsZ()) {
            out.write(210, getUpwardDirection());
        }
    }

    // ###################################################################

    /**
     * Sets the color of the entity.
     * See {@link #getColorIndex()} for allowed values.
     * @param colorIndex the new color
     */
    @Override
    public void setColorIndex(final short colorIndex) {
        if (colorIndex<0 && colorIndex> 256) throw new IllegalArgumentException("Unallowed color index "+colorIndex);
        if (colorIndex != this.colorIndex) {
            final AcColor oldColor = getAcColor();
            this.colorIndex = colorIndex;
            final AcColor newColor = getAcColor();
            if (! newColor.equals(oldColor)) {
                firePropertyChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Returns the color index of the entity.
     * See {@link #getColorIndex()} for possible values.
     *
     * @return the color index
     * @see #setColor(short)
     * @deprecated Use {@link #getColorIndex()}
     */
    @Deprecated
    public short getColor() {
        return getColorIndex();
    }

    /**
     * Sets the color of the entity.
     * See {@link #getColorIndex()} for allowed values.
     *
     * @param color the new color
     * @see #getColor()
     * @deprecated Use {@link #setColorIndex(short)}
     */
    @Deprecated
    public void setColor(final short color) {
        setColorIndex(color);
    }

    /**
     * Assigns a new layer to the object.
     * Fires a property change event.
     *
     * @param layer the new layer
     */
    public void setLayer(@NotNull final AcLayer layer) {
        // The table dependency of the old layer is removed and one for the new layer is added, so
        // usage counts stay balanced. The event fires between these two steps.
        if (layer != this.layer) {
            final AcLayer oldLayer = this.layer;
            if (oldLayer != null)
                unregisterTableDependency(oldLayer);
            this.layer = layer;
            firePropertyChange("AC.LAYER", oldLayer, layer);
            registerTableDependency(layer);
        }
    }

    /**
     * Sets the line type for this entity, Fires a property change event.
     * @param ltype the new line type
     */
    @Override
    public void setLineType(@NotNull final AcLineType ltype) {
        // This is the same dependency bookkeeping for line types as in setLayer.
        if (ltype != this.ltype) {
            final AcLineType oldLType = this.ltype;
            if (oldLType != null)
                unregisterTableDependency(oldLType);
            this.ltype = ltype;
            firePropertyChange("AC.LTYPE", oldLType, ltype);
            registerTableDependency(ltype);
        }
    }

    /**
     * Sets the elevation of the object.
     * Fires a property change event.
     *
     * @param elevation the altitude.
     */
    public void setElevation(final double elevation) {
        if (elevation != this.elevation) {
            final double oldELevation = this.elevation;
            this.elevation = elevation;
            firePropertyChange(PROPERTY_ELEVATION, oldELevation, elevation);
        }
    }

    /**
     * Sets the thickness value.
     * Fires a property change event.
     *
     * @param thickness
     *            the thickness
     */
    public void setThickness(final double thickness) {
        if (thickness != this.thickness) {
            final double oldThickness = this.thickness;
            this.thickness = thickness;
            firePropertyChange(PROPERTY_THICKNESS, oldThickness, thickness);
        }
    }

    /**
     * Set the line type scale.
     * Fires a property change event.
     *
     * @param lineTypeScale the line type scale.
     */
    public void setLineTypeScale(final double lineTypeScale) {
        if (lineTypeScale != this.lineTypeScale) {
            final double oldScale = this.lineTypeScale;
            this.lineTypeScale = lineTypeScale;
            firePropertyChange(PROPERTY_LTSCALE, oldScale, lineTypeScale);
        }
    }

    public void setInvisible(final boolean invisible) {
        if (invisible != this.invisible) {
            this.invisible = invisible;
            firePropertyChange(PROPERTY_VISIBLE, invisible, !invisible);
        }
    }

    public void setTile(final boolean tile) {
        if (tile != this.tile) {
            this.tile = tile;
            firePropertyChange(PROPERTY_TILE, !tile, tile);
        }
    }

    public void setUpward(@Nullable final IVector3D upward) {
        final Vector3D newUp;
        // A null or zero-length input resets the extrusion to +Z. Any other input is copied and
        // normalized, so the stored direction is always unit length.
        if (upward == null || upward.length() == 0d) {
            newUp = new Vector3D(IVector3D.Z_AXIS);
        }
        else {
            newUp = new Vector3D(upward);
            newUp.normalize();
        }
        final IVector3D oldUp = this.upward;
        // The comparison is by value, so setting the same direction again fires no event.
        if (! newUp.equals(oldUp)) {
            this.upward = newUp;
            firePropertyChange(PROPERTY_UPWARD, oldUp, newUp);
        }
    }

    @Nullable
    public byte[] getProxyGraphicsData() {
        return proxyGraphicsData;
    }

    @Nullable
    public ProxyGraphics getProxyGraphics() {
        // A new ProxyGraphics wrapper is created on every call over the stored bytes. It is not
        // cached.
        return proxyGraphicsData == null ? null : new ProxyGraphics(this, proxyGraphicsData);
    }

    /**
     * The array is stored as given. Later changes to it by the caller change this entity's proxy
     * data.
     */
    public void setProxyGraphicsData(byte[] proxyGraphicsData) {
        this.proxyGraphicsData = proxyGraphicsData;
    }

    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo) {
        addBounds(bounds, trafo, RayBoundsHandling.Ignore, true);
    }

    public void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling) {
        addBounds(bounds, trafo, rayBoundsHandling, true);
    }

    /**
     * Extends the passed bounding box using this Entity's point.
     * @param rayBoundsHandling whether to return a finite bounds in the case of infinite entities,
     *    or if the box should grow to infinite size.
     * @param complete whether to include potential sub Entities.
     * @param bounds the bounds to extend.
     * @param trafo the transformation to be applied
     */
    public abstract void addBounds(@NotNull final VariableBounds3D bounds, @NotNull final Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean complete);

    @NotNull
    public BoundingBox3D getBoundingBox() {
        return getBoundingBox(Transformation3D.IDENTITY);
    }

    @NotNull
    public BoundingBox3D getBoundingBox(@NotNull RayBoundsHandling rayBoundsHandling) {
        return getBoundingBox(Transformation3D.IDENTITY, rayBoundsHandling);
    }

    @NotNull
    public BoundingBox3D getBoundingBox(@NotNull Transformation3D trafo) {
        return getBoundingBox(trafo, RayBoundsHandling.Ignore);
    }

    @NotNull
    public BoundingBox3D getBoundingBox(@NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling) {
        return getBoundingBox(trafo, rayBoundsHandling, true);
    }

    /**
     * A fresh, empty box is grown by addBounds. An entity that adds nothing gives an empty box.
     */
    @NotNull
    public BoundingBox3D getBoundingBox(@NotNull Transformation3D trafo, @NotNull RayBoundsHandling rayBoundsHandling, boolean complete) {
        final BoundingBox3D result = new BoundingBox3D();
        addBounds(result, trafo, rayBoundsHandling, complete);
        return result;
    }

    /**
     * Gets the list of all sub entities. This may be null, if there are no sub entities.
     * This method <b>must</b> be overwritten in all entities which may hold sub entities.
     * @return the list; values in the list must be typed as AcEntity;
     *         may be <b>null</b>.
     */
    @Nullable
    public Collection<AcEntity<?>> getSubEntities() {
        return null;
    }

    /**
     * The collection gets an initial capacity equal to the number of sub entities. It also carries
     * the terminator type, so a SEQEND-like end entity can be emulated.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public AcEntitySet<?> getSubEntitySet() {
        final Collection<AcEntity<?>> subEntities = getSubEntities();
        if (subEntities == null) return null;

        final AcEntitySet subEntitySet = new AcEntityCollection<>(getDrawing(), getSubEntityTerminatorType(), subEntities.size());
        for (final AcEntity<?> subEntity : subEntities) {
            subEntitySet.addEntity(subEntity);
        }
        return subEntitySet;
    }

    /**
     * Returns the entity type of the implicitly generated (virtual) terminator entity
     * for entity sets created by {@link #getSubEntitySet()}.
     * @return the special entity name or <code>null</code>.
     */
    @Nullable
    protected String getSubEntityTerminatorType() {
        return null;
    }

    /**
     * Returns the number of times a single entity is used.
     * @return the usage count, 1 by default.
     */
    public int getSubEntityUsageCount() {
        return 1;
    }

    @Nullable
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return null;
    }

    public boolean isViewport() {
        return false;
    }

    public boolean hasUndeterminedLineType() {
        return AcLineType.isUndeterminedLineType(this.ltype, this.layer);
    }

    public AcLineType getDeterminedLineType() {
        // An undetermined line type, for example ByBlock with no block context, gives null instead
        // of a guess.
        if (hasUndeterminedLineType()) return null;
        if (this.ltype.isByLayer()) return this.layer.getLineType();
        return this.ltype;
    }

    /**
     * Returns the transformation applied on the entity before applying the arbitrary axis
     * /extrusion transformation.
     * @return the transformation
     * @see #getArbitraryAxisTransformationOrUnity()
     */
    @NotNull
    public Transformation3D getBasicInsertionTransformation() {
        return getArbitraryAxisTransformationOrUnity();
    }

    public boolean isUnknownEntity() {
        return false;
    }

    // line weight properties

    @Override
    public short getLineWeightEnum() {
        return lineWeightEnum;
    }

    @SuppressWarnings("WeakerAccess")
    public short getLineWeightEnum(final short defaultValue, @NotNull final AcLayer owningLayout) {
        return LineWeight.determineLineWeight(this.lineWeightEnum, defaultValue, this.layer, owningLayout);
    }

    public void setLineWeightEnum(final short lineWeightInMillimeter) {
        if (! LineWeight.isAllowedValue(lineWeightInMillimeter)) {
            Debug.warn("Not allowed line weight enum value: %0", lineWeightInMillimeter);
        }
        if (lineWeightInMillimeter != this.lineWeightEnum) {
            final short oldWeightInMillimeter = this.lineWeightEnum;
            this.lineWeightEnum = lineWeightInMillimeter;
            firePropertyChange("AC.lineWeight", oldWeightInMillimeter, lineWeightInMillimeter);
        }
    }

    // ************************************************************************************************************
    // methods to get modified the values
    // ************************************************************************************************************

    /**
     * Gets the effective layer for the entity.
     * @param defaultLayer the layer to be used, if {@link #getLayer()} yields the "0" layer.
     * @return the effective layer.
     */
    @NotNull
    @SuppressWarnings("WeakerAccess")
    public AcLayer getLayer(@Nullable final AcLayer defaultLayer) {
        // Layer "0" is replaced by the given default layer, the usual inheritance inside blocks.
        // If both are missing, the drawing's default layer is used.
        final AcLayer layer = this.layer != null && !this.layer.isLayer0() || defaultLayer == null
                ? this.layer
                : defaultLayer;
        return layer != null ? layer
                             : getDrawing().getDefaultLayer();
    }

    /**
     * Gets actual line type to be used.
     * @param blockLineType the line type of the block.
     * @param layer         the complete layer object to be used when {@link #getLayer()} points to the "0"-layer.
     * @return the effective line type.
     */
    @NotNull
    @SuppressWarnings("WeakerAccess")
    public AcLineType getLineType(@Nullable AcLineType blockLineType, @Nullable final AcLayer layer) {
        // ByLayer goes through the effective layer, so layer "0" uses the layer argument.
        if (ltype.isByLayer()) return getLayer(layer).getLineType();

        // ByBlock takes the block's line type. Outside a block it falls back to the drawing
        // default.
        if (ltype.isByBlock()) //noinspection VariableNotUsedInsideIf
            return blockLineType != null ? blockLineType
                    : getDrawing().getDefaultLineType();

        return this.ltype;
    }

    /**
     * Gets a line type definition for this object.
     * @return the effective line type.
     */
    @NotNull
    public LineTypeDefinition getLineTypeDefinition() {
        return this.ltype.toLineTypeDefinition();
    }

    /**
     * Gets a line type definition for this object.
     * @param layer the layer to be used. If {@link #getLayer()} yields "0" this parameter is used overwriting all.
     * @param defaultType the default line type.
     * @return the effective line type.
     */
    @NotNull
    public LineTypeDefinition getLineTypeDefinition(@NotNull final AcLayer layer, @NotNull final LineTypeDefinition defaultType) {
        return this.ltype.toLineTypeDefinition().getEffectiveLineType(this.layer.getEffectiveLayer(layer), defaultType);
    }

    /**
     * Gets the color index for the entity.
     * The values are:
     * <table border="1">
     *     <tr><th>Index</th><th>Interpretation</th><th>Result</th></tr>
     *     <tr><td><code>256</code></td>
     *         <td>Index based on layer ({@link #getLayer()}). If {@link #getLayer()}
     *             returns the "0" table entry, the value from <code>layer</code>
     *             will be used instead.
     *         </td>
     *         <td>The layer's color index.</td>
     *     </tr>
     *     <tr><td><code>0</code></td>
     *         <td>Index based on surrounding block(s).</td>
     *         <td><code>defaultColorIndex</code></td>
     *     </tr>
     *     <tr><td>(other)</td><td>Absolute color index.</td>
     *         <td>Will be returned directly.</td>
     *     </tr>
     * </table>
     * Results outside <code>1</code> to <code>255</code> are replaced by <code>7</code>.
     * <p>
     * <b>Attention:</b> The result of this call may be inaccurate if an entity shall be rendered.
     * In this case use {@link #getAcColor(AcColor, AcLayer)}.
     * </p>
     *
     * @param layer             the layer to be used if {@link #getLayer()} yields the "0" table entry.
     * @param defaultColorIndex a "parent" color value (ByBlock, or from surrounding blocks)
     * @return the index.
     */
    public short getColorIndex(@Nullable final AcLayer layer, final short defaultColorIndex) {
        final short effectiveColorIndex;
        // 256 is ByLayer, with layer "0" replaced by the given layer. 0 is ByBlock and takes the
        // parent's index.
        if (256 == this.colorIndex) {
            final AcLayer effectiveLayer = this.layer != null && !this.layer.isLayer0() ? this.layer : layer;
            effectiveColorIndex = (effectiveLayer != null ? effectiveLayer : getDrawing().getDefaultLayer()).getColorIndex();
        } else if (0 == this.colorIndex) {
            effectiveColorIndex = defaultColorIndex;
        } else {
            effectiveColorIndex = this.colorIndex;
        }
        // Anything outside 1..255 becomes 7. For example, a ByBlock entity with parent index 0
        // ends up as 7.
        return effectiveColorIndex > 0 && effectiveColorIndex <= 255 ? effectiveColorIndex
                                                                                  : (short)7;
    }

    /**
     * Returns the absolute {@link AcColor color} of this entity. The returned {@link AcColor} is a
     * effective color of the entity.
     *
     * @param layer
     *            the layer which needed when this entitys layer is '0' or when true color value byLayer value is not explicitly specified.
     * @param defaultColor
     *            the color from the surrounding block or AcBlockRef. This value is used to overwrite
     *            all ByBlock values.
     * @return the modified color.
     * @deprecated Use {@link #getAcColor(AcColor, AcLayer)}
     */
    @Deprecated
    public AcColor getAcColor(@NotNull final AcLayer layer, @NotNull final AcColor defaultColor) {
        return getAcColor(defaultColor, layer);
    }

    /**
     * Returns the absolute {@link AcColor color} of this entity. The returned {@link AcColor} is a
     * effective color of the entity.
     *
     * @param defaultColor
     *            the color from the surrounding block or AcBlockRef. This value is used to overwrite
     *            all ByBlock values.
     * @param layer
     *            the layer which needed when this entitys layer is '0' or when true color value byLayer value is not explicitly specified.
     * @return the modified color.
     */
    @NotNull
    public AcColor getAcColor(@NotNull final AcColor defaultColor, @NotNull final AcLayer layer) {
        // The entity's own color resolves its ByLayer parts against the effective layer and its
        // ByBlock parts against defaultColor.
        final AcColor acColor = getAcColor().getEffectiveColor(getLayer(layer).getAcColor(), defaultColor);
        return acColor;
    }

    /**
     * Sets a couple of properties from the given {@code entity}.
     * Both entities must be part of the same model.
     *
     * @param entity the object to be taken the properties from.
     * @throws AcInternalException whenever pre-conditions fail. In this case, there will be no changes at all.
     */
    public void setBasicPropertiesFrom(@NotNull final AcEntity<?> entity) {
        // Layers, line types and materials belong to one drawing, so copying them from another
        // drawing is refused before any change is made.
        if (entity.getDrawing() != this.getDrawing()) throw new AcInternalException("Cannot set properties from different model!");

        // Each setter fires its own event and updates table dependencies. Color is copied as one
        // AcColor so only a single color event results.
        setLayer(entity.getLayer());
        setLineType(entity.getLineType());
        setLineTypeScale(entity.getLineTypeScale());
        setAcColor(entity.getAcColor());
        setLineWeightEnum(entity.getLineWeightEnum());
        setMaterial(entity.getMaterial());
        setPlotStyleHandle(entity.getPlotStyleHandle());
        setShadowMode(entity.getShadowMode());
    }

    // ###################################################################

    /**
     * Note that an entity's "type" is identical to an entity's "object type" always!!
     * @return the object type.
     */
    @Override
    @NotNull
    public String getObjectType() {
        return getEntityType();
    }

    public abstract void translate(double dx, double dy, double dz) throws AcException;

    @Nullable
    protected Vector3D getLocalTranslation(double dx, double dy, double dz) {
        return getLocalTranslation(getBasicInsertionTransformation(), dx, dy, dz);
    }

    @Nullable
    protected static Vector3D getLocalTranslation(@NotNull Transformation3D trafo, double dx, double dy, double dz) {
        // A translation in world coordinates is mapped back into the entity's local system. Null
        // means no mapping is needed, either because trafo is the identity or because it cannot be
        // inverted. Callers then use the deltas directly.
        if (! trafo.isIdentity()) {
            final Transformation3D inv = trafo.getInverse();
            if (inv != null) {
                final Vector3D v = new Vector3D(dx, dy, dz);
                inv.transform(v);
                return v;
            }
        }
        return null;
    }

    // ###################################################################

    /**
     * Returns all {@link AcBlock blocks} this entity references.
     * @return the blocks, or <b>null</b> if this entity references no block.
     */
    @Nullable
    public Collection<AcBlock> getReferencedBlocks() {
        return null;
    }

    @Nullable
    public MeasurementInfo getMeasurementInfo(@NotNull final EnumBitMask<MeasureFlags> flags) {
        return null;
    }

    // ###################################################################

    @Override
    @SuppressWarnings("unchecked")
    protected T createAndRegisterDeepClone(@NotNull final CloneContext context, @NotNull final Drawing drawing) {
        // An entity inside a block is cloned through its block, so the clone ends up in the cloned
        // block rather than directly in the target drawing. If the block has no clone yet, cloning
        // the block registers a clone of this entity as well, and that registered clone is
        // returned instead of creating a second one.
        if (enclosingBlock != null) {
            final AcBlock blockClone = context.getRegisteredClone(enclosingBlock);
            if (blockClone == null) {
                enclosingBlock.createAndRegisterDeepClone(context, drawing);
                return (T)context.getRegisteredClone(this);
            }
            // The block clone already exists, so only this entity is cloned and appended to it.
            final T entityClone = getDeepClone(context);
            blockClone.addEntity(entityClone);
            return entityClone;
        }
        // A top-level entity is cloned and added straight to the target drawing.
        final T result = getDeepClone(context);
        drawing.addEntity(result);
        return result;
    }

    // ###################################################################

    @Override
    protected void onActivation() {
        super.onActivation();
        final Drawing drawing = getDrawing();

        // Activation adds a reference to the layer and line type, and deactivation removes it
        // again in reverse. Both must stay paired.
        layer.reference();
        ltype.reference();

        // Table listeners are needed only for drawings that can change. They keep the entity valid
        // when its layer or line type is removed or replaced.
        if (drawing.isChangeable()) {
            drawing.getTables().getTableLAYER().addObjectCollectionListener(new AcObjectCollectionListener<AcLayer>() {
                @Override public void objectAdded(@NotNull final AcObjectSet<? extends AcLayer> source, @NotNull final AcLayer addedObject) {}
                @Override
                public void objectRemoved(@NotNull final AcObjectSet<? extends AcLayer> source, @NotNull final AcLayer removedObject) {
                    if (removedObject == layer) {
                        // A removed layer is replaced by the default layer, so the entity never
                        // points to a layer that is no longer in the table.
                        setLayer(getDrawing().getDefaultLayer());
                    }
                }
                @Override
                public void objectReplaced(@NotNull final AcObjectSet<? extends AcLayer> source, @NotNull final AcLayer oldObject, @NotNull final AcLayer newObject) {
                    if (oldObject == layer) {
                        setLayer(newObject);
                    }
                }

                @NotNull
                @Override public Object getMarker() {
                    // The entity itself is the marker, which lets onDeactivation remove exactly
                    // these listeners.
                    return AcEntity.this;
                }
            });
            drawing.getTables().getTableLTYPE().addObjectCollectionListener(new AcObjectCollectionListener<AcLineType>() {
                @Override public void objectAdded(@NotNull final AcObjectSet<? extends AcLineType> source, @NotNull final AcLineType addedObject) {}
                @Override
                public void objectRemoved(@NotNull final AcObjectSet<? extends AcLineType> source, @NotNull final AcLineType removedObject) {
                    if (removedObject == ltype) {
                        // A removed line type falls back to ByLayer.
                        setLineType(getDrawing().getByLayerLineType());
                    }
                }
                @Override
                public void objectReplaced(@NotNull final AcObjectSet<? extends AcLineType> source, @NotNull final AcLineType oldObject, @NotNull final AcLineType newObject) {
                    if (oldObject == ltype) {
                        setLineType(newObject);
                    }
                }

                @NotNull
                @Override public Object getMarker() {
                    return AcEntity.this;
                }
            });
        }
    }

    @Override
    protected void onDeactivation() {
        // Listeners exist only for changeable drawings, matching the condition used at activation.
        if (isChangeableModel()) {
            final Drawing drawing = getDrawing();
            drawing.getTables().getTableLAYER().removeObjectCollectionListenerByMarker(this);
            drawing.getTables().getTableLTYPE().removeObjectCollectionListenerByMarker(this);
        }
        if (ltype != null) ltype.unReference();
        if (layer != null) layer.unReference();
        super.onDeactivation();
    }

    // ###################################################################

    public void moveTo(@NotNull final AcEntityCollector target) {
        // The entity is first removed from its current owner, a block or the drawing, and then
        // added to the target.
        if (enclosingBlock != null) {
            enclosingBlock.removeEntity(this);
        } else {
            final Drawing drawing = getDrawing();
            drawing.removeEntity(this);
        }
        target.addEntity(this);
    }

    /**
     * Remove me from the owning collector.
     * This call takes the entity's enclosingBlock as well as its drawing into account.
     * @return {@code true} on success, {@code false} if entity not found
     */
    protected boolean removeMe() {
        if (enclosingBlock != null) {
            return enclosingBlock.removeEntity(this);
        } else {
            final Drawing drawing = getDrawing();
            return drawing.removeEntity(this);
        }
    }

    // ###################################################################

    @NotNull
    protected EnumBitMask<PrivacyLeakFlags> getBasicPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @NotNull
    protected EnumBitMask<PrivacyLeakFlags> getBasicPrivacyLeakFlagsDxf() {
        // DXF output also exposes names, so the Name flag is added to the basic leak flags.
        return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
    }

    // ###################################################################

    public static class AnnotationScaleSetup<E extends AcEntity<E>, T> {
        @NotNull private final E basicEntity;
        @NotNull private final AcLayer basicLayer;
        // null for the non-scaled case
        @Nullable private final AcScale scale;
        @Nullable private final AcViewport viewport;
        @NotNull private final IPoint3D fixPoint;
        private final double scaleFactor;
        @NotNull private final T element;

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcLayer basicLayer, @NotNull final AcScale scale, @Nullable final AcViewport viewport, @NotNull final AcScale srcScale, @NotNull final IPoint3D fixPoint, @NotNull final T element) {
            this.basicEntity = basicEntity;
            this.basicLayer = basicLayer;
            this.scale = scale;
            this.viewport = viewport;
            this.fixPoint = fixPoint;
            // The factor converts from the source scale to the target scale and is used around
            // fixPoint.
            this.scaleFactor = scale.getScalingFactorFrom(srcScale);
            this.element = element;
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcScale scale, @Nullable final AcViewport viewport, @NotNull final AcScale srcScale, @NotNull final IPoint3D fixPoint, @NotNull final T element) {
            this(basicEntity, basicEntity.getLayer(), scale, viewport, srcScale, fixPoint, element);
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcLayer basicLayer, @Nullable final AcViewport viewport, @NotNull final T element) {
            this.basicEntity = basicEntity;
            this.basicLayer = basicLayer;
            this.scale = null;
            this.viewport = viewport;
            // An invalid fix point makes getScalingTransformation return the identity.
            this.fixPoint = IPoint3D.INVALID; // no fix point needed!
            this.scaleFactor = 1;
            this.element = element;
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @Nullable final AcViewport viewport, @NotNull final T element) {
            this(basicEntity, basicEntity.getLayer(), viewport, element);
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcLayer basicLayer, @NotNull final AcScale scale, @NotNull final AcScale srcScale, @NotNull final IPoint3D fixPoint, @NotNull final T element) {
            this(basicEntity, basicLayer, scale, null, srcScale, fixPoint, element);
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcScale scale, @NotNull final AcScale srcScale, @NotNull final IPoint3D fixPoint, @NotNull final T element) {
            this(basicEntity, basicEntity.getLayer(), scale, srcScale, fixPoint, element);
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final AcLayer basicLayer, @NotNull final T element) {
            this(basicEntity, basicLayer, null, element);
        }

        AnnotationScaleSetup(@NotNull final E basicEntity, @NotNull final T element) {
            this(basicEntity, basicEntity.getLayer(), element);
        }

        @NotNull
        public E getBasicEntity() {
            return basicEntity;
        }

        @NotNull
        public AcLayer getBasicLayer() {
            return basicLayer;
        }

        @Nullable
        public AcScale getScale() {
            return scale;
        }

        @Nullable
        public AcViewport getViewport() {
            return viewport;
        }

        @NotNull
        public IPoint3D getFixPoint() {
            return fixPoint;
        }

        public double getScaleFactor() {
            return scaleFactor;
        }

        @NotNull
        public T getElement() {
            return element;
        }

        @NotNull
        public Transformation3D getScalingTransformation() {
            // Scaling is done around the fix point so that point stays in place, for example a
            // factor of 2 around (1,0,0) sends (2,0,0) to (3,0,0).
            return fixPoint.isSane() ? Transformation3D.createScaling(scaleFactor).around(fixPoint) : Transformation3D.IDENTITY;
        }
    }

    // ###################################################################

    @NotNull
    public AcEntity<?> specialize(@NotNull final DxfReadState readState, final boolean keepModel) throws AcException {
        return this;
    }

    // ###################################################################

    @Override
    protected void collectReferences(@NotNull final HandleCollector result) {
        super.collectReferences(result);
        result.add(layer);
        result.add(ltype);
        result.add(material);
        result.add(plotStyleHandle);
    }

    // ###################################################################

    public boolean hasFixedAnnotationScaleOrientation() {
        final RootExtendedDataEntry eed = getExtendedData(APPID_FIXED_ANNOTATION_ORIENTATION);
        if (eed != null) {
            final DxfGroup[] groups = eed.getGroups(false);
            // The flag is read only when the first group of the AcadAnnoPO data is a 1070 integer.
            // Any other layout counts as false.
            if (groups.length >= 1 && groups[0].getCode() == 1070) {
                return groups[0].booleanValue();
            }
        }
        return false;
    }

    public void setFixedAnnotationScaleOrientation(final boolean fixedAnnotationScaleOrientation) {
        final boolean oldState = hasFixedAnnotationScaleOrientation();
        // No change means no write, so the existing extended data stays as it is.
        if (fixedAnnotationScaleOrientation == oldState) return;

        // This replaces the whole AcadAnnoPO entry with a single boolean group.
        setRootExtendedDataEntry(new RootExtendedDataEntry(APPID_FIXED_ANNOTATION_ORIENTATION, EED.createBooleanEntry(fixedAnnotationScaleOrientation)));
    }

    // ###################################################################

    @Nullable
    public AcDictionary getAnnotationScalesDictionary() {
        // The scales are found through the extension dictionary, in the AcDbContextDataManager
        // dictionary under ACDB_ANNOTATIONSCALES. Any missing level gives null.
        final AcDictionary extensionDictionary = getExtensionDictionary();
        if (extensionDictionary != null) {
            final AcDictionary contextDataManager = extensionDictionary.getObjectAs(KEY_CONTEXT_DATA_MANAGER, AcDictionary.class);
            if (contextDataManager != null) {
                return contextDataManager.getObjectAs(KEY_ANNOTATION_SCALES, AcDictionary.class);
            }
        }
        return null;
    }

    @Nullable
    public AcScale getDefinitionScale() {
        final AcDictionary annotationScales = getAnnotationScalesDictionary();
        if (annotationScales != null) {
            final AcDictionary.Entry[] entries = annotationScales.getEntries();
            // The first entry is taken as the definition scale.
            if (entries.length > 0) {
                final AcAnnotationScaleContextData context = entries[0].getObjectAs(AcAnnotationScaleContextData.class);
                if (context != null) {
                    return ((AnnotationScaleContextData) context.getContextData()).getScale();
                }
            }
        }
        return null;
    }

    /**
     * @param <C> the type of context data object maintaining the data
     * @return a collection of {@link AcScale scales} with their related context data.
     * If none are referenced, the result will be empty. Context data referencing a
     * {@code null} scale is skipped.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    protected <C extends AcAnnotationScaleContextData<C, ?>> Dict<AcScale,C> getAnnotationScales(@NotNull final Class<C> cc) {
        final AcDictionary annotationScales = getAnnotationScalesDictionary();
        if (annotationScales != null) {
            final Map<AcScale,C> result = new HashMap<>();
            final AcDictionary.Entry[] entries = annotationScales.getEntries();
            // Entries of another context data class are skipped. When two entries share a scale,
            // the later one replaces the earlier one in the map.
            for (final AcDictionary.Entry entry: entries) {
                final C context = entry.getObjectAs(cc);
                if (context != null) {
                    final AcScale scale = ((AnnotationScaleContextData) context.getContextData()).getScale();
                    if (scale != null) {
                        result.put(scale, context);
                    } else {
                        Debug.error("Referenced scale is null!");
                    }
                }
            }
            return Dict.viewMap(result);
        }
        return Dict.empty();
    }

    /**
     * Returns a "scaled access" wrapper for a given scale.
     * @param scale the scale
     * @return a wrapper, or {@code null} if not available for this scale
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public ScaledAccess<T> byScale(@NotNull final AcScale scale) {
        return ScaledAccess.nonScaled((T) this, scale);
    }

    // ###################################################################

    /**
     * Sets the concealing proxy and takes over its basic properties and extended data.
     * @param owner the concealing proxy
     */
    /*package*/ void finishProxyRecreation(@NotNull AcProxyEntity owner) {
        // The concealing proxy becomes the owner, and its layer, color and extended data are
        // copied onto this recreated entity.
        concealingOwner = owner;
        setBasicPropertiesFrom(owner);
        setEEDFrom(owner);
    }

    /**
     * Returns the proxy that conceals this Entity.
     * @return the proxy concealing or <i>null</i>
     */
    @Nullable
    public AcProxyEntity getProxy() {
        return cast(concealingOwner, AcProxyEntity.class);
    }

    // ###################################################################

    protected static class ProxyGraphicsReadHandler extends AcFileObject.BinaryDataReader<AcEntity<?>> {
        protected ProxyGraphicsReadHandler(@NotNull AcEntity<?> entity, int dataLength) {
            super(entity, dataLength);
        }

        @Override
        protected void setData(@NotNull AcEntity<?> entity, byte[] data) {
            entity.setProxyGraphicsData(data);
        }
    }
}
