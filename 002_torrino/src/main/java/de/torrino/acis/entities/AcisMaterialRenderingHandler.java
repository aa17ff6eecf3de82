/*
 * Holds the four shaders of a material rendering handler and moves them to and from the file after
 * the base rendering-handler data. Each shader is read and written through AcisShader's static
 * helpers in the fixed order color, reflectance, displacement, transparency.
 */
package de.torrino.acis.entities;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisFile;
import de.torrino.acis.AcisReader;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.shader.AcisShader;
import de.torrino.annotation.NotNull;

/**
 * ACIS material rendering handler, holding color, reflectance, displacement and transparency shaders.
 *
 */
public class AcisMaterialRenderingHandler extends AcisRenderingHandler {

    public static final String TAG_NAME = combineClass("rh_material", "rh_entity");

    private AcisShader colorShader;
    private AcisShader reflectanceShader;
    private AcisShader displacementShader;
    private AcisShader transparencyShader;

    public AcisMaterialRenderingHandler(@NotNull AcisFile file) {
        super(file);
    }

    @NotNull
    @Override
    public String getTag(int flags) {
        return TAG_NAME;
    }


    @Override
    protected void readOwnDataFrom(@NotNull AcisReader input) throws AcisException {
        super.readOwnDataFrom(input);

        // The read order must mirror writeOwnDataTo exactly. The four shaders are read one after
        // another from the same stream, so swapping two lines would swap their roles.
        colorShader = AcisShader.read(input);
        reflectanceShader = AcisShader.read(input);
        displacementShader = AcisShader.read(input);
        transparencyShader = AcisShader.read(input);
    }

    @Override
    protected void writeOwnDataTo(@NotNull AcisWriter output) throws AcisException {
        super.writeOwnDataTo(output);

        AcisShader.write(output, colorShader);
        AcisShader.write(output, reflectanceShader);
        AcisShader.write(output, displacementShader);
        AcisShader.write(output, transparencyShader);
    }

}
