package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.util.ac.JulianDate;

/**
 * Index entry.
 *
 */
public abstract class AcIndex<T extends AcIndex<T>> extends AcObject<T> {
    /**
     * The AutoCAD class name.
     */
    public static final String AUTOCAD_CLASS_NAME = "AcDbIndex";

    private double timestamp;

    /**
     * Creates an object from a drawing.
     *
     * @param drawing the drawing, may not be {@code null}
     */
    public AcIndex(@NotNull Drawing drawing) {
        super(drawing);
        // New indexes get the current time as a Julian date; reading group 40 overwrites it.
        this.timestamp = JulianDate.getCurrentJulianDate();
    }

    /**
     * Returns the timestamp.
     *
     * @return timestamp
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp the new timestamp
     */
    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean setGroup(short groupCode, double value, @NotNull DxfReadState dxfReadState) {
        // Group 40 is taken as the timestamp only within the AcDbIndex subclass section, so a 40
        // of a subclass is passed on unchanged.
        if (AUTOCAD_CLASS_NAME.equals(dxfReadState.getCurrentAutocadClass())) {
            switch (groupCode) {
            case 40:
                this.timestamp = value;
                return true;
            }
        }
        return super.setGroup(groupCode, value, dxfReadState);
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter dxfWriter) throws AcException {
        // The preamble is written without the main class marker, so the AcDbIndex marker can come
        // first and the subclass marker after it.
        writePreamble(dxfWriter, false);

        writeSubclassMarker(dxfWriter, AUTOCAD_CLASS_NAME);
        dxfWriter.writeFloat(40, timestamp);

        // Subclasses write their own groups after this marker, so they must call this method
        // before adding data.
        writeSubclassMarker(dxfWriter, getMainAutocadClassName());
    }
}
