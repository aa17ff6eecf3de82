package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.db.context.AnnotativeSetup;
import de.torrino.ac.db.context.BlockReferenceContextData;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Types;
import de.torrino.geom.Angle;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.IPoint3D;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A drawing entity of type <code>Insert</code>
 * ({@link de.torrino.ac.db.AcConverter#ENTITY_TYPE_INSERT}).
 */
public class AcInsert extends AcBlockReference<AcInsert>
        implements MultipleBlockInsertion {
    /**
     * The AutoCAD class name of an insert with several rows or columns.
     */
    public static final String AUTOCAD_CLASS_NAME_MULTI = "AcDbMInsertBlock";
    /**
     * The standard AutoCAD meta type for inserts.
     */
    public static final String ENTITY_TYPE = "INSERT";
    /**
     * The (string) property name for the number of columns to be inserted.
     * @see #getColumns()
     */
    public static final String PROPERTY_NUMBER_COLUMNS = ENTITY_TYPE + ".nrCols";
    /**
     * The (string) property name for the number of rows to be inserted.
     * @see #getRows()
     */
    public static final String PROPERTY_NUMBER_ROWS = ENTITY_TYPE + ".nrRows";
    /**
     * The (string) property name for the inter-column distance.
     * @see #getColumnDistance()
     */
    public static final String PROPERTY_COLUMN_DISTANCE = ENTITY_TYPE + ".colDist";
    /**
     * The (string) property name for the inter-row distance.
     * @see #getRowDistance()
     */
    public static final String PROPERTY_ROW_DISTANCE = ENTITY_TYPE + ".rowDist";


    /**
     * The (string) APPID for annotation decomposition EED
     */
    public static final String APPID_ANNOTATIVE_DECOMPOSITION = "AcadAnnotativeDecomposition";

    /**
     * The (string) EED tag for annotative setup data.
     * @see #APPID_ANNOTATIVE_DECOMPOSITION
     */
    public static final String EED_TAG_ANNOTATIVE_DATA = "AnnotativeData";

    /**
     * Number of columns to be inserted.
     * Default: 1.
     * @see #getColumns()
     */
    private int nrCols = 1;
    /**
     * Number of rows to be inserted.
     * Default: 1.
     * @see #getRows()
     */
    private int nrRows = 1;
    /**
     * Distance between two rows of inserted blocks.
     * Default: 0.
     * @see #getRowDistance()
     */
    private double rowDist;
    /**
     * Distance between two columns of inserted blocks.
     * Default: 0.
     * @see #getColumnDistance()
     */
    private double colDist;


    /**
     * Creates a new insert.
     *
     * @param drawing the drawing this object belongs to.
     */
    public AcInsert(@NotNull final Drawing drawing) {
        super(drawing);
    }

    /**
     * Creates a new insert.
     *
     * @param block the parent block this object belongs to.
     */
    public AcInsert(@NotNull final AcBlock block) {
        super(block);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> handledObject, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(handledObject, cloneContext);
        // The source must be an AcInsert; any other type fails at this cast.
        AcInsert source = (AcInsert) handledObject;
        this.nrCols = source.nrCols;
        this.nrRows = source.nrRows;
        this.rowDist = source.rowDist;
        this.colDist = source.colDist;
    }

    @Override
    @NotNull
    protected AcInsert create(@NotNull final Drawing drawing) {
        return new AcInsert(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Inserts never need a class registration entry, whatever the target version.
        return false;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState rs) {
        switch (groupCode) {
        // DXF groups 44 and 45 hold the column and row spacing.
        case 44: colDist = value; return true;
        case 45: rowDist = value; return true;
        default: return super.setGroup(groupCode, value, rs);
        }
    }

    @Override
    public boolean setGroup(short groupCode, short value, @NotNull DxfReadState rs) {
        switch (groupCode) {
        // DXF groups 70 and 71 hold the column and row counts. Values are stored as read,
        // including zero or negatives.
        case 70: nrCols = value; return true;
        case 71: nrRows = value; return true;
        default: return super.setGroup(groupCode, value, rs);
        }
    }

    @Override
    public <S> void convert(@NotNull final AcConverter<S> converter, final S userData) {
        converter.convert(this, userData);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the number of rows to be inserted.
     * @return the value
     */
    public final int getRows() {
        return nrRows;
    }

    /**
     * Sets the number of rows to be inserted.
     * @param newVal the new value
     */
    public void setRows(int newVal) {
        nrRows = newVal;
    }

    /**
     * Returns the number of columns to be inserted.
     * @return the value
     */
    public final int getColumns() {
        return nrCols;
    }

    /**
     * Sets the number of columns to be inserted.
     * @param newVal the new value
     */
    public void setCols(int newVal) {
        nrCols = newVal;
    }

    /**
     * Returns the distance between two rows of inserted blocks.
     * @return the value
     */
    @Override
    public final double getRowDistance() {
        return rowDist;
    }

    /**
     * Sets the distance between two rows of inserted blocks.
     * @param newVal the new value
     */
    public void setRowDistance(double newVal) {
        rowDist = newVal;
    }

    /**
     * Returns the distance between two columns of inserted blocks.
     * @return the value
     */
    @Override
    public final double getColumnDistance() {
        return colDist;
    }

    /**
     * Sets the distance between two columns of inserted blocks.
     * @param newVal the new value
     */
    public void setColumnDistance(double newVal) {
        colDist = newVal;
    }

    @Override
    @NotNull
    public Transformation3D getScaling() {
        // Scale factors only; rotation and insert point are handled in the insertion
        // transformations.
        return Transformation3D.createScaling(getScaleX(), getScaleY(), getScaleZ());
    }

    /**
     * Returns the standard AutoCAD class name.
     *
     * @return "AcDbBlockReference", or {@link #AUTOCAD_CLASS_NAME_MULTI} for several rows or columns
     */
    @Override
    @Nullable
    public String getMainAutocadClassName() {
        // A single row and column, or counts below 1, keep the plain block reference class name.
        return (nrCols > 1) || (nrRows > 1)
                ?
                AUTOCAD_CLASS_NAME_MULTI
                :
                "AcDbBlockReference";
    }

    /**
     * Prepares writing, including the attributes.
     * <p>
     * {@inheritDoc}
     *
     * @param wp the write preparator
     */
    @Override
    public void prepareWrite(@NotNull final WritePreparator wp) {
        super.prepareWrite(wp);

        if (attribSet != null) {
            attribSet.prepareWrite(wp);
        }
    }

    /**
     * Writes the insert.
     *
     * @param dxfWriter the DXF writer to write to
     */
    @Override
    public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
        writePreamble(dxfWriter, true);

        // Group 66 announces that attribute entities and a SEQEND follow. It must agree with the
        // attribSet check further down.
        dxfWriter.write(66, attribSet != null, false);
        final AcBlock block = getBlock();
        if (block != null) {
            dxfWriter.write(2, block.getName());
        }

        dxfWriter.write(10, getInsertPoint());
        // Each third argument is the DXF default for that group code: 1 for scales and counts, 0
        // for rotation and distances.
        dxfWriter.writeFloat(41, getScaleX(), 1.0);
        dxfWriter.writeFloat(42, getScaleY(), 1.0);
        dxfWriter.writeFloat(43, getScaleZ(), 1.0);
        dxfWriter.write(50, getRotation(), 0.0);
        dxfWriter.writeInt16(70, getColumns(), 1);
        dxfWriter.writeInt16(71, getRows(), 1);
        dxfWriter.writeFloat(44, getColumnDistance(), 0.0);
        dxfWriter.writeFloat(45, getRowDistance(), 0.0);

        writeUpward(dxfWriter);

        writeEEDAndUnknownEmbeddedObjects(dxfWriter);

        // Attributes and their SEQEND are written after the insert's own groups and EED, so they
        // follow the insert in the entity stream.
        if (attribSet != null) {
            attribSet.write(dxfWriter);
            requireSeqEnd().write(dxfWriter);
        }
    }

    /**
     * Adds the bounding box to a bounds object.
     *
     * @param bb             the bounds to add the bounding box to.
     * @param coordinateSpace the coordinate matrix to be considered when evaluating the bounding box
     * @param mode           RayIntersection mode
     * @param withPaperSpace should bounding boxes in paper space be included?
     */
    @Override
    public void addBounds(
            @NotNull final VariableBounds3D bb,
            @NotNull final Transformation3D coordinateSpace,
            @NotNull final RayBoundsHandling mode,
            final boolean withPaperSpace
    ) {
        final AcBlock theBlock = getBlock();
        if (theBlock != null) {
            // first of all, add block's bounding box for each insertion
            for (Transformation3D trafo : getBlockTransformations().linearized()) {
                final Transformation3D composed = coordinateSpace.mult(trafo);
                theBlock.addBounds(bb, composed, mode, withPaperSpace);
            }

            // Attribute bounds count only when attributes follow this insert. They are placed per
            // cell like the block itself.
            if (attributesFollowing()) {
                // next, if attributes follow this insert, add their bounding box
                final AcEntitySet attribs = getAttributes();
                if (attribs != null) {
                    for (Transformation3D trafo : getAttributeTransformations().linearized()) {
                        final Transformation3D composed = coordinateSpace.mult(trafo);
                        attribs.addBounds(bb, composed, mode, withPaperSpace);
                    }
                }
            }
        }
    }

    /**
     * Returns the block insertion transformations, i.e. the transformations for the block to be adapted to the target
     * coordinate system.
     *
     * @return a matrix of transformations; the <code>[row]</code> index is the leading one, the <code>[column]</code>
     * index is the second one.
     * @see #getRows()
     * @see #getRowDistance()
     * @see #getColumns()
     * @see #getColumnDistance()
     */
    @Override
    @NotNull
    public Transformation3D[][] getBlockInsertionTransformations() {
        // Row and column counts of zero or below also take this branch, so they behave like a
        // single insertion.
        if ((nrRows <= 1) && (nrCols <= 1)) {
            return super.getBlockInsertionTransformations();
        } else {
            // first of all, calculate the scaling for the block entities
            final Transformation3D scaling =
                    Transformation3D.createScaling(getScaleX(), getScaleY(), getScaleZ());

            // calculate the transformation for the base block insertion:
            // arbitrary axis * translation to insert point * z rotation
            final int rows = getNumRows();
            final int columns = getNumColumns();
            final Transformation3D zRotation = Transformation3D.createZRotation(getRotation());
            final Transformation3D zRotation2 = getArbitraryAxisTransformationOrUnity();
            // Applied to a point right to left: first the z rotation, then the move to the insert
            // point, then the arbitrary axis transformation. The grid offset comes before all
            // three, so rows and columns follow the rotated block axes.
            final Transformation3D transformation = zRotation2.mult(
                    Transformation3D.createTranslation(getInsertPoint()).mult(zRotation));

            // create the result
            Transformation3D[][] result = new Transformation3D[rows][columns];

            // do fill the result with translated copies of the base transformation
            for (int iRow = rows - 1; iRow >= 0; --iRow) {
                for (int iCol = columns - 1; iCol >= 0; --iCol) {

                    // row/col / distance translation matrix
                    final Transformation3D distanceTrafo =
                            Transformation3D.createTranslation(iCol * colDist, iRow * rowDist, 0.0);

                    // apply the scaling first, then the offset and the base transformation
                    result[iRow][iCol] = transformation.mult(distanceTrafo.mult(scaling));
                }
            }

            return result;
        }
    }

    /**
     * Returns a two-dimensional array of coordinate system transformations to be applied
     * to the attributes' default transformations.
     * <p>
     * The usual default coordinate system is {@link Transformation3D#IDENTITY}.
     * The results should be multiplied to
     * the {@link #getInsertPoint() block insert point},
     * the block scaling and all atributes' normal default transformations.
     *
     * @return a two-dimensional array of coordinate system transformations.
     * The function never returns a <code>null</code> value.
     */
    @NotNull
    public Transformation3D[][] getAttributeInsertionTransformations() {
        if ((nrRows <= 1) && (nrCols <= 1)) {
            // A single cell with the identity keeps the result shape equal to the multi-cell case,
            // so callers can always loop over [row][column].
            return new Transformation3D[][]{{Transformation3D.IDENTITY}};
        } else {
            final int rows = getNumRows(), columns = getNumColumns();
            Transformation3D[][] result = new Transformation3D[rows][columns];

            final Transformation3D zRotation = Transformation3D.createZRotation(getRotation());
            final Transformation3D zRotation2 = getArbitraryAxisTransformationOrUnity();
            // Attributes get neither the insert point nor the scaling here. Only the grid offset
            // is rotated into place, because the insert point and scaling are applied to
            // attributes separately.
            final Transformation3D transformation = zRotation2.mult(zRotation);

            for (int iRow = rows - 1; iRow >= 0; --iRow) {
                for (int iCol = columns - 1; iCol >= 0; --iCol) {
                    final Vector3D translation = new Vector3D(iCol * colDist, iRow * rowDist, 0.0);
                    transformation.transform(translation);
                    result[iRow][iCol] = Transformation3D.createTranslation(translation);
                }
            }

            return result;
        }
    }

    /**
     * Returns the user coordinate transformation, which is the arbitrary axis transformation of this insert.
     *
     * @return the user coordinate transformation
     */
    @Override
    @NotNull
    public Transformation3D getUserCoordinateTransformation() {
        return getArbitraryAxisTransformationOrUnity();
    }

    /**
     * Returns the number of rows. The number of rows must be at least 1; otherwise, a single insertion
     * row is assumed.
     *
     * @return the number of rows.
     */
    @Override
    public int getNumRows() {
        // Clamps the raw count, so a value of 0 or below read from group 71 is treated as one row.
        return Math.max(1, nrRows);
    }

    /**
     * Returns the number of columns. The number of columns must be at least 1; otherwise, a single insertion
     * column is assumed.
     *
     * @return the number of columns.
     */
    @Override
    public int getNumColumns() {
        return Math.max(1, nrCols);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> consumer) {
        super.collectProperties(consumer);

        consumer.accept(ObjectPropertyInfo.get("infINSERTcols", nrCols, 70));
        // Counts are always reported. A distance is reported only when there is more than one
        // column or row in that direction, since otherwise it does not affect placement.
        consumer.accept(ObjectPropertyInfo.get("infINSERTrows", nrRows, 71));

        if (nrCols > 1) {
            consumer.accept(ObjectPropertyInfo.get("infINSERTcolDist", colDist, 44));
        }
        if (nrRows > 1) {
            consumer.accept(ObjectPropertyInfo.get("infINSERTrowDist", rowDist, 45));
        }
    }

    /**
     * Returns the collection of inserted entities.
     *
     * @return a list with inserted entities
     */
    @Override
    public Collection<AcEntity<?>> getSubEntities() {
        Collection<AcEntity<?>> result = super.getSubEntities();

        // The superclass may yield null, and attributes still need a collection to be appended to.
        if (result == null) {
            result = new LinkedList<>();
        }

        if (attribSet != null) {
            result.addAll(attribSet.getEntities());
        }
        return result;
    }

    /**
     * Returns the type of the sub entity terminator if a sub entity terminator is required for this block.
     *
     * @return a String representing the sub entity terminator's meta type
     */
    @Override
    @Nullable
    protected String getSubEntityTerminatorType() {
        // Matches write(): a SEQEND terminator exists only when attributes are present.
        return attribSet != null ? "SEQEND" : null;
    }

    /**
     * Returns the usage count for the entities contained in this block.
     *
     * @return the usage count
     * @see #getSubEntities()
     */
    @Override
    public int getSubEntityUsageCount() {
        // Uses the stored counts rather than getNumRows/getNumColumns. For example, 3 columns and
        // 2 rows give 6.
        return nrCols * nrRows;
    }

    /**
     * Returns the enumerative constant for the entity type.
     *
     * @return {@link de.torrino.ac.db.AcConverter#ENTITY_TYPE_INSERT}
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_INSERT;
    }

    /**
     * Returns the meta type.
     */
    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Nullable
    public AcSpatialFilter getSpatialFilter() {
        AcDictionary dictionary = getExtensionDictionary();
        if (dictionary != null) {
            // The filter is found at ACAD_FILTER/SPATIAL in the extension dictionary. A missing
            // level at any step gives null.
            AcDictionary filterDict = dictionary.getObjectAs("ACAD_FILTER", AcDictionary.class);
            if (filterDict != null) {
                return filterDict.getObjectAs("SPATIAL", AcSpatialFilter.class);
            }
        }
        return null;
    }

    public void setSpatialFilter(@NotNull AcSpatialFilter filter) {
        AcDictionary dictionary = requireExtensionDictionary();
        AcDictionary filterDict = dictionary.getObjectAs("ACAD_FILTER", AcDictionary.class);
        if (filterDict == null) {
            // The ACAD_FILTER sub-dictionary is created on first use. A filter already stored
            // under SPATIAL is handed to addEntry again with the new one.
            filterDict = new AcDictionary(getDrawing(), true);
            dictionary.addEntry("ACAD_FILTER", filterDict);
        }
        filterDict.addEntry("SPATIAL", filter);
    }

    public void removeSpatialFilter() {
        AcDictionary dictionary = getExtensionDictionary();
        if (dictionary != null) {
            AcDictionary filterDict = dictionary.getObjectAs("ACAD_FILTER", AcDictionary.class);
            if (filterDict != null) {
                filterDict.removeEntry("SPATIAL");
                // Cleanup cascades: an emptied ACAD_FILTER entry is removed, then an emptied
                // extension dictionary is removed too.
                if (filterDict.isEmpty()) {
                    dictionary.removeEntry("ACAD_FILTER");
                    if (dictionary.isEmpty()) {
                        removeExtensionDictionary();
                    }
                }
            }
        }
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    @NotNull
    public Dict<AcScale, AcBlockReferenceContextData> getAnnotationScales() {
        return getAnnotationScales(AcBlockReferenceContextData.class);
    }

    static class AnnotationScaleOverride<T extends AcEntity<T> & MultipleBlockInsertion> implements MultipleBlockInsertion {
        @NotNull
        private final T insert;
        @NotNull
        private final BlockReferenceContextData contextData;

        AnnotationScaleOverride(@NotNull T insert, @NotNull AcBlockReferenceContextData contextData) {
            this.insert = insert;
            // Position, rotation and scale come from the per-scale context data. The grid layout
            // and the user coordinate transformation still come from the wrapped insert.
            this.contextData = contextData.getContextData().getEntityData();
        }

        @NotNull
        @Override
        public IPoint3D getInsertPoint() {
            return contextData.getInsertionPoint();
        }

        @NotNull
        @Override
        public Angle getRotation() {
            return contextData.getRotation();
        }

        @NotNull
        @Override
        public Transformation3D getScaling() {
            return Transformation3D.createScaling(contextData.getScaleX(), contextData.getScaleY(), contextData.getScaleZ());
        }

        @NotNull
        @Override
        public Transformation3D getUserCoordinateTransformation() {
            return insert.getUserCoordinateTransformation();
        }

        @Override
        public int getNumRows() {
            return insert.getNumRows();
        }

        @Override
        public double getRowDistance() {
            return insert.getRowDistance();
        }

        @Override
        public int getNumColumns() {
            return insert.getNumColumns();
        }

        @Override
        public double getColumnDistance() {
            return insert.getColumnDistance();
        }
    }

    @Nullable
    public Countable<AcEntity.AnnotationScaleSetup<AcInsert, MultipleBlockInsertion>> getAnnotationScaleSetups() {
        AcScale definitionScale = getDefinitionScale();
        // Yields setups only for an annotative insert with a definition scale. Otherwise the
        // result is null, not an empty countable.
        if (definitionScale != null && isAnnotative()) {
            Dict<AcScale, AcBlockReferenceContextData> annotationScales = getAnnotationScales();

            List<AcEntity.AnnotationScaleSetup<AcInsert, MultipleBlockInsertion>> setups;
            // The definition scale must have context data. Its setup goes first, which is why the
            // capacity is one larger.
            if (isAnnotationAlwaysVisible()) {
                setups = new ArrayList<>(annotationScales.size() + 1);
                AcBlockReferenceContextData data = annotationScales.get(definitionScale);
                assert data != null;
                setups.add(new AnnotationScaleSetup<>(
                                this,
                                new AnnotationScaleOverride<>(this, data)
                        )
                );
            } else {
                setups = new ArrayList<>(annotationScales.size());
            }
            Types.map(setups, annotationScales.entries(),
                    annotationScale -> new AcEntity.AnnotationScaleSetup<>(
                            this,
                            annotationScale.getKey(),
                            definitionScale,
                            IPoint3D.INVALID,
                            new AnnotationScaleOverride<>(this, annotationScale.getValue())));
            return Countable.viewCollection(setups);
        }
        return null;
    }

    @Nullable
    public Countable<AcEntity.AnnotationScaleSetup<AcInsert, AcEntity<?>>> getAnnotativeRecomposition() {
        if (isRecomposed()) {
            AnnotativeSetup setup = Composition.getAnyAnnotativeSetupFromEED(this);
            if (setup != null) {
                boolean fakeAnnotativeEntityRequired = setup.isAnnotationAlwaysVisible();
                AcBlock block = getBlock();

                if (block != null) {
                    AcEntitySet<AcEntity<?>> entities = block.getEntities();

                    Collection<AcEntity.AnnotationScaleSetup<AcInsert, AcEntity<?>>> result =
                            new ArrayList<>(entities.size() + (fakeAnnotativeEntityRequired ? 1 : 0));

                    AcScale ref = null;
                    for (final AcEntity<?> entity : entities) {
                        AcLayer.AnnotativeRecomposition layerSetup = entity.getLayer().getAnnotativeDecompositionSetup();
                        if (layerSetup == null) {
                            // One entity on a layer without decomposition data aborts the whole
                            // recomposition, and any setups collected so far are discarded.
                            Debug.error("Annotative decomposition failed because layer \"%0 \" has no scaling information!", entity.getLayer());
                            return null;
                        } else {
                            AcViewport viewport = layerSetup.getViewport();

                            // The "always visible" reference entry is added only once, ahead of
                            // the first entity's own setup.
                            if (fakeAnnotativeEntityRequired && result.isEmpty()) {
                                // by adding the "always visible" element, mark one entity as reference
                                // hence, ignore offset and scale values for this element!
                                result.add(new AnnotationScaleSetup<>(
                                        this,
                                        layerSetup.getOriginalLayer(),
                                        viewport,
                                        entity
                                ));
                            }

                            // The first entity's layer scale becomes the reference for every later
                            // setup.
                            if (ref == null) {
                                ref = layerSetup.getScale();
                            }
                            result.add(new AnnotationScaleSetup<>(
                                    this,
                                    layerSetup.getOriginalLayer(),
                                    layerSetup.getScale(),
                                    viewport,
                                    ref,
                                    IPoint3D.INVALID,
                                    entity));
                        }
                    }

                    return Countable.viewCollection(result);
                } else {
                    Debug.error("Annotative decomposition w/o block!");
                }
            }
        }
        return null;
    }

    @Override
    void recompose() {
        super.recompose();
    }
}
