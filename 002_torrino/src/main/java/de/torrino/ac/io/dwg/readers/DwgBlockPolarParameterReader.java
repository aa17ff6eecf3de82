/*
 * Decodes a polar parameter. The two-point parameter base reads first, then four texts, a label
 * offset and two restriction sets, with distance always handled before angle.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockPolarParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

class DwgBlockPolarParameterReader extends DwgBlock2PtParameterReader<AcBlockPolarParameter> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo info, @NotNull final AcBlockPolarParameter obj) throws IOException {
        super.readObjectData(reader, info, obj);

        // Distance label and description come before angle label and description. All four are the
        // same text type, so swapping these reads would silently cross-label them.
        obj.setDistanceLabelText(reader.readVariableText());
        obj.setDistanceLabelDescription(reader.readVariableText());
        obj.setAngleLabelText(reader.readVariableText());
        obj.setAngleLabelDescription(reader.readVariableText());
        obj.setLabelOffset(reader.readBitDouble());
        // Restrictions follow the same order, distance first and angle second, each read by the
        // shared helper.
        obj.setDistanceRestrictions(readParameterRestrictions(reader));
        obj.setAngleRestrictions(readParameterRestrictions(reader));
    }

    @Override
    @NotNull
    protected AcBlockPolarParameter create(@NotNull final DwgReader reader) {
        return new AcBlockPolarParameter(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockPolarParameter";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKPOLARPARAMETER";
    }

    @Override
    @NotNull
    public Class<AcBlockPolarParameter> getDecaffClass() {
        return AcBlockPolarParameter.class;
    }
}
