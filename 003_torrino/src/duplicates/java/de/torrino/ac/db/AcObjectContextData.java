/*
 * Stores a version and an is-default flag for context data objects. It reads them from DXF groups
 * 70 and 290 inside the AcDbObjectContextData subclass section, writes them back after the
 * preamble and subclass marker, and copies both in deep copies.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;

public abstract class AcObjectContextData<T extends AcObjectContextData<T>> extends AcObject<T> {

    public static final String AUTOCAD_CLASS_NAME = "AcDbObjectContextData";

    public static final short DEFAULT_VERSION = 3;

    private short version = DEFAULT_VERSION;
    private boolean defaultFlag = false;

    public AcObjectContextData(@NotNull final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull final AcHandledObject<?> prototype, @NotNull final CloneContext cloneContext) {
        super.deepCopyFrom(prototype, cloneContext);
        // The raw cast throws ClassCastException if the prototype is not context data.
        AcObjectContextData copy = (AcObjectContextData)prototype;
        this.version = copy.version;
        this.defaultFlag = copy.defaultFlag;
    }

    @Override
    public boolean setGroup(final short groupCode, final short value, @NotNull final DxfReadState readState) {
        // Only groups met while the reader is inside this subclass section are taken here, so a 70
        // or 290 from another section falls through to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            switch (groupCode) {
                case 70:
                    this.version = value;
                    return true;
                // Any nonzero value, such as 1, sets the flag, and only 0 clears it.
                case 290:
                    // "Is Default" flag
                    defaultFlag = value != 0;
                    return true;
            }
        }
        return super.setGroup(groupCode, value, readState);
    }

    @Override
    public void write(@NotNull final ExtendedDxfWriter out) throws AcException {
        writePreamble(out, false);
        writeSubclassMarker(out, AUTOCAD_CLASS_NAME);
        out.writeInt16(70, version, DEFAULT_VERSION);
        out.write(290, defaultFlag, false);
    }

}
