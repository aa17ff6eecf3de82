/*
 * Models a TOLERANCE entity made of a dimension style, an insertion point, a text and an x-axis
 * direction, filled from DXF groups by the setGroup overloads and written back by write. getCells
 * splits the text into rows at newlines and into cells at %%v. getSimplifiedText turns these into
 * pipe-framed lines that feed the proto-text layout used for drawing and bounds. For annotative
 * use, getAnnotationScaleSetups wraps each scale's context data in an AnnotationScaleOverride,
 * which keeps the text and style but takes its position and x axis from that data. While active in
 * a changeable model, the entity listens to the DIMSTYLE table so its style follows removals and
 * replacements.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.FcfContextData;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Empty;
import de.torrino.generics.Types;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.IVector3D;
import de.torrino.trafo.Point3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A <code>TOLERANCE</code> entity.
 */
public class AcTolerance extends AcEntity<AcTolerance> implements AnnotativeTextEntity<AcTolerance>, ProtoTextProvider {

    /**
     * The entity type name for this type.
     */
    public static final String ENTITY_TYPE = "TOLERANCE";
    /**
     * The AutoCAD class name for this type.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbTolerance";

    /**
     * The characters that split the fields in a tolerance text.
     */
    public static final String CELL_SEPARATOR = "%%v";

    /**
     * Creates a new instance of this entity.
     *
     * @param drawing the owning drawing. Must not be {@code null}.
     */
    public AcTolerance(@NotNull Drawing drawing) {
        super(drawing);
    }

    // =========================================================================
    // FIELDS
    // =========================================================================

    private AcDimStyle dimensionStyle;
    /**
     * Held by value: the getter returns a copy and the setter copies into this instance, so
     * callers never hold the live point.
     */
    @NotNull
    private final Point3D insertionPoint = new Point3D();
    /**
     * Raw tolerance text from group 1, separators included. getCells reads its length, so it must
     * be set before the cells are requested.
     */
    private String text;
    /**
     * Stays the unit x axis when groups 11/21/31 never appear.
     */
    @NotNull
    private final Vector3D xAxisDirection = new Vector3D(1, 0, 0);

    // =========================================================================
    // HandledDbObject interface
    // =========================================================================

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
        // super copies the base entity state before the tolerance fields are copied.
        super.deepCopyFrom(source, context);
        AcTolerance other = (AcTolerance)source;
        // The style is obtained through the clone context with shared creation. Both the returned
        // value and the callback assign dimensionStyle, so the field is set however the context
        // hands the style over.
        this.dimensionStyle = getDeepCloneOf(other.dimensionStyle, context, CloneContext.CloneCreation.SharedCreate, style -> this.dimensionStyle = style);
        insertionPoint.setFrom(other.insertionPoint);
        text = other.text;
        xAxisDirection.setFrom(other.xAxisDirection);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector collector) {
        super.collectReferences(collector);
        // Reports the dimension style as an object referenced by this entity.
        collector.add(dimensionStyle);
    }

    @NotNull
    @Override
    protected AcTolerance create(@NotNull Drawing drawing) {
        return new AcTolerance(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Tolerance entities never require a class register entry, whatever the version.
        return false;
    }

    // =========================================================================
    // AcDbEntity interface
    // =========================================================================

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState state) {
        // Codes 10/20/30 set the insertion point and 11/21/31 the x-axis direction, one coordinate
        // per group. Any other code goes to the superclass, whose result says whether the group
        // was consumed.
        switch (code) {
            case 10:
            case 20:
            case 30:
                setCoordinate(insertionPoint, code, value);
                return true;
            case 11:
            case 21:
            case 31:
                // CoordHelper picks the component from the group code, so the three groups may
                // arrive in any order.
                xAxisDirection.set(CoordHelper.coordinateForGroup(code), value);
                return true;
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState state) {
        // Code 1 carries the text and code 3 the dimension style name; other codes go to the
        // superclass.
        switch (code) {
            case 1:
                text = value;
                return true;
            case 3:
                // The name is trimmed before lookup. The result is assigned directly rather than
                // through setDimensionStyle, so reading neither changes a reference count nor
                // fires a property change.
                dimensionStyle = getDrawing().getDimensionStyle(value.trim());
                return true;
        }
        return super.setGroup(code, value, state);
    }

    @Override
    public <S> void convert(@NotNull AcConverter<S> converter, S state) {
        converter.convert(this, state);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    // =========================================================================
    // ACCESSORS/MUTATORS
    // =========================================================================

    /**
     * Return the dimension style for this tolerance.
     *
     * @return the dimension style, may be {@code null}.
     */
    @Nullable
    public AcDimStyle getDimensionStyle() {
        return dimensionStyle;
    }

    /**
     * Set the dimension style for this tolerance.
     *
     * @param dimensionStyle the {@link AcDimStyle} dimension style to set, may be {@code null}.
     */
    public void setDimensionStyle(@Nullable AcDimStyle dimensionStyle) {
        // Returning early on the same instance avoids unreferencing and re-referencing the style
        // and firing a change event when nothing changed.
        if (dimensionStyle == this.dimensionStyle) return;
        AcDimStyle oldStyle = this.dimensionStyle;
        // The old style gives up its reference before the new one takes one, and listeners are
        // told afterwards with both values.
        if (oldStyle != null) oldStyle.unReference();
        this.dimensionStyle = dimensionStyle;
        if (dimensionStyle != null) dimensionStyle.reference();
        firePropertyChange("AC.DIMSTYLE", oldStyle, dimensionStyle);
    }

    @NotNull
    public IPoint3D getInsertionPoint() {
        return insertionPoint.getCopy();
    }

    public void setInsertionPoint(@NotNull IPoint3D insertionPoint) {
        this.insertionPoint.setFrom(insertionPoint);
    }

    public String getText() {
        return text;
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public IVector3D getXAxisDirection() {
        return xAxisDirection.getCopy();
    }

    public void setXAxisDirection(@NotNull IVector3D xAxisDirection) {
        this.xAxisDirection.setFrom(xAxisDirection);
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    // =========================================================================
    // I/O INTERFACE
    // =========================================================================

    @Override
    public void write(@NotNull ExtendedDxfWriter out) throws AcException {
        // Drawings older than R13 receive nothing for this entity.
        if (!getDrawing().isR13orNewer()) return;
        writePreamble(out, true);
        // Groups are written in this order: style name 3 (only when a style is set), insertion
        // point 10, text 1, the upward direction, x axis 11, then extended data and embedded
        // objects.
        if (dimensionStyle != null) {
            out.write(3, dimensionStyle.getName());
        }
        out.write(10, getInsertionPoint());
        out.write(1, getText());
        writeUpward(out);
        out.write(11, getXAxisDirection());
        writeEEDAndUnknownEmbeddedObjects(out);
    }

    @NotNull
    public ExtendedDimStyleSettings getDimStyleSettings() {
        // A new settings object is built on every call from the style, this entity's extended data
        // and the drawing version.
        return new DimStyleOverride(dimensionStyle, getEED(), getDrawing().getVersion());
    }

    // =========================================================================
    // BoundedEntity INTERFACE
    // =========================================================================

    @Override
    public void addBounds(@NotNull VariableBounds3D bounds, @NotNull Transformation3D transformation, @NotNull RayBoundsHandling rayBoundsHandling,
                          boolean ignoreErrors) {
        // The bounds are those of the laid-out text, built without a font load listener and placed
        // by the given transformation.
        FormattedProtoTexts pts = getProtoTexts(null);
        pts.addBounds(bounds, transformation);
    }

    // =========================================================================
    // DebugPropertyAccessor INTERFACE
    // =========================================================================


    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> result) {
        super.collectProperties(result);
        // Each property carries the DXF group code it comes from. A missing style is shown as an
        // empty name.
        result.accept(ObjectPropertyInfo.get("infTOLERANCEdimStyle", dimensionStyle != null ? dimensionStyle.getName() : "", dimensionStyle, 3));
        result.accept(ObjectPropertyInfo.get("infTOLERANCEinsertPoint", insertionPoint, 10));
        result.accept(ObjectPropertyInfo.get("infTOLERANCEtext", text, new int[]{1}));
        result.accept(ObjectPropertyInfo.get("infTOLERANCExAxisDirection", xAxisDirection, 11));
    }

    // =========================================================================
    // ProtoTextProvider interface
    // =========================================================================

    @Override
    @NotNull
    public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener loadFontAdapter) {
        // Layout starts from the pipe-framed simplified text, not from the raw text with its
        // separators.
        return new FormattedProtoTexts(this, getSimplifiedText(), loadFontAdapter);
    }

    @Nullable
    @Override
    public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener loadFontAdapter) {
        return TextLayouter.getProtoTextChunks(this, loadFontAdapter);
    }

    @NotNull
    @Override
    public Transformation3D getInsertionTransformation(@NotNull ProtoText[] chunks) {
        return getInsertionTransformation();
    }

    @Nullable
    @Override
    public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] chunks) {
        return null;
    }

    // =========================================================================
    // Text layout
    // =========================================================================

    @NotNull
    public Transformation3D getInsertionTransformation() {
        // Builds the frame from the x-axis direction, the upward direction as z axis, and the
        // insertion point as origin.
        return Transformation3D.createFromAxisXZAndPosition(getXAxisDirection(), getUpwardDirection(), getInsertionPoint());
    }

    @NotNull
    @Override
    public Transformation3D getBasicInsertionTransformation() {
        return Transformation3D.IDENTITY;
    }

    @NotNull
    @Override
    public String getSimplifiedText() {
        // Each row becomes one line framed by pipes, with each cell simplified from MText using
        // the drawing's code page. For example, text "A%%vB\nC" gives cells [[A, B], [C]] and, for
        // cells that simplify to themselves, "|A|B|\n|C|".
        StringBuilder sb = new StringBuilder();
        String[][] cells = getCells();
        for (int i = 0; i < cells.length; i++) {
            sb.append('|');
            for (int j = 0; j < cells[i].length; j++) {
                sb.append(TextLayouter.getSimplifiedTextFromMText(getDrawing().getCodePage(), cells[i][j]));
                sb.append('|');
            }
            // No newline follows the last row, so the result has no trailing line break.
            if (i < cells.length - 1) sb.append('\n');
        }
        return sb.toString();
    }

    @NotNull
    @Override
    public String getBasicText() {
        return getText();
    }

    @NotNull
    @Override
    public AcTextStyle getBasicStyle() {
        // The text style is taken from the dimension style settings, so it follows a change of
        // dimension style.
        return getDimStyleSettings().getTextStyle(getDrawing());
    }

    public String[][] getCells() {
        // Splits the text into rows at '\n' and into cells at "%%v". Empty cells and empty rows
        // are dropped, so "%%v%%vX\n\n" yields the single row [X].
        Collection<String[]> rows = new LinkedList<>();
        List<String> cells = new LinkedList<>();
        StringBuilder cellText = new StringBuilder();
        int length = this.text.length();
        for (int i = 0; i < length; i++) {
            char c = this.text.charAt(i);
            switch (c) {
                case '%':
                    // A '%' that does not start the separator falls through to default and is kept
                    // as an ordinary character, so "50%" stays one cell.
                    if (this.text.substring(i).startsWith(CELL_SEPARATOR)) {
                        if (cellText.length() > 0) {
                            cells.add(cellText.toString());
                            cellText.setLength(0);
                        }
                        // Moves i onto the separator's last character, so the loop's increment
                        // resumes right after the separator.
                        i += CELL_SEPARATOR.length() - 1;
                        break;
                    }
                    /* no break */

                default:
                    cellText.append(c);
                    break;

                case '\n':
                    if (cellText.length() > 0) {
                        cells.add(cellText.toString());
                        cellText.setLength(0);
                    }
                    if (!cells.isEmpty()) {
                        rows.add(cells.toArray(Empty.STRING_ARRAY));
                    }
                    cells.clear();
                    break;
            }
        }
        // The last cell and row are flushed here because the text need not end with a newline.
        if (cellText.length() > 0) {
            cells.add(cellText.toString());
            cellText.setLength(0);
        }
        if (!cells.isEmpty()) {
            rows.add(cells.toArray(Empty.STRING_ARRAY));
        }
        return rows.toArray(Empty.STRING_ARRAY_2D);
    }

    // =========================================================================
    // NAMED interface
    // =========================================================================

    @NotNull
    @Override
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_TOLERANCE;
    }

    // =========================================================================
    // TRANSLATABLE OBJECT INTERFACE
    // =========================================================================

    /**
     * Tolerances can be translated.
     */
    @Override
    public void translate(double dX, double dY, double dZ) throws AcException {
        // If getLocalTranslation yields a vector for the current insertion frame, its components
        // replace the given deltas before they are added to the insertion point. Otherwise the
        // deltas are applied as given.
        Vector3D localTranslation = getLocalTranslation(getInsertionTransformation(), dX, dY, dZ);
        if (localTranslation != null) {
            dX = localTranslation.x;
            dY = localTranslation.y;
            dZ = localTranslation.z;
        }
        insertionPoint.add(dX, dY, dZ);
    }

    // =========================================================================
    // MESSAGES
    // =========================================================================

    @Override
    protected void onActivation() {
        // super runs first. The listener is registered only for a changeable model and carries
        // this entity as marker, so onDeactivation can remove it by that marker.
        super.onActivation();
        // Add listener to the dimensionStyle table
        if (isChangeableModel())
            getDrawing().getTables().getTableDIMSTYLE().addObjectCollectionListener(new AcObjectCollectionListener<AcDimStyle>() {
                @Override
                public void objectAdded(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle object) {
                }

                @Override
                public void objectRemoved(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle object) {
                    // Removing the current style from the table clears it through
                    // setDimensionStyle, which releases the reference and fires a change.
                    if (object == dimensionStyle) setDimensionStyle(null);
                }

                @Override
                public void objectReplaced(@NotNull AcObjectSet<? extends AcDimStyle> source, @NotNull AcDimStyle oldObject, @NotNull AcDimStyle newObject) {
                    // A replaced style is swapped for its replacement in the same way, moving the
                    // reference to the new style.
                    if (oldObject == dimensionStyle) setDimensionStyle(newObject);
                }

                @Override
                @NotNull
                public Object getMarker() {
                    // The marker is the entity itself, matching the
                    // removeObjectCollectionListenerByMarker call in onDeactivation.
                    return AcTolerance.this;
                }
            });
    }

    @Override
    protected void onDeactivation() {
        // The listener is removed before super runs, the reverse of the order in onActivation.
        if (isChangeableModel())
            getDrawing().getTables().getTableDIMSTYLE().removeObjectCollectionListenerByMarker(this);
        super.onDeactivation();
    }

    // =========================================================================
    // PrivacyKeeper interface
    // =========================================================================

    @NotNull
    @Override
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // The DWG and DXF flag sets both add Text to the basic flags, as the entity carries free
        // text.
        return getBasicPrivacyLeakFlagsDwg().set(PrivacyLeakFlags.Text);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlagsDxf().set(PrivacyLeakFlags.Text);
    }

    // =============================================================================
    // AnnotativeEntity interface
    // =============================================================================

    /**
     * Returns the context data stored in this object.
     *
     * @return a view of the stored context data. Will not return {@code null}.
     */
    @NotNull
    public Dict<AcScale, AcFcfContextData> getAnnotationScales() {
        // The typed lookup yields only context data of class AcFcfContextData, keyed by scale.
        return getAnnotationScales(AcFcfContextData.class);
    }

    /**
     * Get the annotation scales as a collection of texts and transformations.
     * The transformation will be used to transform the entity into drawing space.<br>
     * This method may return {@code null}, in case the object does not
     * have any annotation scales or annotation scales are ignored.<br>
     * For non-annotative entities, this method will also return {@code null}.
     *
     * @return the list of text and transformations
     */
    @Nullable
    @Override
    public Countable<AnnotationScaleSetup<AcTolerance, ComplexTextEntity>> getAnnotationScaleSetups() {
        // Non-annotative entities give null. Annotative ones without a definition scale also give
        // null, unless they are recomposed and their layer supplies a recomposition.
        if (!isAnnotative()) return null;
        AcScale defaultScale = getDefinitionScale();
        if (defaultScale == null) {
            // We have a recomposed annotative entity.
            if (isRecomposed()) {
                // We convert this into setups for the layer and the entity to plot the entity at its
                // external scale.
                AcLayer.AnnotativeRecomposition recomposition = getLayer().getAnnotativeDecompositionSetup();
                // A recomposed entity yields exactly two setups. One is for the original layer
                // alone; the other is at the recomposition scale, anchored at the insertion point.
                if (recomposition != null) {
                    return Countable.viewArray(new AnnotationScaleSetup<>(this, recomposition.getOriginalLayer(), this),
                            new AnnotationScaleSetup<>(this, recomposition.getOriginalLayer(), recomposition.getScale(), recomposition.getScale(), getInsertionPoint(), this));
                }
            }
            // No scale; this would mean something is wrong.
            return null;
        }
        // Use the contextData annotation scales.
        Dict<AcScale, AcFcfContextData> contextDataMap = getAnnotationScales();
        final List<AnnotationScaleSetup<AcTolerance, ComplexTextEntity>> scaleList;
        // When the annotation is always visible, one extra setup for the definition scale goes
        // first, which is why the capacity is one more than the number of context entries.
        if (isAnnotationAlwaysVisible()) {
            scaleList = new ArrayList<>(contextDataMap.size() + 1);
            // Reuse the default scale as a "real" scale. It will be effective, if this object is not covered by one
            // of the set annotation scales. If it is covered, it will have no effect.
            AcFcfContextData contextData = contextDataMap.get(defaultScale);
            // The definition scale is expected to have its own context data entry.
            assert contextData != null;
            scaleList.add(new AnnotationScaleSetup<>(this, new AnnotationScaleOverride(this, contextData)));
        } else {
            scaleList = new ArrayList<>(contextDataMap.size());
        }
        // Each context entry becomes one setup for its scale. The setup is relative to the
        // definition scale and placed at the insertion point stored in that entry's context data.
        Types.map(scaleList, contextDataMap.entries(),
                entry -> {
                    AnnotationScaleOverride override = new AnnotationScaleOverride(this, entry.getValue());
                    return new AnnotationScaleSetup<>(this, entry.getKey(), defaultScale, override.getInsertionPoint(), override);
                });
        return Countable.viewCollection(scaleList);
    }

    /*
     * ==========================================================================
     * Some helper classes to transform a TOLERANCE into scale representations.
     * ==========================================================================
     */

    static class AnnotationScaleOverride implements ComplexTextEntity, ProtoTextProvider {
        /**
         * Shows the tolerance as it appears at one annotation scale. Text, style and chunks come
         * from the tolerance; the insertion point and x axis come from the scale's context data,
         * and the z axis from the tolerance's upward direction.
         */
        @NotNull
        private final AcTolerance tolerance;
        @NotNull
        private final FcfContextData contextData;

        AnnotationScaleOverride(@NotNull AcTolerance tolerance,
                                @NotNull AcFcfContextData entry) {
            // Unwraps the stored context to the entity data that supplies position and direction.
            this(tolerance, entry.getContextData().getEntityData());
        }

        AnnotationScaleOverride(@NotNull AcTolerance tolerance,
                                @NotNull FcfContextData entry) {
            this.tolerance = tolerance;
            this.contextData = entry;
        }

        @NotNull
        @Override
        public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener loadFontAdapter) {
            // The wrapper, not the tolerance, is passed as the text entity, so its own placement
            // methods are the ones offered to the formatted texts.
            return new FormattedProtoTexts(this, getSimplifiedText(), loadFontAdapter);
        }

        @NotNull
        @Override
        public String getSimplifiedText() {
            return tolerance.getSimplifiedText();
        }

        @NotNull
        @Override
        public String getBasicText() {
            return tolerance.getBasicText();
        }

        @NotNull
        @Override
        public AcTextStyle getBasicStyle() {
            return tolerance.getBasicStyle();
        }

        @Nullable
        @Override
        public ProtoText[] getProtoTextChunks(@Nullable AcFontLoadListener loadFontAdapter) {
            return tolerance.getProtoTextChunks(loadFontAdapter);
        }

        @NotNull
        @Override
        public Transformation3D getInsertionTransformation(@NotNull ProtoText[] chunks) {
            // Same frame construction as in AcTolerance, but with the context data's x axis and
            // insertion point.
            return Transformation3D.createFromAxisXZAndPosition(getXAxisDirection(), getZAxisDirection(), getInsertionPoint());
        }

        @Nullable
        @Override
        public Collection<BackgroundInfo> getBackground(@NotNull ProtoText[] chunks) {
            return null;
        }


        @NotNull
        public IVector3D getXAxisDirection() {
            return contextData.getXAxisDirection();
        }

        @NotNull
        public IVector3D getZAxisDirection() {
            return tolerance.getUpwardDirection();
        }

        @NotNull
        public IPoint3D getInsertionPoint() {
            return contextData.getInsertionPoint();
        }
    }
}
