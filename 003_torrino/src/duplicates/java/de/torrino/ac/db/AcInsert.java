/*
 * Represents a block insertion that can repeat its block as a grid of rows and columns, each cell
 * shifted by column and row spacing. DXF reading fills the grid from group codes 70/71 (counts)
 * and 44/45 (spacings), and write emits the same codes after the insert point, scale and rotation.
 * Bounds and insertion matrices apply transforms in this order: scale, then cell offset, then Z
 * rotation, then the move to the insert point, then the arbitrary-axis transform. Attributes get
 * only the rotated cell offset. Any spatial filter is kept in the extension dictionary under
 * ACAD_FILTER and then SPATIAL.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.RayBoundsHandling;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Pair;
import de.torrino.geom.VariableBounds3D;
import de.torrino.trafo.Matrix4X3;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation3D;
import de.torrino.trafo.Vector3D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * entity block reference
 */
@SuppressWarnings({"TypeMayBeWeakened"})
public class AcInsert extends AcBlockReference<AcInsert> {
    /**
     * Constructs the AcInsert holder and sets default data.
     */
    public AcInsert(final @NotNull Drawing db) {
        super(db);
    }
    // Grid fields keep their defaults here, so the result is a single 1x1 insert.
    public AcInsert(final @NotNull AcBlock block) {
        super(block);
    }

    @Override
    protected void deepCopyFrom(final @NotNull AcHandledObject<?> other, final @NotNull CloneContext context) {
        // The superclass copies the shared reference data first. The cast requires other to be an
        // AcInsert; any other type throws ClassCastException.
        super.deepCopyFrom(other, context);
        final AcInsert insert = (AcInsert) other;
        this.nrCols = insert.nrCols;
        this.nrRows = insert.nrRows;
        this.rowDist = insert.rowDist;
        this.colDist = insert.colDist;
    }

    @Override
    protected @NotNull AcInsert create(final @NotNull Drawing db) {
        // Factory hook that returns an empty insert bound to db; the copy machinery then fills it
        // through deepCopyFrom.
        return new AcInsert(db);
    }

    @Override
    protected boolean needsClassRegister(final @NotNull AcVersion version) {
        // Inserts never request a class registration, whatever the target version.
        return false;
    }

    @Override
    public boolean setGroup(final short groupCode, final double dbl, final @NotNull DxfReadState state) {
        // Double-valued codes: 44 is the column spacing and 45 the row spacing. Any other code
        // goes to the superclass.
        switch (groupCode) {
            case 44:
                this.colDist = dbl;
                return true;
            case 45:
                this.rowDist = dbl;
                return true;
        }
        return super.setGroup(groupCode, dbl, state);
    }

    @Override
    public boolean setGroup(final short groupCode, final short sInt, final @NotNull DxfReadState state) {
        // Short-valued codes: 70 is the column count and 71 the row count, each widened to int.
        // Any other code goes to the superclass.
        switch (groupCode) {
            case 70:
                this.nrCols = sInt;
                return true;
            case 71:
                this.nrRows = sInt;
                return true;
        }
        return super.setGroup(groupCode, sInt, state);
    }

    @Override
    public <S> void convert(final @NotNull AcConverter<S> conv, final S userData) {
        conv.convert(this, userData);
    }

    @Override
    public void accept(final @NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the nr of rows
     *
     * @return the nr of rows
     */
    public final int getRows() {
        return this.nrRows;
    }

    public void setRows(final int nrRows) {
        this.nrRows = nrRows;
    }

    /**
     * Returns the nr of columns
     *
     * @return the nr of columns
     */
    public final int getColumns() {
        return this.nrCols;
    }

    public void setCols(final int nrCols) {
        this.nrCols = nrCols;
    }

    /**
     * Returns the row distance
     *
     * @return the row distance
     */
    public final double getRowDistance() {
        return this.rowDist;
    }

    public void setRowDistance(final double rowDist) {
        this.rowDist = rowDist;
    }

    /**
     * Returns the column distance
     *
     * @return the column distance
     */
    public final double getColumnDistance() {
        return this.colDist;
    }

    public void setColumnDistance(final double colDist) {
        this.colDist = colDist;
    }

    @Override
    public @Nullable String getMainAutocadClassName() {
        // The single-reference class is used whenever neither count exceeds 1, and that includes 0
        // or negative counts. So 1 row by 3 columns gives the multi-insert name, while 1 by 1 does
        // not.
        return this.nrCols <= 1 && this.nrRows <= 1 ? "AcDbBlockReference" : AUTOCAD_CLASS_NAME_MULTI;
    }

    @Override
    public void prepareWrite(@NotNull WritePreparator preparator) {
        super.prepareWrite(preparator);
        // Attributes are written as their own entities after the insert, so they are prepared in
        // the same pass.
        if (this.attribSet != null)
            this.attribSet.prepareWrite(preparator);
    }


    @Override
    public void write(final @NotNull ExtendedDxfWriter dxf) throws AcException {
        writePreamble(dxf, true);
        // Group 66 tells readers whether attribute entities and a SEQEND follow. It must agree
        // with the block written at the end of this method.
        dxf.write(66, this.attribSet != null, false);

        final AcBlock block = this.getBlock();
        // The block name (group 2) is written only when the block reference resolves.
        if (block != null) {
            dxf.write(2, block.getName());
        }
        dxf.write(10, this.getInsertPoint());

        dxf.writeFloat(41, this.getScaleX(), 1);
        dxf.writeFloat(42, this.getScaleY(), 1);
        dxf.writeFloat(43, this.getScaleZ(), 1);
        dxf.write(50, this.getRotation(), 0);
        // Grid counts and spacings go out after rotation, mirroring the codes that setGroup
        // accepts.
        dxf.writeInt16(70, this.getColumns(), 1);
        dxf.writeInt16(71, this.getRows(), 1);
        dxf.writeFloat(44, this.getColumnDistance(), 0.0);
        dxf.writeFloat(45, this.getRowDistance(), 0.0);

        writeUpward(dxf);
        writeEEDAndUnknownEmbeddedObjects(dxf);

         // output any attributes and SEQEND marker:
         if (this.attribSet != null) {
             // Attributes come after the insert's own data and extended data, and a SEQEND closes
             // them. This matches getSubEntityTerminatorType.
             this.attribSet.write(dxf);
             requireSeqEnd().write(dxf);
         }
    }

    @Override
    public void addBounds(final @NotNull VariableBounds3D bounds, final @NotNull Transformation3D trafo, final @NotNull RayBoundsHandling rayBoundsHandling, final boolean considerInvisibleOccluders) {
        // Without a resolved block nothing is added, not even attributes.
        final AcBlock block = getBlock();
        if (block != null) {
            // basic coordinate system transformation from block to global coordinates
            Transformation3D localTrafo;
            final Matrix4X3 scaleTrafo = Matrix4X3.createScaling(getScaleX(), getScaleY(), getScaleZ());
            final Transformation3D rotateTrafo = Matrix4X3.createZRotation(getRotation());
            final Transformation3D arbAxisTrafo = getArbitraryAxisTransformationOrUnity();
            final Transformation3D shiftTrafo = TrafoUtil.createTranslation3D(getInsertPoint());
            //noinspection VariableNotUsedInsideIf
            if (this.nrRows <= 1 && this.nrCols <= 1) {
                // 1. compute local coordinate trafo (first scale, then rotate, then move, then arb. axis trafo (if any))
                localTrafo = arbAxisTrafo.mult(shiftTrafo.mult(rotateTrafo.mult(scaleTrafo)));
                // 2. add the block stuff
                block.addBounds(bounds, trafo.mult(localTrafo), rayBoundsHandling, considerInvisibleOccluders);
                // Attributes get only the caller's trafo and none of the block's local transform,
                // because their coordinates are not block-relative.
                if (attributesFollowing()) {
                    final AcEntitySet attribs = getAttributes();
                    if (attribs != null) {
                        attribs.addBounds(bounds, trafo, rayBoundsHandling, considerInvisibleOccluders);
                    }
                }
                return;
            }
            // ok - matrix of shifts and scales

            final AcEntitySet attribs = getAttributes();
            // Evaluated once, outside the loops, because it does not change from cell to cell.
            final boolean useAttribs = attributesFollowing() && attribs != null;
            // Bounds do not depend on visiting order. If one count is 0 or negative and the other
            // exceeds 1, one loop runs zero times and nothing is added.
            for (int row = this.nrRows-1; row >= 0; row--) {
                for (int col = this.nrCols-1; col >= 0; col--) {
                    // The offset takes x from the column and y from the row. Row 2 and column 1
                    // with rowDist 5 and colDist 3 give (3, 10, 0). It is applied after scaling,
                    // so spacing is rotated but never scaled.
                    final Vector3D localOffset = new Vector3D(col * this.colDist, row * this.rowDist, 0);
                    // The offset is inserted between scale and rotation, so it moves the already
                    // scaled block before the rotation turns it.
                    localTrafo = arbAxisTrafo.mult(shiftTrafo.mult(rotateTrafo.mult(TrafoUtil.createTranslation3D(localOffset).mult(scaleTrafo))));
                    // add the block stuff
                    block.addBounds(bounds, trafo.mult(localTrafo), rayBoundsHandling, considerInvisibleOccluders);
                    // attributes are only shifted by the rotated offset
                    if (useAttribs) {
                        // The attribute shift is the cell offset, rotated and mapped by the
                        // arbitrary-axis transform. It has no scale and no insert point.
                        final Transformation3D globalTrafo = TrafoUtil.createTranslation3D(arbAxisTrafo.mult(rotateTrafo.mult(localOffset)));
                        attribs.addBounds(bounds, trafo.mult(globalTrafo), rayBoundsHandling, considerInvisibleOccluders);
                    }
                }
            }
        }
    }

    @Override
    public @NotNull Transformation3D[][] getBlockInsertionTransformations() {
        // The single case uses the superclass matrix, so grid and single inserts share one caller
        // contract.
        if (this.nrRows <= 1 && this.nrCols <= 1) return super.getBlockInsertionTransformations();
        // 1. coordinate system transformation from block to global coordinates
        // (first scale, then rotate, then move)
        final Matrix4X3 scaleTrafo = Matrix4X3.createScaling(getScaleX(), getScaleY(), getScaleZ());
        final Transformation3D rotateTrafo = Matrix4X3.createZRotation(getRotation());
        final Transformation3D arbAxisTrafo = getArbitraryAxisTransformationOrUnity();
        final Transformation3D shiftTrafo = TrafoUtil.createTranslation3D(getInsertPoint());
        // matrix of shifts and scales
        final Transformation3D[][] result = new Transformation3D[Math.max(0, this.nrRows)][Math.max(0, this.nrCols)];
        Transformation3D localTrafo;
        for (int row = this.nrRows-1; row >= 0; row--) {
            for (int col = this.nrCols-1; col >= 0; col--) {
                // compute local coordinate trafo (first scale, then rotate, then move)
                localTrafo = arbAxisTrafo.mult(shiftTrafo.mult(rotateTrafo.mult(TrafoUtil.createTranslation3D(new Vector3D(col * this.colDist, row * this.rowDist, 0)).mult(scaleTrafo))));
                // Cells are indexed [row][col], with row along local Y and column along local X.
                result[row][col] = localTrafo;
            }
        }
        return result;
    }

    public @NotNull List<Pair<Transformation3D>> getInsertionTransformations() {
        // The capacity is the cell count, clamped at zero for negative counts.
        final List<Pair<Transformation3D>> trafos = new ArrayList<Pair<Transformation3D>>(Math.max(0, this.nrCols) * Math.max(0, this.nrRows));
        final Transformation3D[][] entitiesTrafo = getBlockInsertionTransformations();
        // The two matrices are paired by index, so their shapes must match. In the grid case both
        // are built with the same clamped dimensions.
        final Transformation3D[][] attributesTrafo = getAttributeInsertionTransformations();
        for (int i = 0; i < entitiesTrafo.length; i++) {
            for (int j = 0; j < entitiesTrafo[i].length; j++) {
                // Each pair holds the block transform first and the attribute transform second.
                trafos.add(Pair.createPair(entitiesTrafo[i][j], attributesTrafo[i][j]));
            }
        }
        return trafos;
    }

    public Transformation3D[][] getAttributeInsertionTransformations() {
        // A single insert has one cell whose attributes need no shift, so the result is a 1x1
        // identity matrix.
        if (this.nrRows <= 1 && this.nrCols <= 1) return new Transformation3D[][] { new Transformation3D[] {Transformation3D.IDENTITY}};
        // matrix of shifts
        final Transformation3D[][] result = new Transformation3D[Math.max(0, this.nrRows)][Math.max(0, this.nrCols)];
        final Transformation3D rotateTrafo = Matrix4X3.createZRotation(getRotation());
        final Transformation3D arbAxisTrafo = getArbitraryAxisTransformationOrUnity();
        Transformation3D localTrafo;
        for (int row = this.nrRows-1; row >= 0; row--) {
            for (int col = this.nrCols-1; col >= 0; col--) {
                // compute local coordinate trafo for attributes (first rotate, then shift)
                final Vector3D localOffset = arbAxisTrafo.mult(rotateTrafo.mult(new Vector3D(col * this.colDist, row * this.rowDist, 0)));
                localTrafo = TrafoUtil.createTranslation3D(localOffset);
                result[row][col] = localTrafo;
            }
        }
        return result;
    }

    @Override
    public void collectProperties(final @NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);

        // Counts are always reported with their group codes. A spacing is reported only when more
        // than one cell lies along its direction.
        collector.accept(ObjectPropertyInfo.get("infINSERTcols", this.nrCols, 70));
        collector.accept(ObjectPropertyInfo.get("infINSERTrows", this.nrRows, 71));
        if (this.nrCols > 1)
            collector.accept(ObjectPropertyInfo.get("infINSERTcolDist", this.colDist, 44));
        if (this.nrRows > 1)
            collector.accept(ObjectPropertyInfo.get("infINSERTrowDist", this.rowDist, 45));
    }

    @Override
    public Collection<AcEntity<?>> getSubEntities() {
        // The superclass may return null, and then a fresh list is used. Otherwise the attributes
        // are appended to the collection the superclass returned.
        final Collection<AcEntity<?>> superColl = super.getSubEntities();
        final Collection<AcEntity<?>> result;
        if (superColl == null) {
            result = new LinkedList<AcEntity<?>>();
        } else
            result = superColl;
        if (this.attribSet != null) {
            result.addAll(this.attribSet.getEntities());
        }
        return result;
    }

    @Override
    protected @Nullable String getSubEntityTerminatorType() {
        // SEQEND terminates sub-entities only when attributes exist, which matches the SEQEND that
        // write emits.
        return this.attribSet != null ? "SEQEND" : null;
    }

    @Override
    public int getSubEntityUsageCount() {
        // Each cell uses the block once, so 3 columns by 2 rows count as 6. A zero count gives 0.
        return this.nrCols * this.nrRows;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_INSERT;
    }

    @Override
    public @NotNull String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public @NotNull MissingSeverity getMissingSeverity() {
        return MissingSeverity.Substantial;
    }

    public @Nullable AcSpatialFilter getSpatialFilter() {
        // The lookup runs extension dictionary, then ACAD_FILTER, then SPATIAL, and returns null
        // if any level is missing.
        final AcDictionary eDict = getExtensionDictionary();
        if (eDict != null) {
            final AcDictionary filterDict = eDict.getObjectAs("ACAD_FILTER", AcDictionary.class);
            if (filterDict != null)
                return filterDict.getObjectAs("SPATIAL", AcSpatialFilter.class);
        }
        return null;
    }

    public void setSpatialFilter(@NotNull AcSpatialFilter filter) {
        // The extension dictionary and the ACAD_FILTER dictionary are created on demand, so the
        // first call builds the whole path.
        AcDictionary eDict = requireExtensionDictionary();
        AcDictionary filterDict = eDict.getObjectAs("ACAD_FILTER", AcDictionary.class);
        if (filterDict == null) {
            filterDict = new AcDictionary(getDrawing(), true);
            eDict.addEntry("ACAD_FILTER", filterDict);
        }
        filterDict.addEntry("SPATIAL", filter);
    }

    // Removal cascades upward: an ACAD_FILTER left empty is dropped, then an extension dictionary
    // left empty.
    public void removeSpatialFilter() {
        AcDictionary eDict = getExtensionDictionary();
        if (eDict == null)
            return;
        AcDictionary filterDict = eDict.getObjectAs("ACAD_FILTER", AcDictionary.class);
        if (filterDict == null)
            return;
        filterDict.removeEntry("SPATIAL");
        if (filterDict.isEmpty()) {
            eDict.removeEntry("ACAD_FILTER");
            if (eDict.isEmpty()) {
                removeExtensionDictionary();
            }
        }
    }
    // ////////////////////////////////////////////////////
    // instance members
    // ////////////////////////////////////////////////////
    private int nrCols = 1;
    // Both counts default to 1, so a new insert places the block once.
    private int nrRows = 1;
    // Row spacing along local Y; it only matters when rows exceed 1.
    private double rowDist;
    // Column spacing along local X; it only matters when columns exceed 1.
    private double colDist;
    // ////////////////////////////////////////////////////
    // static members
    // ////////////////////////////////////////////////////
    public static final String AUTOCAD_CLASS_NAME_MULTI = "AcDbMInsertBlock";
    // DXF entity name, shared by single and multi-cell inserts.
    public static final String ENTITY_TYPE = "INSERT";

    // Property keys are prefixed with the entity type, for example "INSERT.nrCols".
    public static final String PROPERTY_NUMBER_COLUMNS = ENTITY_TYPE + ".nrCols";
    public static final String PROPERTY_NUMBER_ROWS = ENTITY_TYPE + ".nrRows";
    public static final String PROPERTY_COLUMN_DISTANCE = ENTITY_TYPE + ".colDist";
    public static final String PROPERTY_ROW_DISTANCE = ENTITY_TYPE + ".rowDist";

}
