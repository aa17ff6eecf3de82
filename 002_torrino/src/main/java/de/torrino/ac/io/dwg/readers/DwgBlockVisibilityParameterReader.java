/*
 * Reads a visibility parameter of a dynamic block. After the one-point parameter data come two
 * boolean flags, a label, a description, and a counted list of affected entities. Then comes a
 * counted list of visibility sets. Each set has a name, its own entity list and a list of dynamic
 * expressions. Every handle is resolved later through callbacks, so the entity lists fill in only
 * as targets resolve.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockVisibilityParameter;
import de.torrino.ac.db.AcEntity;
import de.torrino.ac.db.AcEvalExpr;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for dynamic block visibility parameters ({@link AcBlockVisibilityParameter})
 */
class DwgBlockVisibilityParameterReader extends DwgBlock1PtParameterReader<AcBlockVisibilityParameter> {

    @SuppressWarnings("Duplicates")
    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockVisibilityParameter object) throws IOException {
        // The visibility fields follow the one-point data in the stream, so this must be read
        // first.
        super.readObjectData(reader, readInfo, object);

        // Visible from B
        object.setFlag1(reader.readBool());

        // Label from TV
        object.setParameterLabel(reader.readVariableText());

        // Desc from TV
        object.setParameterDescription(reader.readVariableText());

        // AllowMonoValue from B
        object.setFlag2(reader.readBool());

        // Base for all relative handles read below.
        final long h = object.getHandle().getValue();

        // AffectedEntities from numAffectedEntities * H
        for (int length = reader.readBitLong(), i = 0; i < length; i++) {
            // Each affected entity resolves on its own. Targets that are not entities give an
            // "ENTITY" warning and are skipped, so the list may end up shorter than the count.
            reader.readHandleAndAddResolver(h, handle -> {
                final AcEntity entity = handle.getObjectAs(AcEntity.class);
                if (entity == null) {
                    reader.showHandleReferenceWarning(handle, "ENTITY");
                } else {
                    object.addEntity(entity);
                }
            });
        }

        // A zero or negative count reads no sets.
        for (int numSets = reader.readBitLong(), s = 0; s < numSets; s++) {
            // The set is added right away, before its entities resolve. Callbacks fill it later
            // through the captured reference.
            final AcBlockVisibilityParameter.VisibiltiySet set = new AcBlockVisibilityParameter.VisibiltiySet(reader.readVariableText());
            object.addVisibilitySet(set);

            // VisibilityEntities from
            // numVisibilityEntnames * H
            for (int length = reader.readBitLong(), i = 0; i < length; i++) {
                // These entities go into the current set, not into the parameter's affected entity
                // list.
                reader.readHandleAndAddResolver(h, handle -> {
                    final AcEntity entity = handle.getObjectAs(AcEntity.class);
                    if (entity == null) {
                        reader.showHandleReferenceWarning(handle, "ENTITY");
                    } else {
                        set.addEntity(entity);
                    }
                });
            }

            // ActionDeps from
            // numAffectedEntnames * H
            for (int length = reader.readBitLong(), i = 0; i < length; i++) {
                // Only targets of type AcEvalExpr are added. Other targets give an
                // "ACAD_EVAL_EXPR" warning.
                reader.readHandleAndAddResolver(h, handle -> {
                    final AcEvalExpr expr = handle.getObjectAs(AcEvalExpr.class);
                    if (expr == null) {
                        reader.showHandleReferenceWarning(handle, "ACAD_EVAL_EXPR");
                    } else {
                        set.addDynamicExpression(expr);
                    }
                });
            }

        }

    }

    /**
     * Creates an empty parameter in the reader's drawing.
     */
    @Override
    @NotNull
    protected AcBlockVisibilityParameter create(@NotNull final DwgReader reader) {
        return new AcBlockVisibilityParameter(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockVisibilityParameter";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKVISIBILITYPARAMETER";
    }

    @Override
    @NotNull
    public Class<AcBlockVisibilityParameter> getDecaffClass() {
        return AcBlockVisibilityParameter.class;
    }
}
