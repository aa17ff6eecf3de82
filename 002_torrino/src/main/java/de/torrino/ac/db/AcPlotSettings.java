/*
 * Embeds a PlotSettings instance in a named drawing object so it can be read from DXF, written
 * back, deep-copied and listed as properties. While reading, a group that arrives when the current
 * AutoCAD class is AcDbPlotSettings goes to the embedded settings, except string code 1, which
 * sets the object name; every other group falls through to the named-object superclass. Writing
 * emits the preamble, then the name under code 1, then the embedded settings, mirroring the read
 * path. Each constructor creates the embedded settings, and cloning replaces them with a deep
 * copy; reference collection and property collection both pass through to them after the
 * superclass.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.util.EnumBitMask;

import java.util.function.Consumer;

/**
 * Represents <code>PLOTSETTINGS</code> objects.
 */
public class AcPlotSettings extends AcNamedObject<AcPlotSettings> {

    /** Name of the record in DXF files */
    public static final String DXF_RECORD_NAME = "PLOTSETTINGS";

    /** AutoCAD class name of this class */
    public static final String AUTOCAD_CLASS_NAME = "AcDbPlotSettings";

    /** Plot style property key */
    public static final String PROPERTY_PLOT_STYLE = "PLOTSETTINGS";

    /** The plot settings object */
    private PlotSettings plotSettings;

    // =================================================================================================================
    // --- Construction

    /**
     * Constructor with required drawing parameter.
     *
     * @param drawing the drawing
     */
    AcPlotSettings(@NotNull Drawing drawing) {
        super(drawing);
        // Every constructor sets the embedded settings, so the other methods dereference
        // plotSettings without a null check.
        this.plotSettings = new PlotSettings(drawing);
    }

    /**
     * Constructor with required drawing and name parameter.
     *
     * @param name    the name of the object
     * @param drawing the drawing
     */
    AcPlotSettings(@NotNull String name, @NotNull Drawing drawing) {
        super(name, drawing);
        this.plotSettings = new PlotSettings(drawing);
    }

    @Override
    protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext cloneContext) {
        super.deepCopyFrom(source, cloneContext);
        final AcPlotSettings ps = (AcPlotSettings) source;
        // A new PlotSettings is built from the source settings with the clone context, so the copy
        // does not share the source's settings object.
        this.plotSettings = new PlotSettings(ps.plotSettings, cloneContext);
    }

    @Override
    protected void collectReferences(@NotNull HandleCollector handleCollector) {
        super.collectReferences(handleCollector);
        // The superclass handles come first, then the handles the embedded settings refer to.
        this.plotSettings.collectReferences(handleCollector);
    }

    // =================================================================================================================
    // --- Getters and Setters

    @Nullable
    @Override
    public AcPlotSettings getSameObject(@NotNull Drawing drawing) {
        // Returns null for any drawing, so no existing counterpart is ever looked up.
        return null;
    }

    @NotNull
    @Override
    protected AcPlotSettings create(@NotNull Drawing drawing) {
        // Creates an unnamed instance with fresh default settings for the given drawing.
        return new AcPlotSettings(drawing);
    }

    @Override
    protected boolean needsClassRegister(@NotNull AcVersion version) {
        // Class registration is needed for R13 and every newer version; unlike the place holder,
        // there is no upper version limit.
        return version.isR13orNewer();
    }

    /**
     * Gets the implementation of the plot settings embedded inside this object.
     *
     * @return plot settings
     */
    public PlotSettings getSettings() {
        return plotSettings;
    }

    @Override
    public boolean setGroup(short code, @NotNull String value, @NotNull DxfReadState readState) {
        // The check compares with the class set by the last subclass marker; a null current class
        // makes equals return false, so the group goes to the superclass.
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            switch (code) {
                // String code 1 sets the name here, which is the same code write uses for the
                // name.
                case 1:
                    setName(value);
                    return true;
                default:
                    // Any other string code is passed to the embedded settings, and their result
                    // tells the reader whether the group was consumed.
                    return this.plotSettings.setGroup(code, value, readState);
            }
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, double value, @NotNull DxfReadState readState) {
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            // Numeric and binary groups never set the name, so inside this class section they go
            // straight to the embedded settings.
            return this.plotSettings.setGroup(code, value, readState);
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, short value, @NotNull DxfReadState readState) {
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            return this.plotSettings.setGroup(code, value, readState);
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, int value, @NotNull DxfReadState readState) {
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            return this.plotSettings.setGroup(code, value, readState);
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, long value, @NotNull DxfReadState readState) {
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            return this.plotSettings.setGroup(code, value, readState);
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public boolean setGroup(short code, @NotNull byte[] value, @NotNull DxfReadState readState) {
        if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
            return this.plotSettings.setGroup(code, value, readState);
        } else {
            return super.setGroup(code, value, readState);
        }
    }

    @Override
    public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
        writePreamble(writer);
        // The name is written before the embedded settings, matching the order in which it is read
        // back under code 1.
        writer.write(1, getName());
        this.plotSettings.write(writer);
    }

    @Override
    public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
        super.collectProperties(collector);
        // Reports the name under the key infPlotSettingsName, linked to DXF group code 1.
        collector.accept(ObjectPropertyInfo.get("infPlotSettingsName",
                getName(),
                new int[]{1})
        );
        // The embedded settings add their own properties after the name.
        this.plotSettings.collectProperties(collector);
    }

    // =================================================================================================================
    // --- Names and Records

    @Override
    public void accept(@NotNull AcObjectVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    @NotNull
    public String getDxfRecordName() {
        return DXF_RECORD_NAME;
    }

    /**
     * Gets the basic AutoCAD class name.
     *
     * @return "AcDbPlotSettings"
     */
    @Override
    @NotNull
    public String getMainAutocadClassName() {
        return AUTOCAD_CLASS_NAME;
    }

    @Override
    @NotNull
    public MissingSeverity getMissingSeverity() {
        return MissingSeverity.Venial;
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
        // Adds the Name and Path flags to the basic ones; the DXF variant below reports exactly
        // the same set.
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
    }

    @NotNull
    @Override
    public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
        return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
    }

    @Override
    public boolean isClashing(@NotNull String newName) {
        // Passes the collection name ACAD_PLOTSETTINGS and the owning drawing to the shared clash
        // check for the new name.
        return isClashing(getDrawing(), "ACAD_PLOTSETTINGS", newName);
    }
}
