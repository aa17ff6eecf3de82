/*
 * Reads geometric tolerance entities (type code 46). create makes an empty AcTolerance, and
 * readInternalData fills in its placement, direction vectors and text. The dimension style comes
 * as a handle, so it is linked through a resolver callback rather than set directly.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcDimStyle;
import de.torrino.ac.db.AcTolerance;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reads a DWG {@code TOLERANCE} entity.
 */
class DwgToleranceReader extends DwgEntityReader<AcTolerance> {

    public final static int DWG_OBJECT_TYPE = 46;

    @NotNull
    @Override
    protected AcTolerance create(@NotNull DwgReader reader) {
        return new AcTolerance(reader.getDrawing());
    }

    @Override
    protected void readInternalData(@NotNull DwgReader reader, @NotNull ObjectInfo info, @NotNull AcTolerance entity) throws IOException {
        // R13/R14 files carry three extra leading values, read and discarded so the insertion
        // point is read from the right stream position.
        if (reader.isR13R14()) {
            reader.readRawShort(); // Unknown!
            reader.readBitDouble(); // Unknown!
            reader.readBitDouble(); // Unknown!
        }

        entity.setInsertionPoint(reader.readBitPoint3D());
        entity.setXAxisDirection(reader.readBitVector3D());
        entity.setUpward(reader.readBitVector3D());
        entity.setText(reader.readVariableText());

        // The callback receives the resolved reference; if it is not a dimension style, a warning
        // is shown and the entity keeps no style.
        reader.readHandleAndAddResolver(entity.getHandle().getValue(), dependency -> {
            AcDimStyle dimStyle = dependency.getObjectAs(AcDimStyle.class);
            if (dimStyle == null) {
                reader.showHandleReferenceWarning(dependency, "DIMSTYLE");
            } else {
                entity.setDimensionStyle(dimStyle);
            }
        });
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "TOLERANCE";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbTolerance}.
     */
    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbTolerance";
    }
}
