/*
 * Reads a user parameter of a dynamic block. After the one-point parameter data come the parameter
 * type, the variable handle, the expression name, a typed value and a value type code, in that
 * order. The variable handle goes to the object through a resolver, so it is set only later. An
 * unknown value type code keeps the object's current value type.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockUserParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for user parameters from {@link AcBlockUserParameter}
 */
class DwgBlockUserParameterReader extends DwgBlock1PtParameterReader<AcBlockUserParameter> {

    @Override
    protected void readObjectData(@NotNull final DwgReader reader, @NotNull final ObjectReadInfo readInfo, @NotNull final AcBlockUserParameter object) throws IOException {
        // All user parameter fields follow the one-point data in the stream, so this call must
        // come first.
        super.readObjectData(reader, readInfo, object);

        // ‘Type’ from BL
        object.setParameterType(reader.readBitLong());

        // AcBlockDepParameterVariable from H
        reader.readHandleAndAddResolver(object.getHandle().getValue(), object::setVariableHandle);

        // Expression from TV
        object.setVariableName(reader.readVariableText());

        // Parameter value
        object.setValue(readTypedValue(reader));

        // ParmValueType from BS
        object.setParameterValueType(AcBlockUserParameter.ParameterValueType.fromInternal(reader.readBitShort(), object.getParameterValueType()));
    }

    /**
     * Creates an empty parameter in the reader's drawing.
     */
    @Override
    @NotNull
    protected AcBlockUserParameter create(@NotNull final DwgReader reader) {
        return new AcBlockUserParameter(reader.getDrawing());
    }

    @Override
    @NotNull
    public String getAcClass() {
        return "AcDbBlockUserParameter";
    }

    @Override
    @NotNull
    public String getDxfObjectType() {
        return "BLOCKUSERPARAMETER";
    }

    /**
     * Gives the object class this reader produces.
     */
    @Override
    @NotNull
    public Class<AcBlockUserParameter> getDecaffClass() {
        return AcBlockUserParameter.class;
    }
}
