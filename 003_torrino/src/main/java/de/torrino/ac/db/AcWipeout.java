package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A wipeout: an image-like area which hides what lies behind it.
 */
public class AcWipeout extends AcImageBase<AcWipeout> {
    /**
     * The AutoCad classname.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbWipeout";
    /**
     * The DXF object name.
     */
    public static final String ENTITY_TYPE = "WIPEOUT";

    /**
     * Creates a new entity object.
     *
     * @param drawing the parent drawing of the object
     */
    public AcWipeout(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected AcWipeout create(@NotNull Drawing drawing) {
        // Returns a new, empty wipeout for the given drawing.
        return new AcWipeout(drawing);
    }

    /**
     * Returns whether this object needs correction.
     *
     * @return always {@code false}
     */
    @Override
    protected boolean needsCorrection() {
        return false;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // A class record is needed only for R13 and newer drawings. Older versions get none.
        return version.isR13orNewer();
    }

    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_WIPEOUT;
    }

    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T param) {
        // The static type AcWipeout selects the converter's wipeout overload.
        converter.convert(this, param);
    }

    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean clearBackground() {
        // A wipeout hides everything behind its area.
        return true;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        // Same name as the class record that needsClassRegister asks for from R13 on.
        return AUTOCAD_CLASS_NAME;
    }
}
