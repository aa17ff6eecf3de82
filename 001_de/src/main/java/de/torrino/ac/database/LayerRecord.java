package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingReference;
import de.torrino.autocad.LoadState;
import de.torrino.autocad.DrawingVersion;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import unnamed.CollectionUtil;
import unnamed.Collections2;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupValue;
import unnamed.ReadContext;
import unnamed.StringGroupValue;
import unnamed.SuspendablePropertyChangeSupport;

/**
 * Layer Table record.
 */
public class LayerRecord extends SymbolTableRecord<LayerRecord> implements ColorSource, LineTypeSink, Visitable, Flag {

    /// Initial flags of a new layer
    public static final EnumFlags<TableFlags> LAYER_PLOTTING_PROPS
        = EnumFlags.ofElement(TableFlags.LayerPlotting);
    /**
     * Group code 102 marks an application-defined group; the key string opens the color override
     * group of a layer.
     */
    public static final GroupValue COLOR_OVERRIDE_KEY = new StringGroupValue((short) 102, "{ADSK_LYR_COLOR_OVERRIDE");
    /**
     * Group code 102 key opening the linetype override group of a layer.
     */
    public static final GroupValue LINETYPE_OVERRIDE_KEY = new StringGroupValue((short) 102, "{ADSK_LYR_LINETYPE_OVERRIDE");

    /**
     * Flags treated as frozen for this record: the four layer state flags plus the shared ones, in
     * that order.
     */
    private static final Iterable<TableFlags> FROZEN_PROPERTIES = CollectionUtil.concat(Arrays.asList(
        TableFlags.LayerFrozen, TableFlags.LayerAutoFrozen, TableFlags.LayerLocked, TableFlags.LayerPlotting),
        SHARED_FROZEN_PROPERTIES);

    /**
     * Color index of layer.
     *
     * @see #getColorIndex()
     * @see #setColorIndex(short)
     */
    protected short colorIndex = 7;

    /**
     * Color value, written with group code 420.
     */
    private int color = Integer.MIN_VALUE;

    /**
     * Plot style name, written with group code 430.
     */
    private String plotStyleName;

    /**
     * 0x1000000 is one above the largest 24-bit RGB value and doubles as the "unset" default that
     * writeDxf skips on output.
     */
    private int transparency = 0x1000000;

    protected LinetypeTableRecord linetype;

    /**
     * Line weight enum value.
     */
    private short lineWeight;

    /**
     * Plot style (optional).
     */
    EntityBase<?> plotStyle;
    /**
     * Material (optional).
     */
    Material material;
    /**
     * Visual style (optional).
     */
    VisualStyle visualStyle;

    /**
     * The effective visibility, synchronized from the visibility.
     */
    private LayerVisibility effectiveVisibility = LayerVisibility.OnThawed;

    /**
     * Starts equal to the effective visibility, so a fresh layer reads as on and thawed in both
     * fields.
     */
    private LayerVisibility visibility = effectiveVisibility;

    private boolean isZero;
    private boolean isDefpoints;

    /**
     * Creates a new, unnamed, Layer.
     *
     * @param d The parent document.
     */
    LayerRecord(Document d) {
        // New layers start with only the plotting flag set.
        super(d, LAYER_PLOTTING_PROPS);
        this.linetype = d.getContinuousLinetype();
        // -3 is the line weight written by default; setLineWeight logs values that LineWeights
        // rejects, but still stores them.
        this.lineWeight = -3;
    }

    /**
     * Creates a new Layer.
     *
     * @param name The Layer name
     * @param d    The parent document.
     */
    LayerRecord(String name, Document d) {
        // The named constructor also derives the 0 and DEFPOINTS flags, which the unnamed one
        // leaves false until setName runs.
        super(name, d, LAYER_PLOTTING_PROPS);
        this.linetype = d.getContinuousLinetype();
        this.lineWeight = -3;
        updateFlags();
    }

    @Override
    protected void copyFrom(DbObject e, CopyContext k) {
        super.copyFrom(e, k);
        LayerRecord other = (LayerRecord) e;
        colorIndex = other.colorIndex;
        // The linetype is copied through a setter so the reference is rebound inside the copy
        // context rather than shared raw.
        linetype = other.linetype.resolveOrDefault(linetype, k, CreateMode.SharedCreate,
                                           new LinetypeSetter(this));
        lineWeight = other.lineWeight;

        // A null plot style stays as it was in this record; it is not cleared to null.
        if (other.plotStyle != null) {
            plotStyle = other.plotStyle.resolveCopy(k, CreateMode.SharedCreate,
                                                 new PlotStyleSetter(this));
        }
        material = resolveCopyOf(other.material, k, CreateMode.SharedCreate,
            new MaterialSetter(this));
        visualStyle = resolveCopyOf(other.visualStyle, k, CreateMode.SharedCreate,
            new VisualStyleSetter(this));

        color = other.color;
        plotStyleName = other.plotStyleName;
        transparency = other.transparency;
        effectiveVisibility = other.effectiveVisibility;
        visibility = other.visibility;

        isZero = other.isZero;
        isDefpoints = other.isDefpoints;
    }

    /**
     * Return the corresponding Layer in another document.
     *
     * @param document The document
     *
     * @return This layer for its own document, otherwise the layer of the same name in the document
     */
    public LayerRecord layerInDocument(Document document) {
        if (document == getDocument()) return this;
        return document.getLayerEntry(getEntryName());
    }

    /**
     * Creates a new, unnamed layer in the {@code document}.
     *
     * @param document The document
     *
     * @return The newly created layer.
     */
    protected LayerRecord createInDocument(Document document) {
        return new LayerRecord(document);
    }

    private void updateFlags() {
        // The 0 layer match is exact, while DEFPOINTS ignores case, so "defpoints" also counts.
        this.isZero = "0".equals(getEntryName());
        this.isDefpoints = "DEFPOINTS".equalsIgnoreCase(getEntryName());
    }

    @Override
    public String getName() {
        return getEntryName();
    }

    /**
     * The flag description of a layer is the name it is shown under (the layer list's label),
     * like a renamed layer of a grouping; not the object's document#handle text.
     */
    @Override
    public String getDescription() {
        return getEntryName();
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 62:
                // A negative color index means the layer is off; only the magnitude is kept, so -5
                // stores 5 and hides the layer.
                if (value < 0) {
                    colorIndex = (short) (-value);
                    setVisible(false);
                } else {
                    colorIndex = value;
                    setVisible(true);
                }
                return true;
            case 290: {
                setPlotting(value != 0);
                return true;
            }
            case 370: {
                // Invalid values are logged but kept, so a file round-trips unchanged.
                if (!LineWeights.isStandardWeight(value)) {
                    Debug.c("Not allowed line weight enum value: %0", value);
                }
                lineWeight = value;
                return true;
            }
            default:
                return super.onShort(code, value, context);
        }
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 6: {
                // linetype name
                String name = value.trim();
                linetype = context.getDocument().findLinetypeByName(name);
                return true;
            }
            case 347: {
                // material
                Long handle = Handle.parse(value);
                // A zero handle means no reference; nothing is awaited and the field stays as it
                // was.
                if (handle != 0) {
                    context.awaitObject(handle, new MaterialLoader(this));
                }
                return true;
            }
            case 348: {
                // visual style
                Long handle = Handle.parse(value);
                if (handle != 0) {
                    context.awaitObject(handle, new VisualStyleLoader(this));
                }
                return true;
            }
            case 390: {
                // reference to a plot style object
                Long handle = Handle.parse(value);
                if (handle != 0) {
                    context.awaitObject(handle, new PlotStyleLoader(this));
                }
                return true;
            }
            case 430: {
                plotStyleName = value;
                return true;
            }
            default:
                return super.onString(code, value, context);
        }
    }

    @Override
    public boolean onInt(short code, int value, ReadContext context) {
        switch (code) {
            case 420: {
                color = value;
                return true;
            }
            case 440: {
                transparency = value;
                return true;
            }
            default:
                return super.onInt(code, value, context);
        }
    }

    @Override
    public boolean onEnd(ReadContext s) {
        // Effective visibility is copied from the read state once reading is complete, before the
        // base class finishes.
        syncEffectiveVisibility();
        return super.onEnd(s);
    }

    /**
     * Synchronizes the effective visibility state with the current state.
     */
    public void syncEffectiveVisibility() {
        effectiveVisibility = visibility;
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // keep the 0 and DEFPOINTS flags in sync with the name
        updateFlags();
    }

    /**
     * Returns the table record's linetype definition.
     *
     * @return The table record's linetype
     *
     * @see #getLinetype()
     */
    public LinetypeSource getLinetypeDefinition() {
        return linetype.getEffectiveLinetype();
    }

    /**
     * Return the layer visibility, which is taken from the parent layer if there is one.
     *
     * @return The translated visibility of the layer
     */
    @Override
    public LayerVisibility getVisibility() {
        // A layer with a parent reports the parent's visibility, recursively up to the root.
        LayerRecord layer = (LayerRecord) getParent();
        return layer == null ? visibility : layer.getVisibility();
    }

    /**
     * Makes the layer visible or invisible.
     *
     * @param b Whether the layer should be visible or not.
     */
    public void setVisible(boolean b) {
        // Only a change in visibility is applied, and the frozen state is kept.
        if (visibility.isVisible() != b) {
            setVisibilityFlags(b, visibility.isFrozen());
        }
    }

    /**
     * Returns whether the layer is visible.
     *
     * @return True if the layer is visible, false otherwise.
     */
    public boolean isVisible() {
        return visibility.isVisible();
    }

    private void setVisibilityFlags(boolean b, boolean f) {
        setVisibility(LayerVisibility.fromFlags(b, f));
    }

    @Override
    public void setFlags(EnumFlags<TableFlags> v) {
        super.setFlags(v);
        // Visibility is rebuilt after the base flags change, so the frozen flag and the visibility
        // state stay in step.
        setVisibilityFlags(isVisible(), v.contains(TableFlags.LayerFrozen));
    }

    /**
     * Returns the layer visibility as a working value.
     *
     * @return The layer visibility object
     *
     * @see #setStyle(LayerVisibility)
     */
    @Override
    public LayerVisibility getDefaultVisibility() {
        return effectiveVisibility;
    }

    /**
     * Sets the layer visibility.
     *
     * @param state The layer visibility object
     * @see #getDefaultStyle()
     */
    @Override
    public void setVisibility(LayerVisibility state) {
        // Compared by identity; the event fires only on a real change and carries the old and new
        // state.
        if (state != visibility) {
            LayerVisibility old = visibility;
            visibility = state;
            firePropertyChange("AC.LAYER.visibility", old, state);
        }
    }

    /**
     * Returns the color value.
     */
    @Override
    public int getTrueColor() {
        return color;
    }

    /**
     * Sets the color value.
     *
     * @param color The new value
     */
    @Override
    public void setTrueColor(int color) {
        if (color != this.color) {
            // The event is about the resulting color model, so a change in the raw value that
            // leaves the model equal fires nothing.
            Colour from = getColor();
            this.color = color;
            Colour to = getColor();
            if (!to.equals(from)) {
                firePropertyChange("ac.color", from, to);
            }
        }
    }

    /**
     * Returns the plot style name.
     *
     * @return The plot style name.
     */
    @Override
    public String getColorName() {
        return plotStyleName;
    }

    /**
     * Sets the plot style name.
     *
     * @param name The plot style name.
     */
    @Override
    public void setColorName(String name) {
        if (!Objects.equals(name, plotStyleName)) {
            Colour from = getColor();
            this.plotStyleName = name;
            Colour to = getColor();
            if (!to.equals(from)) {
                firePropertyChange("ac.color", from, to);
            }
        }
    }

    /**
     * Sets the layer's color model.
     *
     * @param color The layer's new color model
     */
    public void setColor(final Colour color) {
        final Colour from = getColor();
        if (!color.equals(from)) {
            // Colour.applyTo may set several fields; batching groups their events, and one overall
            // event follows after the batch closes.
            final SuspendablePropertyChangeSupport u = getPropertyChangeSupport();
            u.disable();
            try {
                Colour.applyTo(this, color);
            } finally {
                u.enable();
            }
            u.firePropertyChange("ac.color", from, color);
        }
    }

    /**
     * Returns the layer's color model.
     *
     * @return The layer's color model
     */
    @Override
    public Colour getColor() {
        return Colour.of(this);
    }

    @Override
    public int getTransparency() {
        return transparency;
    }

    @Override
    public void setTransparency(int trueColor) {
        if (trueColor != this.transparency) {
            Colour from = getColor();
            this.transparency = trueColor;
            Colour to = getColor();
            if (!to.equals(from)) {
                firePropertyChange("ac.color", from, to);
            }
        }
    }

    /**
     * Checks if the layer is the <code>0</code> layer.
     *
     * @return The value answering the question.
     */
    public boolean isZero() {
        return isZero;
    }
    /**
     * Checks if the layer is the <code>0</code> layer.
     *
     * @return The value answering the question.
     */
    public boolean isZeroLayer() {
        return isZero;
    }

    /**
     * Checks if the layer is the special DEFPOINTS layer.
     *
     * @return The value answering the question.
     */
    public boolean isDefpoints() {
        return isDefpoints;
    }

    /**
     * Color index of layer.
     */
    @Override
    public short getColorIndex() {
        return colorIndex;
    }

    /**
     * Color index of layer, stored without sign.
     */
    @Override
    public void setColorIndex(short index) {
        // The sign is dropped because visibility is stored on its own and written back as the sign
        // of group 62.
        colorIndex = (short) Math.abs(index);
    }

    /**
     * Sets the reference for the table record's linetype.
     *
     * @param linetype The new linetype
     */
    @Override
    public void setLineType(LinetypeTableRecord linetype) {
        if (linetype != this.linetype) {
            LinetypeTableRecord oldLinetype = this.linetype;
            // The old linetype is detached before the swap and the new one attached after the
            // event, so listeners see the old value as detached.
            if (oldLinetype != null) {
                detach(oldLinetype);
            }
            this.linetype = linetype;
            firePropertyChange("AC.LTYPE", oldLinetype, linetype);
            attach(linetype);
        }
    }

    /**
     * Returns whether the layer should be printed or not.
     *
     * @return True if the layer should be printed, false otherwise.
     */
    public boolean isPlotting() {
        return flags.contains(TableFlags.LayerPlotting);
    }

    /**
     * Sets whether the layer should be plotted or not.
     */
    public void setPlotting(boolean b) {
        setFlag(TableFlags.LayerPlotting, b);
    }

    /**
     * Returns the line weight.
     *
     * @return The line weight.
     */
    public short getLineWeight() {
        return lineWeight;
    }

    /**
     * Set the line weight.
     *
     * @param lineWeight The new line weight.
     */
    public void setLineWeight(short lineWeight) {
        if (!LineWeights.isStandardWeight(lineWeight)) {
            Debug.c("Not allowed line weight enum value: %0", lineWeight);
        }
        if (lineWeight != this.lineWeight) {
            short oldLineWeight = this.lineWeight;
            this.lineWeight = lineWeight;
            firePropertyChange("AC.lineWeight", oldLineWeight, lineWeight);
        }
    }

    /**
     * Sets the plot style.
     *
     * @param plotStyle The new plot style.
     */
    public void setPlotStyle(EntityBase<?> plotStyle) {
        this.plotStyle = plotStyle;
    }

    public void setMaterial(Material material) {
        if (material != this.material) {
            Material oldMaterial = this.material;
            this.material = material;
            firePropertyChange("MATERIAL", oldMaterial, material);

            // A material set on an active layer is added to the document's materials if it is not
            // active yet.
            if (material != null && isActivated() && !material.isActivated()) {
                getDocument().getMaterials().add(material);
            }
        }
    }
    /**
     * Returns the table record's linetype.
     *
     * @return The current linetype
     */
    public LinetypeTableRecord getLinetype() {
        return linetype;
    }

    @Override
    public String getTypeName() {
        return "LAYER";
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbLayerTableRecord";
    }

    @Override
    public void visitTable(CountingWriter v) {
        writeHeader(v);

        // Group 62 carries the visibility in its sign: 7 when visible, -7 when hidden.
        if (getVisibility().isVisible()) {
            v.addShort(62, colorIndex);
        } else {
            v.addShort(62, -colorIndex);
        }
        // The ByLayer linetype is not written with group 6.
        if (!linetype.isByLayer()) {
            v.addString(6, linetype.getEntryName());
        }

        DrawingVersion version = getVersion();
        if (version.isAtLeast(DrawingVersion.PLOT_SETTINGS)) {
            // Group 290 is written only when plotting differs from the default true.
            v.writeBooleanIfChanged(290, isPlotting(), true);
            v.addShort(370, lineWeight);
            // A null plot style reference is written only when the version requires references.
            if (plotStyle != null || version.isAtLeast(DrawingVersion.REQUIRED_REFERENCES)) {
                v.writeEntityRef(390, plotStyle);
            }
        }
        if (version.isAtLeast(Colour.version)) {
            // Each extended value is omitted while it still holds its field default.
            v.writeUnsignedIfChanged(420, color, Integer.MIN_VALUE);
            v.writeStringIfChanged(430, plotStyleName, null);
            v.writeUnsignedIfChanged(440, transparency, 0x1000000);
        }
        if (version.isAtLeast(DrawingVersion.MATERIALS)) {
            if (version.isAtLeast(DrawingVersion.REQUIRED_REFERENCES)) {
                v.writeEntityRef(347, material);
                v.writeEntityRef(348, visualStyle);
            } else {
                v.writeEntityRefOptional(347, material, false);
                v.writeEntityRefOptional(348, visualStyle, false);
            }
        }
        writeExtendedData(v);
    }

    /**
     * Returns the {@code other} layer if {@code this} is the <code>0</code> layer and {@code other} is not null,
     * otherwise {@code this} layer.
     *
     * @param other The other, non-zero layer to choose
     *
     * @return One of {@code this} and {@code other}.
     */
    public LayerRecord choose(LayerRecord other) {
        // The 0 layer yields to any non-null layer; every other layer keeps itself.
        return (isZero() && other != null) ? other : this;
    }

    /**
     * Returns the {@code second} layer if {@code first} is null, otherwise the result of {@link #choose(LayerRecord)}
     * on {@code first}.
     *
     * @param first  The first layer to consider
     * @param second The second layer to use if {@code first} is null.
     *
     * @return One of {@code first} and {@code second}.
     */
    public static LayerRecord pick(LayerRecord first, LayerRecord second) {
        return first == null ? second : first.choose(second);
    }

    @Override
    public Iterable<TableFlags> getTableFlags() {
        return FROZEN_PROPERTIES;
    }

    @Override
    public void collect(Collection<Node> info) {
        super.collect(info);

        info.add(ValueEntry.create("infLAYERcolor", getColor(), 62));
        info.add(ValueEntry.create("infLAYERvisible", getVisibility(), 62));
        info.add(ValueEntry.create("infLAYERltype", linetype.getEntryName(), linetype, 6));

        if (getVersion().isAtLeast(DrawingVersion.PLOT_SETTINGS)) {
            info.add(ValueEntry.create("infLineWeight", LineWeights.formatWeight(lineWeight), 370));
            if (plotStyle != null) {
                info.add(ValueEntry.create("infLAYERPlotStyle", plotStyle.getHandle(), 390));
            }
        }
        if (getVersion().isAtLeast(DrawingVersion.MATERIALS)) {
            if (material != null) {
                info.add(ValueEntry.create("infLAYERMaterial", material.getName(), 347));
            }
            if (visualStyle != null) {
                info.add(ValueEntry.create("infLAYERVisualStyle", visualStyle.getName(), 348));
            }
        }
    }

    @Override
    public void accept(TableRecordVisitor e) {
        e.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor e) {
        return e.tryVisit(this);
    }

    @Override
    public ClashMode getClashMode() {
        // A layer's own name counts as in use, so any name the document already holds is a
        // forbidden clash.
        return checkName(getEntryName()) ? ClashMode.ForbiddenClash : ClashMode.NoClash;
    }

    @Override
    public boolean checkName(String s) {
        return getDocument().hasLayer(s);
    }

    @Override
    protected void onActivate() {
        super.onActivate();

        // Assign a default linetype if it wasn't read
        if (linetype == null) {
            // setLineType here also fires a change event and attaches the linetype.
            setLineType(getDocument().getContinuousLinetype());
        } else {
            linetype.addReference();
        }
        // Same for plot style
        if (getVersion().isAtLeast(DrawingVersion.PLOT_SETTINGS) && plotStyle == null) {
            plotStyle = getDocument().getDefaultPlotStyle();
        }

        // Only layers of a changeable document listen for linetype table changes; dispose removes
        // the listener under the same check.
        if (getDocument().isReadForWriting()) {
            getDocument().getTables().getLtypeTable().addListener(new LinetypeListener(this));
        }
    }

    @Override
    protected void onDeactivate() {
        if (getDocument().isReadForWriting()) {
            getDocument().getTables().getLtypeTable().removeListenersOf(this);
        }
        if (linetype != null) {
            linetype.checkReferenceBalance();
        }
        super.onDeactivate();
    }

    @Override
    public Severity getPersistence() {
        return Severity.Substantial;
    }

    @Override
    public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
        return getDefaultKeys();
    }

    /**
     * Returns layers of loaded references that are related to this layer.
     * <p>
     * If this layer is xref dependent itself, the result contains the layers found in the referenced documents
     * along its name parts.
     * <p>
     * If this layer is the <code>0</code> layer, the result will contain all <code>0</code> layers of the
     * loaded references.
     * <p>
     * If the layer is <code>DEFPOINTS</code>, the result will contain all <code>DEFPOINTS</code> layers of the
     * loaded references.
     *
     * @return Dependent layers, or an empty collection for a non-dependent layer.
     */
    @Override
    public Iterable<LayerRecord> getEntries() {
        Document document = getDocument();
        // Documents without xref support have no dependent layers.
        if (!document.hasDrawingReferences()) return Collections2.emptyList();

        if (isZeroLayer() || isDefpoints()) {
            Collection<LayerRecord> layers = new LinkedList<LayerRecord>();
            for (DrawingReference reference : document.getDrawingReferences()) {
                // Only loaded references are searched; a reference with no DEFPOINTS layer adds
                // nothing.
                if (reference.getState() == LoadState.Loaded) {
                    Document ref = reference.getResult();
                    if (isZeroLayer()) {
                        // For 0 layers, collect the "0" layers of the xrefs ...
                        layers.add(ref.getDefaultLayer());
                    } else {
                        // ... and for defpoints layers, their defpoints layers
                        LayerRecord defpoints = ref.getLayerEntry("DEFPOINTS");
                        if (defpoints != null) {
                            layers.add(defpoints);
                        }
                    }
                }
            }
            return layers;
        } else {
            String name = getEntryName();
            if (getFlags().contains(TableFlags.XRefDependent)) {
                List<LayerRecord> layerList = new LinkedList<LayerRecord>();
                // An xref-dependent name is split into parts; one part alone means no reference to
                // follow.
                final String[] joined = XREF_SPLITTER.split(name);
                if (joined.length > 1) {
                    collectXRefLayers(document, Collections2.asList(joined), layerList);
                }
                return layerList;
            } else {
                return Collections2.emptyList();
            }
        }
    }

    private void collectXRefLayers(Document document, List<String> layerName, Collection<LayerRecord> collection) {
        // At least a reference name and a layer name are needed.
        if (layerName.size() < 2) {
            return;
        }
        DrawingReference reference = document.getDrawingReferenceByName(layerName.get(0));
        if (reference != null && reference.getState().isUsable()) {
            document = reference.getResult();
            // The first part names the reference; the rest is joined again and looked up in that
            // document. For parts "A","B","L", this finds "B"+"L" in A, then "L" in B.
            layerName = layerName.subList(1, layerName.size());
            LayerRecord layer = document.getLayerEntry(Collections2.join(XREF_JOINER, layerName));
            if (layer != null) {
                collection.add(layer);
            }
            if (layerName.size() > 1) {
                collectXRefLayers(document, layerName, collection);
            }
        }
    }

    @Override
    void init(Document document) {
        // The 0 and DEFPOINTS layers bind by their fixed names; DEFPOINTS is created in the target
        // when it is missing.
        if (isZeroLayer()) {
            LayerRecord layer = document.getDefaultLayer();
            attachXRef((SymbolTableRecord<?>) layer);
            layer.setHost(this);
        } else if (isDefpoints()) {
            LayerRecord layer = document.findLayerEntry("DEFPOINTS");
            attachXRef((SymbolTableRecord<?>) layer);
            layer.setHost(this);
        } else {
            Document thisDocument = getDocument();
            String name = getEntryName();
            for (DrawingReference reference : document.getDrawingReferences()) {
                if (reference.getState() == LoadState.Loaded &&
                    reference.getResult() == thisDocument) {

                    String ref = reference.getName();

                    for (LayerRecord layer : document.getLayers()) {
                        if (layer.getFlags().contains(TableFlags.XRefDependent)) {
                            String[] split = XREF_SPLITTER.split(layer.getEntryName());
                            // Only a two-part name matches, reference and layer names compared
                            // ignoring case; the first match binds and ends the search.
                            if (split.length == 2 &&
                                ref.equalsIgnoreCase(split[0]) && name.equalsIgnoreCase(split[1])) {

                                attachXRef((SymbolTableRecord<?>) layer);
                                layer.setHost(this);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected LayerRecord newCopy(Document document) {
        return createInDocument(document);
    }

    /**
     * Returns the layer record corresponding to {@code this} one in the given document.
     *
     * @param document The target document
     *
     * @return The corresponding layer record inside the document.
     */
    @Override
    public LayerRecord newObject(Document document) {
        return layerInDocument(document);
    }

    @Override
    public PropertyChangeSupport getChangeSupport() {
        return super.getPropertyChangeSupport();
    }

}
