package de.torrino.ac.db;

import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * A raster image.
 *
 */
public class AcImage extends AcImageBase<AcImage> {
    /**
     * The AutoCad classname.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbRasterImage";
    /**
     * The DXF object name.
     */
    public static final String ENTITY_TYPE = "IMAGE";
    /**
     * Creates a new entity object.
     *
     * @param drawing the parent drawing of the object
     */
    public AcImage(@NotNull Drawing drawing) {
        super(drawing);
    }

    @Override
    @NotNull
    protected AcImage create(@NotNull Drawing drawing) {
        return new AcImage(drawing);
    }

    /**
     * Returns whether this object needs correction.
     *
     * @return always {@code true}
     */
    @Override
    protected boolean needsCorrection() {
        // Image entities always report that they need correction.
        return true;
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is only required from R13 on.
        return version.isR13orNewer();
    }

    /**
     * Returns the DXF object name.
     *
     * @return the DXF object name
     */
    @Override
    @NotNull
    public String getEntityType() {
        return ENTITY_TYPE;
    }

    /**
     * Returns the associated enum value.
     *
     * @return the enum value
     */
    @Override
    public AcConverter.EntityTypeEnum getEntityTypeEnum() {
        return AcConverter.ENTITY_TYPE_IMAGE;
    }

    /**
     * The visitor dispatch method for converting partially opened instances that have a generic type {@link T}.
     *
     * @param converter the generic converter
     * @param param     the parameter to pass for the generic type {@link T}
     * @param <T>       the generic parameter of the converter
     */
    @Override
    public <T> void convert(@NotNull AcConverter<T> converter, T param) {
        converter.convert(this, param);
    }

    /**
     * The visitor dispatch method.
     *
     * @param visitor the visitor
     */
    @Override
    public void accept(@NotNull AcEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean clearBackground() {
        // An image never clears its background.
        return false;
    }

    @Nullable
    @Override
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }
}
