/*
 * Registers the VBA project object, DWG type 81, through DwgSkippingReader, passing false to its
 * constructor. It supplies only identifying values: the DXF name, the DWG type and the class name.
 * It returns null as the model class, so no drawing object type is named for it.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;

/**
 * Reader for {@code AcDbVbaProject}
 *
 * @dwg.objectType 81
 * @dxf.objectType VBA_PROJECT
 */
class DwgVbaProjectReader extends DwgSkippingReader {

    /**
     * The DWG object type
     */
    public static final int DWG_OBJECT_TYPE = 81;

    /**
     * Constructor
     */
    public DwgVbaProjectReader() {
        super(false);
    }

    @NotNull
    @Override
    public String getDxfObjectType() {
        return "VBA_PROJECT";
    }

    @Nullable
    @Override
    public Integer getDwgObjectType() {
        return DWG_OBJECT_TYPE;
    }

    @NotNull
    @Override
    public String getAcClass() {
        return "AcDbVbaProject";
    }

    @Nullable
    @Override
    public Class<?> getDecaffClass() {
        return null;
    }
}
