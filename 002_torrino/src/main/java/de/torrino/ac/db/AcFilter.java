package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

/**
 * Base class of filter objects, which restrict what is shown of a block reference.
 */
public abstract class AcFilter<T extends AcFilter<T>> extends AcObject<T> {
    /**
     * The AutoCAD class name of the filter base class.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbFilter";

    protected AcFilter(@NotNull Drawing drawing) {
        super(drawing);
    }

    /**
     * @return the AutoCAD class name of the concrete filter
     */
    @NotNull
    public abstract String getFilterAutocadClassName();

    @NotNull
    @Override
    public String getMainAutocadClassName() {
        // The main class name is the concrete filter's name, so write() puts the concrete marker
        // last.
        return getFilterAutocadClassName();
    }

    /**
     * Writes the preamble with the subclass markers of the filter base class and of the main
     * class; subclasses write their data after it.
     */
    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        // Order matters: preamble, then base marker, then concrete marker; subclasses append their
        // data after calling this.
        writePreamble(writer, false);
        writeSubclassMarker(writer, AUTOCAD_CLASS_NAME);
        writeSubclassMarker(writer, getMainAutocadClassName());
    }
}
