package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import unnamed.CountingWriter;
import unnamed.NumericTolerance;
import unnamed.ReadContext;
import unnamed.SatException;
import unnamed.SatLoader;
import unnamed.Settings;

/**
 * Base class of the entities whose shape is ACIS modeler geometry (3DSOLID, REGION, BODY).
 *
 * <p>Up to AutoCAD 2010 the geometry is kept as SAT text in the entity itself; from AutoCAD 2013
 * on it is kept in the ACDSDATA section and the entity only holds an identifier.</p>
 *
 * @param <T> the entity class
 */
public abstract class ModelerGeometry<T extends ModelerGeometry<T>> extends AcadEntity<T> {

    /** Splits SAT text into its lines. */
    static final Pattern emptyPattern = Pattern.compile("\r?\n");

    /** Prints the SAT text of each entity once it is read. */
    static final boolean outputEnabled = Settings.getBoolean("sat.output", false);

    /** Flatness used when the geometry is broken into points, for example for bounds. */
    static final NumericTolerance tolerance = new NumericTolerance(0.01, false);

    /** The geometry data, kept in the form the document version uses. */
    private AcisData data;

    /** Handle of the history object (group 350), if any. */
    Handle shapeData;

    /** Materials assigned to parts of the geometry. */
    private final List<Anchor> materials = new ArrayList<>();

    protected ModelerGeometry(Document document) {
        super(document);
        // The storage form is chosen once, from the document version at construction: R2013 and
        // later keep an identifier, older versions keep the SAT text.
        data = document.getVersion().isAtLeast(DrawingVersion.R2013) ? new AcisUuidData(this) : new AcisTextData(this);
    }

    @Override
    protected void copyFrom(DbObject<?> from, CopyContext context) {
        super.copyFrom(from, context);
        // The geometry comes from the source's data through bindSession and replaces the storage
        // made by the constructor.
        data = ((ModelerGeometry<?>) from).data.bindSession(context);
    }

    /**
     * Transcodes a line of SAT text between its plain form and the form stored in DXF groups 1
     * and 3. The transformation is its own inverse: blanks and control characters stay, the
     * characters from '?' to '_' and '^' are mirrored around 159, all others are XORed with '_'.
     *
     * @param line the line to transcode
     * @return the transcoded line
     */
    static String transcodeRef(String line) {
        final int length = line.length();
        final StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            final char c = line.charAt(i);
            if (c <= ' ') {
                result.append(c);
            } else if (c >= '?' && c <= '_') {
                // 'A' (65) becomes 159 - 65 = 94, that is '^', and '^' turns back into 'A'; the
                // range '?' to '_' maps onto '@' to '`'.
                result.append((char) (159 - c));
            } else {
                // 'a' (97) XOR 95 gives 62, that is '>', which lies below '?' and so XORs back to
                // 'a'.
                result.append((char) (c ^ '_'));
            }
        }
        return result.toString();
    }

    /**
     * Describes the entity with its SAT text, one line after the other.
     *
     * @return the description
     */
    String describe() {
        final StringBuilder result = new StringBuilder();
        result.append(this).append(" {\n");
        for (String line : data.getSatLines()) {
            result.append("  ").append(line).append('\n');
        }
        return result.append('}').toString();
    }

    /**
     * Sets the geometry from SAT text.
     *
     * @param body the SAT text
     * @throws SatException if the text cannot be read
     */
    public void loadFrom(String body) throws SatException {
        data.setSatText(body);
    }

    /**
     * Sets the geometry.
     *
     * @param storage the loaded geometry
     */
    public void setStorage(SatLoader storage) {
        data.setSatData(storage);
    }

    /**
     * Returns the geometry.
     *
     * @return the loaded geometry
     * @throws SatException if the geometry cannot be read
     */
    public SatLoader readStorage() throws SatException {
        return data.getSatData();
    }

    /**
     * Sets the identifier of the geometry in the ACDSDATA section.
     *
     * @param name the identifier
     */
    public void setUuid(String name) {
        data.setUuid(name);
    }

    /**
     * Adds a material assigned to a part of the geometry.
     *
     * @param anchor the material with the indices of the part
     */
    public void addPending(Anchor anchor) {
        materials.add(anchor);
    }

    // Load

    @Override
    public boolean onShort(short code, short value, ReadContext context) {
        if (code == 70) {
            // Group 70 holds the ACIS version of the SAT data.
            data.setAcisCodeVersion(value);
            return true;
        }
        return super.onShort(code, value, context);
    }

    @Override
    public boolean onString(short code, String value, ReadContext context) {
        switch (code) {
            case 1:
                // A group 1 ends a line of SAT text, so the next value starts a new line.
                data.appendToLastLine(transcodeRef(value));
                data.addLine("");
                return true;
            case 3:
                // A group 3 continues the current line.
                data.appendToLastLine(transcodeRef(value));
                return true;
            case 2:
                // Group 2 is the identifier of the geometry in the ACDSDATA section.
                data.setUuid(value);
                return true;
            case 350: {
                final Long handle = Handle.parse(value);
                // A handle of 0 means there is no history object, so nothing is awaited.
                if (handle.longValue() != 0) {
                    context.awaitObject(handle, new DataSink(this));
                }
                return true;
            }
        }
        return super.onString(code, value, context);
    }

    @Override
    public void visitEntity(unnamed.ChangeListener listener) {
        super.visitEntity(listener);
        data.finishReading();
    }

    // Save

    @Override
    public void visitTable(CountingWriter writer) {
        writeEntityAs(writer, "AcDbModelerGeometry");
        data.visitTable(writer);
        // Group 350 is written only when a history handle is set.
        if (shapeData != null) {
            writer.writeReference(350, shapeData);
        }
    }
}
