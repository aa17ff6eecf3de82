/*
 * Provides a vertical constraint parameter reader. All field reading is inherited from the linear
 * constraint parameter reader, and this class supplies the factory and type identifiers.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockVerticalConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

/**
 * Reader for vertical parameter constraint blocks {@link AcBlockVerticalConstraintParameter}
 */
public class DwgBlockVerticalConstraintParameterReader extends DwgBlockLinearConstraintParameterReader<AcBlockVerticalConstraintParameter> {

    /**
     * Creates an empty parameter in the reader's drawing. The inherited linear constraint reading
     * fills it.
     */
    @Override
    @NotNull
    protected AcBlockVerticalConstraintParameter create(@NotNull final DwgReader reader) {
        return new AcBlockVerticalConstraintParameter(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockVerticalConstraintParameter";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKVERTICALCONSTRAINTPARAMETER";
    }

    /**
     * Gives the object class this reader produces.
     */
    @Override
    @NotNull
    public Class<AcBlockVerticalConstraintParameter> getDecaffClass() {
        return AcBlockVerticalConstraintParameter.class;
    }
}
