/*
 * Holds a block reference that places its block once per cell of a grid of columns and rows.
 * Reading fills the counts from groups 70 and 71 and the spacings from 44 and 45, and passes every
 * other group to the base class. Writing picks the subclass marker by grid size and leaves out
 * values that equal their defaults. Drawing hands the referenced block one transform per cell.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.autocad.ReferenceLoadMode;
import unnamed.BoundingBox;
import unnamed.CountingWriter;
import unnamed.PointData;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;

/**
 * {@code INSERT} entity: a block reference, which may place its block several times in a grid of
 * rows and columns.
 */
public class MultiInsert extends BaseEntity<MultiInsert> {

    /** Number of columns, default 1. */
    private int columnCount = 1;
    /** Number of rows, default 1. */
    private int rowCount = 1;
    /** Distance between two columns. */
    private double columnSpacing;
    /** Distance between two rows. */
    private double rowSpacing;

    public MultiInsert(Document document) {
        super(document);
    }

    @Override
    protected void copyFrom(DbObject source, CopyContext copyContext) {
        super.copyFrom(source, copyContext);
        final MultiInsert other = (MultiInsert) source;
        // The grid fields are plain values copied after the base class has copied its own state; a
        // new grid field has to be added here, or copies fall back to its default.
        columnCount = other.columnCount;
        rowCount = other.rowCount;
        columnSpacing = other.columnSpacing;
        rowSpacing = other.rowSpacing;
    }

    /**
     * An entity has no counterpart in another document.
     */
    @Override
    public MultiInsert newObject(Document destinationDb) {
        return null;
    }

    @Override
    protected MultiInsert newCopy(Document destinationDb) {
        return new MultiInsert(destinationDb);
    }

    @Override
    protected MultiInsert newCopyIn(CopyContext mappingContext, Document destinationDb) {
        return cloneFor(mappingContext);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public double getColumnSpacing() {
        return columnSpacing;
    }

    public void setColumnSpacing(double columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    public double getRowSpacing() {
        return rowSpacing;
    }

    public void setRowSpacing(double rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    @Override
    public boolean onDouble(short code, double value, ReadContext context) {
        switch (code) {
            case 44:
                columnSpacing = value;
                return true;
            case 45:
                rowSpacing = value;
                return true;
        }
        return super.onDouble(code, value, context);
    }

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        switch (code) {
            case 70:
                // The short is taken as it is; a count of zero or less makes the drawing loops run
                // no times, so no cell is drawn.
                columnCount = value;
                return true;
            case 71:
                rowCount = value;
                return true;
        }
        return super.onShort(code, value, context);
    }

    @Override
    public void visitTable(CountingWriter writer) {
        // A grid of several cells is written under the subclass of multiple inserts.
        writeEntityAs(writer, (columnCount > 1 || rowCount > 1) ? "AcDbMInsertBlock" : "AcDbBlockReference");
        // Group 66 is written only when attributes follow, because 0 is the default that is left
        // out.
        writer.writeIntIfChanged(66, hasAttributes() ? 1 : 0, 0);
        final Block block = getReferencedBlock();
        // Without a referenced block, group 2 is left out rather than written empty.
        if (block != null) {
            writer.addString(2, block.getEntryName());
        }
        writer.writePoint(10, getInsertPoint());
        writer.writeDoubleIfChanged(41, getScaleX(), 1.0);
        writer.writeDoubleIfChanged(42, getScaleY(), 1.0);
        writer.writeDoubleIfChanged(43, getScaleZ(), 1.0);
        writer.writeDoubleIfChanged(50, getRotation().getDegrees(), 0.0);
        // The defaults passed here match the field initialisers. A single insert with 1 column, 1
        // row and no spacing writes none of groups 70, 71, 44 or 45.
        writer.writeIntIfChanged(70, columnCount, 1);
        writer.writeIntIfChanged(71, rowCount, 1);
        writer.writeDoubleIfChanged(44, columnSpacing, 0.0);
        writer.writeDoubleIfChanged(45, rowSpacing, 0.0);
        writeUpwardDir(writer);
        // The attributes are followed by their terminator; when no attribute block is kept, a
        // fresh SeqEnd of this document is written in its place.
        if (hasAttributes()) {
            attributes.visitTable(writer);
            (attributeBlock != null ? attributeBlock : new SeqEnd(getDocument())).visitTable(writer);
        }
    }

    /**
     * Adds the block once per grid cell. The cells are laid out along the rotated X and Y axes of
     * the insert, and their distances are not scaled.
     */
    @Override
    public void drawWithMode(BoundingBox zoomTracker, Transform3D transform, ReferenceLoadMode xrefMode) {
        final Block block = getReferencedBlock();
        if (block == null) {
            return;
        }
        // Read from right to left: the block is rotated first, then moved to the insertion point,
        // then carried into the plane of the upward direction.
        final Transform3D placement = zeroElevationTransform(getUpwardDir())
                .multiply(Transforms.translation3DOf((PointData) getInsertPoint()))
                .multiply(Transforms.fromQuaternion(getRotation()));
        final Transform3D scale = Transforms.scale3D(getScaleX(), getScaleY(), getScaleZ());
        for (int row = 0; row < rowCount; row++) {
            for (int column = 0; column < columnCount; column++) {
                // The cell offset sits between scale and placement, so the spacing is rotated but
                // not scaled. For example, column 2 with spacing 5 and X scale 3 moves the block
                // 10 units along the rotated X axis, not 30.
                final Transform3D cell = Transforms.translation3D(column * columnSpacing, row * rowSpacing, 0.0);
                // The caller's transform is applied last, which places every cell in the caller's
                // coordinates.
                block.drawWithMode(zoomTracker, transform.multiply(placement.multiply(cell.multiply(scale))), xrefMode);
            }
        }
        // The attributes stand in drawing coordinates beside the block's entities.
        if (hasAttributes())
            attributes.applyTo(zoomTracker, transform, xrefMode);
    }

    @Override
    public String getTypeName() {
        // Single inserts and grids share this type name; only the subclass marker written in
        // visitTable tells them apart.
        return "INSERT";
    }

    @Override
    public void render(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public <S> void accept(EntityTypes<S> visitor, S data) {
        visitor.visit(this, data);
    }
}
