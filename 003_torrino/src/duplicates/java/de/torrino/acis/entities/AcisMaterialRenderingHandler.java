/*
 * Adds four shaders (color, reflectance, displacement, transparency) to the data of a rendering
 * handler. Reading and writing first handle the inherited handler data and then the shaders in one
 * fixed order. The tag is the same for every file version.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.shader.AcisShader;
import de.torrino.annotation.NotNull;

/**
 * ACIS rendering handler entity for materials.
 */
public class AcisMaterialRenderingHandler extends AcisRenderingHandler {

    public static final String TAG_NAME = combineClass("rh_material", "rh_entity");

    private AcisShader colorShader;
    private AcisShader reflectanceShader;
    private AcisShader displacementShader;
    private AcisShader transparencyShader;

    @Override
    @NotNull
    public String getTag(int fileVersion) {
        return TAG_NAME;
    }

    @Override
    protected void readOwnDataFrom(@NotNull AcisReader reader) throws AcisException {
        // Inherited handler data comes first, then the four shaders. This order must match
        // writeOwnDataTo, or a written record would not read back.
        super.readOwnDataFrom(reader);
        colorShader = AcisShader.read(reader);
        reflectanceShader = AcisShader.read(reader);
        displacementShader = AcisShader.read(reader);
        transparencyShader = AcisShader.read(reader);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter writer) throws AcisException {
        super.writeOwnDataTo(writer);
        // Same shader order as readOwnDataFrom: color, reflectance, displacement, transparency.
        AcisShader.write(writer, colorShader);
        AcisShader.write(writer, reflectanceShader);
        AcisShader.write(writer, displacementShader);
        AcisShader.write(writer, transparencyShader);
    }

}
