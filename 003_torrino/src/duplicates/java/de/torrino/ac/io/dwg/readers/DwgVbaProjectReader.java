package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;

/**
 * Reads a DWG {@code VBA_PROJECT} object by skipping its data.
 */
class DwgVbaProjectReader extends DwgSkippingReader {

    /**
     * Type code of the VBA project object, whose content is skipped entirely.
     */
    public final static int DWG_OBJECT_TYPE = 81;
    static final String AC_CLASS = "AcDbVbaProject";

    /**
     * The flag passed to the skipping reader is false for this object type.
     */
    public DwgVbaProjectReader() {
        super(false);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VBA_PROJECT";
    }

    /**
     * {@inheritDoc}
     * <p>
     * Returns {@code AcDbVbaProject}
     */
    @Override
    @NotNull
    public String getAcClass() {
        return AC_CLASS;
    }
}
