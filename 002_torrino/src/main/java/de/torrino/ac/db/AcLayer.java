/*
 * Models one layer record of a drawing: its color index, true color, color name, transparency,
 * line type, line weight, plot style, material, visual style and its on/frozen visibility. DXF
 * reading fills the fields one group at a time through the three setGroup overloads. References to
 * other objects are not set at once but handed to the read state as completion runners or handle
 * resolvers, and finishRead then snapshots the resulting visibility as the initial one. write
 * emits the same groups back, choosing them by the drawing's version, while activation and
 * deactivation call reference/unReference on the line type and add or remove a listener on the
 * line type table. The xref helpers link layers of loaded external drawings to entries of a root
 * drawing, and the nested AnnotativeRecomposition converts to and from a four-group XRecord.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.XRef;
import de.torrino.ac.db.groups.DxfBooleanGroup;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.db.groups.DxfHandleGroup;
import de.torrino.ac.db.groups.DxfInt16Group;
import de.torrino.ac.db.groups.DxfStringGroup;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;
import de.torrino.util.ac.SwitchablePropertyChangeSupport;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Two names get special treatment: "0" (exact match) and DEFPOINTS (any case), tracked by the
 * layer0 and defPoints fields and refused by setName once set.
 */
public class AcLayer
        extends AcFlaggedTable<AcLayer>
        implements Layer, ColoredObject, LineTypeUser {
    /** DXF record name. */
    public static final String DXF_RECORD_NAME = "LAYER";
    /** AutoCAD class of the objects. */
    public static final String AUTOCAD_CLASS_NAME = "AcDbLayerTableRecord";
    public static final String XDICT_KEY_ANNOTATIVE_DECOMPOSITION = "AcadAnnotativeDecomposition";

    public static final String PROPERTY_LAYER = "AC.LAYER";

    /** The handle of the layer "0" stored in the extension dictionary. */
    public static final long LAYER_0_HANDLE_VALUE_XDICT = 0x13C;
    /**
     * Compared case-sensitively in checkName, whereas LAYER_DEFPOINTS is compared ignoring case.
     */
    public static final String DEFAUT_LAYER = "0";

    /**
     * New layers start with the plotting flag set, so isPlotting returns true until group 290 or
     * setPlotting clears it.
     */
    public static final EnumBitMask<TableFlags> DEFAULT_FLAGS = EnumBitMask.get16(TableFlags.LayerPlotting);

    public static final String LAYER_DEFPOINTS = "DEFPOINTS";
    public static final String PLOTSTYLE_DICT_KEY_NORMAL = "Normal";
    public static final String XDICT_KEY_RECONCILED = "ADSK_XREC_LAYER_RECONCILED";
    public static final String XDICT_KEY_LAYER_COLOR_OVERRIDE = "ADSK_XREC_LAYER_COLOR_OVR";
    public static final String GROUPING_COLOR_OVERRIDE = "ADSK_LYR_COLOR_OVERRIDE";
    /**
     * The leading brace turns the grouping name into the opening marker of a code 102 group; the
     * GRP_ constants below are those markers prebuilt as string groups.
     */
    public static final String GROUPING_START_COLOR_OVERRIDE = "{" + GROUPING_COLOR_OVERRIDE;
    public static final DxfGroup GRP_GROUPING_COLOR_OVERRIDE = new DxfStringGroup((short) 102, GROUPING_START_COLOR_OVERRIDE);
    public static final String XDICT_KEY_LINETYPE_COLOR_OVERRIDE = "ADSK_XREC_LAYER_LINETYPE_OVR";
    public static final String GROUPING_LINETYPE_OVERRIDE = "ADSK_LYR_LINETYPE_OVERRIDE";
    public static final String GROUPING_START_LINETYPE_OVERRIDE = "{" + GROUPING_LINETYPE_OVERRIDE;
    public static final DxfGroup GRP_GROUPING_LINETYPE_OVERRIDE = new DxfStringGroup((short) 102, GROUPING_START_LINETYPE_OVERRIDE);

    /**
     * The color index.
     */
    protected short colorIndex = 7;

    /**
     * The line type.
     */
    protected @Nullable AcLineType ltype;


    /**
     * Both constructors set this to -3; values that LineWeight does not allow are only warned
     * about on read and set, and are stored anyway.
     */
    private short lineWeightEnum;
    /**
     * Typed as a generic AcObject because group 390 is resolved to any AcObject; onActivation
     * fills it with the drawing's default plot style for version 2000 and newer when it is still
     * null.
     */
    private AcObject<?> plotStyle;
    private AcMaterial material;
    private AcVisualStyle visualStyle;

    /**
     * The true color.
     */
    private int trueColor = Integer.MIN_VALUE;
    /**
     * Read from group 430 and written back only when not null, since null is passed as the default
     * to the writer.
     */
    private String colorName;
    /**
     * This default is the same value passed alongside the field to writeInt32 for group 440, just
     * as Integer.MIN_VALUE is for trueColor and group 420.
     */
    private int transparency = 16777216;

    /**
     * The initial visibility of the layer.
     */
    private @NotNull Visibility initialVisibility = Visibility.OnThawed;
    /**
     * Holds this record's own on/frozen state; getVisibility ignores it when a root entry is set,
     * while isSwitchedOn, isVisible and isFrozen always read it.
     */
    private @NotNull Visibility visibility = initialVisibility;

    // some convenience flags
    private boolean layer0;
    /**
     * Both flags are derived from the name by checkName, which is called by the named constructor
     * and after setName.
     */
    private boolean defPoints;

    /**
     * Creates an empty layer with no name.
     */
    AcLayer(@NotNull Drawing drawing) {
        super(drawing, DEFAULT_FLAGS);
        // Only an active drawing is asked for its default line type; otherwise ltype stays null
        // until onActivation or getLineType fills it.
        ltype = drawing.isActive() ? drawing.getDefaultLineType() : null;
        lineWeightEnum = -3;
    }

    /**
     * Creates a layer object with the specified name.
     */
    AcLayer(@NotNull String name, @NotNull Drawing drawing) {
        super(name, drawing, DEFAULT_FLAGS);
        ltype = drawing.isActive() ? drawing.getDefaultLineType() : null;
        lineWeightEnum = -3;
        // Needed so that layer0 and defPoints match the given name from the start.
        checkName();
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> src, @NotNull CloneContext context) {
        // Base state is copied first; referenced objects are then obtained through the clone
        // context with SharedCreate instead of being shared, and each lambda lets the context
        // write the field itself. When the source has no line type or plot style, this layer keeps
        // whatever value it already had, such as the default line type from the constructor.
        super.deepCopyFrom(src, context);
        final AcLayer layer = (AcLayer) src;
        colorIndex = layer.colorIndex;
        if (layer.ltype != null) {
            this.ltype = layer.ltype.getDeepClone(context, CloneContext.CloneCreation.SharedCreate, ltype -> this.ltype = ltype);
        }
        lineWeightEnum = layer.lineWeightEnum;
        if (layer.plotStyle != null) {
            this.plotStyle = layer.plotStyle.getDeepClone(context, CloneContext.CloneCreation.SharedCreate, plotStyle -> this.plotStyle = plotStyle);
        }

        this.material = getDeepCloneOf(layer.material, context, CloneContext.CloneCreation.SharedCreate, material -> this.material = material);
        this.visualStyle = getDeepCloneOf(layer.visualStyle, context, CloneContext.CloneCreation.SharedCreate, visualStyle -> this.visualStyle = visualStyle);

        trueColor = layer.trueColor;
        colorName = layer.colorName;
        transparency = layer.transparency;

        // properties
        initialVisibility = layer.initialVisibility;
        visibility = layer.visibility;

        // internal flags
        layer0 = layer.layer0;
        defPoints = layer.defPoints;
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        // Any of the four fields may still be null here and is passed on as is.
        super.collectReferences(collector);
        collector.add(ltype);
        collector.add(plotStyle);
        collector.add(material);
        collector.add(visualStyle);
    }

    /**
     * Shallow copy: references are shared, which is why both layers must belong to the same
     * drawing. Unlike the setters, no property change event is fired and no table dependency is
     * registered or unregistered for the line type.
     */
    public void setPropertiesFrom(@NotNull AcLayer src) {
        checkSameDrawing(src);
        super.setFlagsFrom(src);
        colorIndex = src.colorIndex;
        this.ltype = src.ltype;
        lineWeightEnum = src.lineWeightEnum;
        this.plotStyle = src.plotStyle;

        this.material = src.material;
        this.visualStyle = src.visualStyle;

        trueColor = src.trueColor;
        colorName = src.colorName;
        transparency = src.transparency;

        initialVisibility = src.initialVisibility;
        visibility = src.visibility;
    }

    @Override
    public AcLayer getSameObject(@NotNull Drawing drawing) {
        // In another drawing the layer is looked up by name, so the result is whatever getLayer
        // returns for that name.
        if (drawing == getDrawing()) return this;
        return drawing.getLayer(getName());
    }

    @Override
    protected @NotNull AcLayer create(@NotNull Drawing drawing) {
        return new AcLayer(drawing);
    }

    private void checkName() {
        // Example: a name of "defpoints" sets defPoints, while "0" is the only name that sets
        // layer0.
        layer0 = DEFAUT_LAYER.equals(getName());
        defPoints = LAYER_DEFPOINTS.equalsIgnoreCase(getName());
    }

    @Override
    public @NotNull String getDisplayName() {
        return getName();
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState state) {
        switch (code) {
            // The sign of the color carries the on state: -5 stores color index 5 and switches the
            // layer off, 5 stores 5 and switches it on. Since setSwitchedOn goes through
            // setVisibility, this can fire a visibility event while reading.
            case 62:
                if (value < 0) {
                    this.colorIndex = (short) -value;
                    setSwitchedOn(false);
                } else {
                    this.colorIndex = value;
                    setSwitchedOn(true);
                }
                return true;
            case 290:
                // Any non-zero value turns plotting on.
                setPlotting(value != 0);
                return true;
            case 370:
                // Out-of-range values are kept after the warning, so they are written back
                // unchanged.
                if (!LineWeight.isAllowedValue(value)) {
                    Debug.warn("Not allowed line weight enum value: %0", Short.valueOf(value));
                }
                lineWeightEnum = value;
                return true;

            default:
                return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        switch (code) {
            case 6:
                // the line type
                //noinspection LocalVariableHidesMemberVariable
                final String ltype = value.trim();
                state.addCompletionRunner(() -> this.ltype = state.getDrawing().requireLineType(ltype));
                return true;
            case 347:
                // Handle 0 means no reference: no resolver is added and the field keeps its
                // current value. Groups 348 and 390 follow the same pattern.
                final Long h347 = AcHandle.parseHandle(value);
                if (h347 != 0L) {
                    state.addHandleResolver(h347, handle -> this.material = handle.getObjectAs(AcMaterial.class));
                }
                return true;
            case 348:
                final Long h348 = AcHandle.parseHandle(value);
                if (h348 != 0L) {
                    state.addHandleResolver(h348, handle -> this.visualStyle = handle.getObjectAs(AcVisualStyle.class));
                }
                return true;
            case 390:
                final Long h390 = AcHandle.parseHandle(value);
                if (h390.longValue() != 0) {
                    // Resolved as any AcObject, matching the generic type of the plotStyle field.
                    state.addHandleResolver(h390, handle -> this.plotStyle = handle.getObjectAs(AcObject.class));
                }
                return true;
            case 430:
                // Stored as read; no check is made against the color index or true color.
                this.colorName = value;
                return true;

            default:
                return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState state) {
        switch (code) {
            // Both values are stored raw; the defaults only matter on write, where they are passed
            // alongside the values.
            case 420:
                this.trueColor = value;
                return true;
            case 440:
                this.transparency = value;
                return true;

            default:
                return super.setGroup(code, value, state);
        }
    }

    @Override
    public boolean finishRead(@NotNull DxfReadState state) {
        // Runs after all groups were applied, so a negative group 62 is already reflected as "off"
        // when it becomes the initial visibility.
        updateInitialVisibility();
        return super.finishRead(state);
    }

    /**
     * Adopts the current visibility as the initial one.
     */
    public void updateInitialVisibility() {
        // Copies the own field, not getVisibility, so a root entry's state is never taken over.
        initialVisibility = visibility;
    }

    /**
     * Sets the name of the object.
     *
     * @param name the new name
     */
    @Override
    public void setName(@NotNull String name) {
        // The guard uses the flags of the current name; checkName then recomputes them. If
        // super.setName accepts "0" or DEFPOINTS for another layer, that layer is refused any
        // later rename.
        if (this.isDefaultLayer() || this.isDefPointsLayer()) {
            throw new AcInternalException("Changing the name for the default layer or the definition points layer is not allowed!");
        }
        super.setName(name);
        checkName();
    }

    /**
     * Returns the layer's line type definition.
     * if the layer's own {@link #getLineType() line type} is
     * not yet initialized, the default line type definition is returned.
     */
    public LineTypeDefinition getLineTypeDefinition() {
        // Unlike getLineType, this falls back to the default line type without storing it in
        // ltype.
        if (ltype == null) {
            return getDrawing().getDefaultLineType().toLineTypeDefinition();
        } else {
            return ltype.toLineTypeDefinition();
        }
    }

    /**
     * Returns the current visibility.
     *
     * @return the current visibility
     */
    @Override
    public @NotNull Visibility getVisibility() {
        // A layer attached to a root entry by connectToRoot reports the root's visibility, and the
        // root applies the same rule in turn.
        final AcLayer rootEntry = getRootEntry();
        return (rootEntry == null) ? visibility : rootEntry.getVisibility();
    }

    /**
     * Sets the switched-on state of the layer.
     */
    public void setSwitchedOn(boolean switchedOn) {
        // Keeps the frozen part and only changes the on part; nothing happens when the state
        // already matches.
        if (visibility.isOn() != switchedOn) {
            updateVisibility(switchedOn, visibility.isFrozen());
        }
    }

    /**
     * Returns the switched-on state of the layer.
     *
     * @return {@code true} if the layer is switched on.
     */
    public boolean isSwitchedOn() {
        return visibility.isOn();
    }

    private void updateVisibility(boolean switchedOn, boolean frozen) {
        // Combines the two booleans into one Visibility value, which setVisibility compares and
        // publishes.
        setVisibility(Visibility.get(switchedOn, frozen));
    }

    /**
     * Returns the visibility state of the layer.
     * A layer is visible in the model when it is switched on
     * and not frozen.
     *
     * @return {@code true} if the layer is visible
     */
    public boolean isVisible() {
        return visibility.isRendered();
    }

    /**
     * Returns the frozen state of the layer.
     *
     * @return {@code true} if the layer is frozen
     */
    public boolean isFrozen() {
        return visibility.isFrozen();
    }

    /**
     * Sets the frozen state of the layer.
     *
     * @param frozen {@code true} to freeze the layer, else {@code false}
     */
    public void setFrozen(boolean frozen) {
        if (frozen) {
            setFlag(TableFlags.LayerFrozen);
        } else {
            clearFlag(TableFlags.LayerFrozen);
        }
    }

    /**
     * Sets the flags of the table entry to the values in
     * the passed bit mask.
     *
     * @param newFlags a bit mask containing the new flags
     */
    @Override
    public void setFlags(@NotNull EnumBitMask<TableFlags> newFlags) {
        // After the flags are stored, visibility is rebuilt from the current on state and the new
        // frozen bit. Example: a layer that is on receives flags containing LayerFrozen, so its
        // visibility becomes Visibility.get(true, true).
        super.setFlags(newFlags);
        updateVisibility(isSwitchedOn(), newFlags.isSet(TableFlags.LayerFrozen));
    }

    /**
     * Returns the initial visibility of the layer.
     *
     * @return the initial visibility of the layer
     */
    @Override
    public @NotNull Visibility getInitialVisibility() {
        return initialVisibility;
    }

    @Override
    public void setVisibility(@NotNull Visibility newVisibility) {
        // Compared by identity; the "AC.LAYER.visibility" event is fired only when the value
        // actually changes.
        if (newVisibility != visibility) {
            final Visibility oldValue = visibility;
            visibility = newVisibility;
            firePropertyChange("AC.LAYER.visibility", oldValue, newVisibility);
        }
    }

    /**
     * Returns the true color.
     *
     * @return the true color
     */
    @Override
    public int getTrueColor() {
        return trueColor;
    }

    /**
     * Sets the true color.
     *
     * @param color the color
     */
    @Override
    public void setTrueColor(int color) {
        // The combined color is computed before and after the change, so "ac.color" is fired only
        // when the derived AcColor differs, not for every raw value change. setColorName and
        // setTransparency work the same way.
        if (color != this.trueColor) {
            final AcColor oldValue = getAcColor();
            this.trueColor = color;
            final AcColor newValue = getAcColor();
            if (!newValue.equals(oldValue)) {
                firePropertyChange("ac.color", oldValue, newValue);
            }
        }
    }

    @Override
    public @Nullable String getColorName() {
        return colorName;
    }

    @Override
    public void setColorName(@Nullable String name) {
        if (!Objects.equals(name, colorName)) {
            final AcColor oldValue = getAcColor();
            this.colorName = name;
            final AcColor newValue = getAcColor();
            if (!newValue.equals(oldValue)) {
                firePropertyChange("ac.color", oldValue, newValue);
            }
        }
    }

    @Override
    public void setAcColor(@NotNull AcColor color) {
        // Change events are switched off while AcColor.setAcColorToProperties writes the single
        // properties, and re-enabled in finally even on failure. Afterwards one "ac.color" event
        // is sent with the old color and the requested color, not with a color read back from the
        // properties.
        final AcColor oldValue = getAcColor();
        if (!color.equals(oldValue)) {
            SwitchablePropertyChangeSupport support = getPropertyChangeSupport();
            support.disable();
            try {
                AcColor.setAcColorToProperties(this, color);
            } finally {
                support.reenable();
            }
            support.firePropertyChange("ac.color", oldValue, color);
        }
    }

    @Override
    public @NotNull AcColor getAcColor() {
        // Rebuilt from the separate properties on every call; no AcColor is stored.
        return AcColor.getAcColorFromProperties(this);
    }

    /**
     * Returns the transparency.
     *
     * @return the transparency
     */
    @Override
    public int getTransparency() {
        return transparency;
    }

    /**
     * Sets the transparency.
     *
     * @param transparency the transparency
     */
    @Override
    public void setTransparency(int transparency) {
        if (transparency != this.transparency) {
            final AcColor oldValue = getAcColor();
            this.transparency = transparency;
            final AcColor newValue = getAcColor();
            if (!newValue.equals(oldValue)) {
                firePropertyChange("ac.color", oldValue, newValue);
            }
        }
    }

    /**
     * Returns {@code true} if this layer is the "0" layer.
     *
     * @return {@code true} if this object is the "0" layer
     */
    public boolean isLayer0() {
        return layer0;
    }

    /**
     * Returns {@code true} if this layer is the {@link #isLayer0() "0" layer}.
     *
     * @return {@code true} if this object is the default layer
     */
    @Override
    public boolean isDefaultLayer() {
        // Same result as isLayer0: the default layer is always "0".
        return layer0;
    }

    /**
     * Returns {@code true} if this layer is the DEFPOINTS layer.
     *
     * @return {@code true} if this object is the DEFPOINTS layer
     */
    @Override
    public boolean isDefPointsLayer() {
        return defPoints;
    }

    /**
     * Returns the color index.
     */
    @Override
    public short getColorIndex() {
        return colorIndex;
    }

    /**
     * Sets the color index.
     */
    @Override
    public void setColorIndex(short colorIndex) {
        // Stores the absolute value, e.g. -3 becomes 3, because the sign is reserved for the on
        // state in group 62. Neither the visibility changes nor is an event fired.
        this.colorIndex = (short) Math.abs(colorIndex);
    }

    /**
     * Sets the line type.
     */
    @Override
    public void setLineType(@NotNull AcLineType ltype) {
        // The order matters: the old line type's dependency is dropped, the field and event are
        // updated, and only then is the new dependency registered. Passing the line type already
        // set does nothing.
        checkSameDrawing(ltype);
        if (ltype == this.ltype) return;
        final AcLineType oldLtype = this.ltype;
        if (oldLtype != null) {
            unregisterTableDependency(oldLtype);
        }
        this.ltype = ltype;
        firePropertyChange("AC.LTYPE", oldLtype, ltype);
        registerTableDependency(ltype);
    }


    /**
     * Returns whether the layer objects should be plotted.
     *
     * @return {@code true} means that the layer should be printed,
     * {@code false} means, no layer entity should be printed
     */
    public boolean isPlotting() {
        // Read straight from the flag bits, which DEFAULT_FLAGS presets.
        return flags.isSet(TableFlags.LayerPlotting);
    }

    /**
     * Sets whether the layer objects should be plotted.
     *
     * @param plot {@code true} means that the layer should be printed,
     *             {@code false} means, no layer entity should be printed
     */
    public void setPlotting(boolean plot) {
        setFlagTo(TableFlags.LayerPlotting, plot);
    }


    /**
     * Returns the line weight enum value.
     */
    public short getLineWeightEnum() {
        return lineWeightEnum;
    }

    /**
     * Sets the line weight enum value.
     */
    public void setLineWeightEnum(short lineWeightEnum) {
        // As with group 370, a disallowed value is only warned about and is still stored;
        // "AC.lineWeight" is fired with the boxed old and new values.
        if (!LineWeight.isAllowedValue(lineWeightEnum)) {
            Debug.warn("Not allowed line weight enum value: %0", Short.valueOf(lineWeightEnum));
        }
        if (lineWeightEnum != this.lineWeightEnum) {
            short old = this.lineWeightEnum;
            this.lineWeightEnum = lineWeightEnum;
            firePropertyChange("AC.lineWeight", Short.valueOf(old), Short.valueOf(lineWeightEnum));
        }
    }

    /**
     * Returns the plot style object.
     */
    @Deprecated
    public @Nullable AcObject<?> getPlotStyleName() {
        // Old alias kept next to getPlotStyle.
        return getPlotStyle();
    }

    /**
     * Returns the plot style object.
     *
     * @return the plot style object, or {@code null}
     */
    public @Nullable AcObject<?> getPlotStyle() {
        return plotStyle;
    }

    /**
     * Sets the plot style object.
     *
     * @param plotStyle the plot style object, or {@code null}.
     */
    @Deprecated
    public void setPlotStyleName(@Nullable AcObject<?> plotStyle) {
        // Neither plot style setter fires an event or registers a dependency.
        this.plotStyle = plotStyle;
    }

    /**
     * Sets the plot style object.
     *
     * @param plotStyle the plot style object, or {@code null}.
     */
    public void setPlotStyle(@Nullable AcObject<?> plotStyle) {
        this.plotStyle = plotStyle;
    }

    /**
     * Returns the current material.
     *
     * @return the current material
     */
    public @Nullable AcMaterial getMaterial() {
        return material;
    }

    /**
     * Sets the current material.
     *
     * @param material the current material
     */
    public void setMaterial(@Nullable AcMaterial material) {
        // The event is fired before the material is added. A material that is not yet active is
        // added to the drawing's materials only when this layer itself is active.
        if (material != this.material) {
            AcMaterial oldMaterial = this.material;
            this.material = material;
            firePropertyChange("MATERIAL", oldMaterial, material);
            if (material != null && isActive() && !material.isActive()) {
                getDrawing().getMaterials().add(material);
            }
        }
    }

    /**
     * Returns the specified visual style.
     */
    public @Nullable AcVisualStyle getVisualStyle() {
        return visualStyle;
    }

    /**
     * Sets the visual style.
     *
     * @param visualStyle the visual style object
     */
    public void setVisualStyle(@Nullable AcVisualStyle visualStyle) {
        // Unlike setMaterial, the visual style is never added to the drawing here.
        if (visualStyle != this.visualStyle) {
            AcVisualStyle oldVisualStyle = this.visualStyle;
            this.visualStyle = visualStyle;
            firePropertyChange("VISUALSTYLE", oldVisualStyle, visualStyle);
        }
    }


    /*----------------------------------------------------------------------------
           returns the line type as an object
    ----------------------------------------------------------------------------*/
    @Override
    public @NotNull AcLineType getLineType() {
        // Lazily stores the drawing's default line type, without firing an event or registering a
        // table dependency as setLineType would.
        if (ltype == null) {
            ltype = getDrawing().getDefaultLineType();
        }
        return ltype;
    }

    @Override
    public @NotNull String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    @Override
    public @NotNull String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        // Uses getVisibility, so a layer with a root entry writes the root's on state; e.g. color
        // 7 on a layer that is off is written as -7.
        if (getVisibility().isOn()) {
            writer.writeInt16(62, colorIndex);
        } else {
            writer.writeInt16(62, -colorIndex);
        }
        // A missing or ByLayer line type leaves out group 6.
        if (ltype != null && !ltype.isByLayer()) {
            writer.write(6, ltype.getName());
        }

        final AcVersion version = getVersion();
        // Groups 290 and 370 exist only from version 2000 on; group 390 is written for a null plot
        // style only from 2013 on.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            writer.write(290, this.isPlotting(), true);
            writer.writeInt16(370, lineWeightEnum);
            if (this.plotStyle != null || version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                writer.writeHandle(390, plotStyle);
            }
        }

        // The defaults passed with each value match the field initializers of trueColor, colorName
        // and transparency.
        if (version.isSameOrNewer(EXTENDED_COLOR_VERSION)) {
            writer.writeInt32(420, trueColor, Integer.MIN_VALUE);
            writer.write(430, colorName, null);
            writer.writeInt32(440, transparency, 16777216);
        }
        // From 2007 on, material and visual style handles are written; 2013 and newer use the
        // two-argument writeHandle, older versions pass false as a third argument.
        if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2013)) {
                writer.writeHandle(347, material);
                writer.writeHandle(348, visualStyle);
            } else {
                writer.writeHandle(347, material, false);
                writer.writeHandle(348, visualStyle, false);
            }
        }
        // Extended entity data and unknown embedded objects are written last, after all layer
        // groups.
        writeEEDAndUnknownEmbeddedObjects(writer);
    }

    public @NotNull AcLayer getEffectiveLayer(@Nullable AcLayer layer) {
        // Layer "0" stands in for the passed layer when one is given; any other layer stays
        // itself. Example: on "0" with layer WALLS passed, the result is WALLS; on "DOORS" the
        // result is DOORS.
        return isLayer0() && layer != null ? layer : this;
    }

    public static @NotNull AcLayer getEffectiveLayer(@Nullable AcLayer layer, @NotNull AcLayer byBlock) {
        // A null layer resolves to byBlock; otherwise byBlock replaces the layer only if that
        // layer is "0".
        return layer == null ? byBlock : layer.getEffectiveLayer(byBlock);
    }


    /**
     * The four layer-specific flags plus the standard table flags.
     */
    private static final Iterable<TableFlags> ALLOWED_FLAGS =
            Types.concat(Arrays.asList(TableFlags.LayerFrozen, TableFlags.LayerAutoFrozen,
                                       TableFlags.LayerLocked, TableFlags.LayerPlotting),
                         STANDARD_ALLOWED_FLAGS);

    @Override
    public @NotNull Iterable<TableFlags> getPossibleTableFlags() {
        return ALLOWED_FLAGS;
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        collector.accept(ObjectPropertyInfo.get("infLAYERcolor", getAcColor(), 62));
        collector.accept(ObjectPropertyInfo.get("infLAYERvisible", getVisibility(), 62));
        if (ltype != null) {
            collector.accept(ObjectPropertyInfo.get("infLAYERltype", ltype.getName(), ltype, 6));
        }
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000)) {
            collector.accept(ObjectPropertyInfo.get("infLineWeight", LineWeight.getDescription(lineWeightEnum), 370));
            if (plotStyle != null) {
                collector.accept(ObjectPropertyInfo.get("infLAYERPlotStyle", plotStyle.getHandle(), 390));
            }
        }
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
            if (material != null)
                collector.accept(ObjectPropertyInfo.get("infLAYERMaterial", material.getHandle(), 347));
            if (visualStyle != null)
                collector.accept(ObjectPropertyInfo.get("infLAYERVisualStyle", visualStyle.getHandle(), 348));
        }
    }

    @Override
    public void addToCollector(@NotNull AcTableEntryCollector collector) {
        collector.addTableEntry(this);
    }

    @Override
    public boolean removeFromCollector(@NotNull AcTableEntryCollector collector) {
        return collector.removeTableEntry(this);
    }

    @Override
    public @NotNull NamedObject.ClashStatus checkClash() {
        // Only ForbiddenClash or NoClash is returned; no other clash status is chosen here.
        return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
    }

    @Override
    public boolean isClashing(@NotNull String name) {
        // True whenever the drawing's layer table answers hasLayer for this name.
        return getDrawing().hasLayer(name);
    }

    @Override
    public @NotNull NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver) {
        return resolver.resolve(this);
    }

    /**
     * Called when this object is linked into an
     * active drawing.
     */
    @Override
    protected void onActivation() {
        // The superclass activates first. A missing line type is set through setLineType, which
        // registers the dependency and fires an event; an existing one is only referenced.
        super.onActivation();
        if (ltype == null) {
            // set the default line type
            setLineType(getDrawing().getDefaultLineType());
        } else {
            // reference the line type
            ltype.reference();
        }
        // Layers from version 2000 on receive the drawing's default plot style if none was read or
        // set.
        if (getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2000) && plotStyle == null) {
            plotStyle = getDrawing().getDefaultPlotStyle();
        }
        // In a changeable model a listener on the line type table keeps ltype valid: removing this
        // layer's line type falls back to the default, replacing it switches to the replacement.
        if (isChangeableModel()) {
            //noinspection ConstantConditions
            getDrawing().getTables().getTableLTYPE().addObjectCollectionListener(new AcObjectCollectionListener<AcLineType>() {
                @Override
                public void objectAdded(@NotNull AcObjectSet<? extends AcLineType> collection, @NotNull AcLineType acLineType) {
                    // do nothing
                }

                @Override
                public void objectRemoved(@NotNull AcObjectSet<? extends AcLineType> collection, @NotNull AcLineType acLineType) {
                    if (acLineType == ltype) setLineType(getDrawing().getDefaultLineType());
                }

                @Override
                public void objectReplaced(@NotNull AcObjectSet<? extends AcLineType> collection, @NotNull AcLineType oldObject, @NotNull AcLineType newObject) {
                    if (oldObject == ltype) setLineType(newObject);
                }

                @Override
                public @NotNull Object getMarker() {
                    // This layer is the marker, so onDeactivation can remove exactly this listener
                    // by marker.
                    return AcLayer.this;
                }
            });
        }
    }

    /**
     * Called when this object is removed from the drawing and is
     * linked into an inactive drawing.
     */
    @Override
    protected void onDeactivation() {
        // The steps of onActivation are undone in reverse: listener removed, line type
        // unreferenced, then the superclass deactivates last.
        if (isChangeableModel()) {
            //noinspection ConstantConditions
            getDrawing().getTables().getTableLTYPE().removeObjectCollectionListenerByMarker(this);
        }
        if (ltype != null) {
            // dereference the line type
            ltype.unReference();
        }
        super.onDeactivation();
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        return getBasicPrivacyLeakFlags();
    }

    @Override
    public @NotNull EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags();
    }

    /*
       UTILITIES
     */


    @Override
    public @NotNull Iterable<AcLayer> getResolvedExternalReferences() {
        // Three cases: "0" or DEFPOINTS gathers the matching layer from every loaded xref,
        // skipping drawings without DEFPOINTS; an XRefDependent name is followed along its xref
        // path; every other layer yields an empty result. The check for "0" and DEFPOINTS comes
        // before the XRefDependent flag.
        final Drawing drawing = getDrawing();
        if (!drawing.hasExternalReferences()) {
            return Types.emptyIterable();
        }
        if (isDefaultLayer() || isDefPointsLayer()) {
            final Collection<AcLayer> result = new LinkedList<>();
            for (final XRef xref : drawing.getExternalReferences()) {
                if (xref.getLoadState() != XRef.LoadState.Loaded) continue;
                final Drawing externalDrawing = xref.getExternalDrawing();
                if (isDefaultLayer()) {
                    result.add(externalDrawing.getDefaultLayer());
                } else {
                    final AcLayer layer = externalDrawing.getLayer(LAYER_DEFPOINTS);
                    if (layer != null) {
                        result.add(layer);
                    }
                }
            }
            return result;
        } else if (getFlags().isSet(TableFlags.XRefDependent)) {
            final Collection<AcLayer> result = new LinkedList<>();
            // A name with no separator splits into one part and gives an empty result.
            final String[] split = XREF_PATH_SPLIT.split(getName());
            if (split.length > 1) {
                final List<String> stringList = Types.asList(split);
                collectXRefs(drawing, stringList, result);
            }
            return result;
        } else {
            return Types.emptyIterable();
        }
    }

    /**
     * Walks the path one xref at a time. Example: parts A, B, WALL look up xref A, then the layer
     * named B, separator, WALL in A's drawing; since two parts remain, it recurses into A's
     * drawing with B, WALL and finds WALL in B's drawing. Xrefs missing or without a drawing stop
     * the walk.
     */
    private void collectXRefs(@NotNull Drawing drawing, @NotNull List<String> xrefPath, @NotNull Collection<AcLayer> result) {
        if (xrefPath.size() >= 2) {
            final XRef xref = drawing.getExternalReference(xrefPath.get(0));
            if (xref != null && xref.getLoadState().isHavingDrawing()) {
                final Drawing externalDrawing = xref.getExternalDrawing();
                final List<String> xrefRest = xrefPath.subList(1, xrefPath.size());
                final AcLayer externalLayer = externalDrawing.getLayer(Types.join(XREF_SEPARATOR, xrefRest));
                if (externalLayer != null) {
                    result.add(externalLayer);
                }
                if (xrefRest.size() > 1) {
                    collectXRefs(externalDrawing, xrefRest, result);
                }
            }
        }
    }

    @Override
    void connectToRoot(@NotNull Drawing rootDrawing) {
        if (isDefaultLayer()) {
            final AcLayer rootEntry = rootDrawing.getDefaultLayer();
            setRootEntry(rootEntry);
            rootEntry.addXRefEntry(this);
        } else if (isDefPointsLayer()) {
            final AcLayer rootEntry = rootDrawing.requireLayer(LAYER_DEFPOINTS);
            setRootEntry(rootEntry);
            rootEntry.addXRefEntry(this);
        } else {
            final Drawing ownDrawing = getDrawing();
            final String layerName = getName();
            final Collection<XRef> externalReferences = rootDrawing.getExternalReferences();
            for (final XRef xref : externalReferences) {
                if ((xref.getLoadState() == XRef.LoadState.Loaded)
                    && (xref.getExternalDrawing() == ownDrawing)) {
                    final String xrefName = xref.getName();
                    for (final AcLayer rootLayer : rootDrawing.getLayers()) {
                        if (rootLayer.getFlags().isSet(TableFlags.XRefDependent)) {
                            String[] splitName = XREF_PATH_SPLIT.split(rootLayer.getName());
                            if ((splitName.length == 2) &&
                                (xrefName.equalsIgnoreCase(splitName[0])) &&
                                (layerName.equalsIgnoreCase(splitName[1]))) {
                                setRootEntry(rootLayer);
                                rootLayer.addXRefEntry(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public @Nullable AnnotativeRecomposition getAnnotativeDecompositionSetup() {
        // Delegates to Composition, which reads the setup from this layer.
        return Composition.getAnnotationScaleOrigins(this);
    }


    /**
     * Object holding the data of an annotative layer re-composition.
     */
    public static class AnnotativeRecomposition {
        /**
         * Code 70 is used for the first and last group, code 340 for both handle groups, in that
         * order.
         */
        static final short CODE_INT16 = 70;
        static final short CODE_HARD_HANDLE = 340;

        private final short unknownShort;
        private final @NotNull AcScale scale;
        private final @NotNull AcLayer originalLayer;
        private final @Nullable AcViewport viewport;
        /**
         * Kept separately from viewport: a viewport id of -1 means no viewport, while any other
         * negative id gives withViewport true with a null viewport.
         */
        private final boolean withViewport;

        AnnotativeRecomposition(short unknownShort, @NotNull AcScale scale, @NotNull AcLayer originalLayer, short viewportId) {
            // Example: id 3 looks up model viewport 3 in the scale's drawing; id -2 gives a null
            // viewport but withViewport true; id -1 gives neither.
            this(
                    unknownShort, scale, originalLayer,
                    viewportId < 0 ? null : scale.getDrawing().getModelViewport(viewportId),
                    viewportId != -1);
        }

        /**
         * Creates a new annotative re-composition object for a model viewport.
         */
        public AnnotativeRecomposition(short unknownShort, @NotNull AcScale scale, @NotNull AcLayer originalLayer, @Nullable AcViewport viewport) {
            // Even a null viewport passed here sets withViewport to true.
            this(unknownShort, scale, originalLayer, viewport, true);
        }

        /**
         * Creates a new annotative re-composition object, without a viewport.
         */
        public AnnotativeRecomposition(short unknownShort, @NotNull AcScale scale, @NotNull AcLayer originalLayer) {
            this(unknownShort, scale, originalLayer, null, false);
        }

        AnnotativeRecomposition(short unknownShort, @NotNull AcScale scale, @NotNull AcLayer originalLayer, @Nullable AcViewport viewport, boolean withViewport) {
            // The layer and, if given, the viewport must belong to the scale's drawing.
            scale.checkSameDrawing(originalLayer);
            if (viewport != null) {
                scale.checkSameDrawing(viewport);
            }
            this.unknownShort = unknownShort;
            this.scale = scale;
            this.originalLayer = originalLayer;
            this.viewport = viewport;
            this.withViewport = withViewport;
        }

        /**
         * Returns an unknown short.
         */
        public short getUnknownShort() {
            return unknownShort;
        }

        /**
         * Returns the scale this decomposition belongs to.
         */
        public @NotNull AcScale getScale() {
            return scale;
        }

        /**
         * Returns the original, annotative layer.
         */
        public @NotNull AcLayer getOriginalLayer() {
            return originalLayer;
        }

        /**
         * Returns the viewport this decomposition belongs to.
         */
        public @Nullable AcViewport getViewport() {
            return viewport;
        }

        /**
         * Returns whether the decomposition references a viewport.
         */
        public boolean isWithViewport() {
            return withViewport;
        }

        @NotNull AcXRecord toXRecord() {
            // The first group is written as boolean true and the last as -1, which fromXRecord
            // turns back into "no viewport"; unknownShort and viewport are not part of the record.
            final Drawing drawing = scale.getDrawing();
            final AcXRecord result = new AcXRecord(drawing);
            result.addGroup(new DxfBooleanGroup(CODE_INT16, true));
            result.addGroup(new DxfHandleGroup(CODE_HARD_HANDLE, scale.getHandle()));
            result.addGroup(new DxfHandleGroup(CODE_HARD_HANDLE, originalLayer.getHandle()));
            result.addGroup(new DxfInt16Group(CODE_INT16, (short) -1));
            return result;
        }

        static @Nullable AnnotativeRecomposition fromXRecord(@NotNull AcXRecord xRecord) {
            // Anything but exactly four groups with codes 70, 340, 340, 70 yields null.
            if (xRecord.size() != 4) return null;
            final DxfGroup g0 = xRecord.get(0);
            final DxfGroup g1 = xRecord.get(1);
            final DxfGroup g2 = xRecord.get(2);
            final DxfGroup g3 = xRecord.get(3);
            if (g0.getCode() != CODE_INT16
                || g1.getCode() != CODE_HARD_HANDLE
                || g2.getCode() != CODE_HARD_HANDLE
                || g3.getCode() != CODE_INT16) return null;
            try {
                final AcLayer originalLayer = g2.objectValue(xRecord.getDrawing(), AcLayer.class);
                final AcScale scale = g1.objectValue(xRecord.getDrawing(), AcScale.class);
                // A handle that does not resolve to the expected type yields null instead of an
                // object.
                if (originalLayer == null || scale == null) return null;
                //noinspection DataFlowIssue
                final short viewportId = g3.int16Value();
                // The first group becomes unknownShort; the last is mapped to a viewport through
                // the id constructor.
                return new AnnotativeRecomposition(g0.int16Value(), scale, originalLayer, viewportId);
            } catch (AcRuntimeException | NumberFormatException ex) {
                // Handle or number parsing failures are logged and treated like an unreadable
                // record.
                Debug.error(ex);
                return null;
            }
        }
    }
}
