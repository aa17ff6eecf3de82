/*
 * Reads block flip parameters: after the two-point parameter fields come four variable text
 * strings (label, description, not-flipped text and flipped text), then the label position and a
 * single node connection.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.db.AcBlockFlipParameter;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;

import java.io.IOException;

/**
 * Reader for {@link AcBlockFlipParameter}s.
 */
class DwgBlockFlipParameterReader extends DwgBlock2PtParameterReader<AcBlockFlipParameter>
{
    @Override
    protected void readObjectData(@NotNull DwgReader reader, @NotNull ObjectReadInfo ori, @NotNull AcBlockFlipParameter o) throws IOException
    {
        // The base reader must consume the two-point parameter fields first because they come
        // earlier in the stream.
        super.readObjectData(reader, ori, o);

        // The label and its description are read first, in that order.
        final String labelText = reader.readVariableText();
        o.setLabelText(labelText);

        final String descriptionText = reader.readVariableText();
        o.setLabelDescription(descriptionText);

        // The text for the not-flipped state is read before the text for the flipped state;
        // swapping these reads would exchange the two texts.
        final String notFlipped = reader.readVariableText();
        o.setNotFlippedText(notFlipped);
        final String flipped = reader.readVariableText();
        o.setFlippedText(flipped);

        o.setLabelPosition(reader.readBitPoint3D());

        // Unlike the flip action, which fills a list, the parameter holds a single connection.
        o.setNodeConnection(readConnection(reader));
    }

    @NotNull
    @Override
    protected AcBlockFlipParameter create(@NotNull DwgReader reader)
    {
        return new AcBlockFlipParameter(reader.getDrawing());
    }

    @NotNull
    @Override
    public String getAcClass()
    {
        return "AcDbBlockFlipParameter";
    }

    @NotNull
    @Override
    public String getDxfObjectType()
    {
        return "BLOCKFLIPPARAMETER";
    }

    @NotNull
    @Override
    public Class<AcBlockFlipParameter> getDecaffClass()
    {
        return AcBlockFlipParameter.class;
    }
}
