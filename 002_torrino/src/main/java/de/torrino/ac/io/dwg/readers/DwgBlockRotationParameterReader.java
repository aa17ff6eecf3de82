/*
 * Reads a rotation parameter of a dynamic block. The two-point parameter data come first through
 * the base class. Then come the label position, label text, description, an angle offset given in
 * radians, and the angle restrictions, all in stream order.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockRotationParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.geom.Angle;

import java.io.IOException;

/**
 * Reader for <code>AcDbBlockRotationParameter</code> blocks {@link AcBlockRotationParameter}
 */
class DwgBlockRotationParameterReader extends DwgBlock2PtParameterReader<AcBlockRotationParameter> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockRotationParameter object) throws IOException {
        // Must run first, since the rotation fields follow the two-point parameter data in the
        // stream.
        super.readObjectData(reader, readInfo, object);

        // LabelPt from 3BITDOUBLE
        // Location of the label.
        object.setLabelPosition(reader.readBitPoint3D());

        // Label from TV
        object.setLabelText(reader.readVariableText());

        // Desc from TV
        object.setLabelDescription(reader.readVariableText());

        // AngleOffset from BD
        // The angle offset of the label.
        object.setAngleOffset(Angle.radians(reader.readBitDouble()));

        // The restriction data come last, after the angle offset, and are read by the inherited
        // helper.
        object.setAngleRestrictions(readParameterRestrictions(reader));
    }

    /**
     * Creates an empty parameter in the reader's drawing.
     */
    @Override
    @NotNull
    protected AcBlockRotationParameter create(@NotNull final DwgReader reader) {
        return new AcBlockRotationParameter(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockRotationParameter";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKROTATIONPARAMETER";
    }

    @Override
    @NotNull
    public Class<AcBlockRotationParameter> getDecaffClass() {
        return AcBlockRotationParameter.class;
    }
}
