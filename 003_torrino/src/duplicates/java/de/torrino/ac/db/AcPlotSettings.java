/*
 * Wraps a PlotSettings value as a named drawing object. While DXF is read, group values go into
 * the settings; when saving, the name and the settings are written. Each setGroup overload checks
 * which AutoCAD subclass section the reader is in: inside AcDbPlotSettings, values go to the
 * embedded settings (the string group 1 sets the name), and otherwise they fall through to the
 * named-object base. Copying replaces the settings with a clone of the source's. Name clashes are
 * checked by passing ACAD_PLOTSETTINGS to the base clash check.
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
 * Object {@code AcDbPlotSettings}.
 */
public class AcPlotSettings extends AcNamedObject<AcPlotSettings> {

  /**
   * The name used in DXF files.
   */
  public static final String DXF_RECORD_NAME = "PLOTSETTINGS";
  /**
   * The main name used in AutoCAD.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbPlotSettings";

  /**
   * Holds the same string as DXF_RECORD_NAME.
   */
  public static final String PROPERTY_PLOT_STYLE = "PLOTSETTINGS";

  /**
   * Every constructor creates a fresh instance for the drawing, so the field is set from
   * construction on; deepCopyFrom replaces it.
   */
  private PlotSettings plotSettings;

  AcPlotSettings(@NotNull Drawing drawing) {
    super(drawing);
    plotSettings = new PlotSettings(drawing);
  }

  AcPlotSettings(@NotNull String name, @NotNull Drawing drawing) {
    super(name, drawing);
    plotSettings = new PlotSettings(drawing);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcPlotSettings ps = (AcPlotSettings) source;
    // The field is replaced rather than filled in, so this object drops the instance made in its
    // constructor and takes the clone.
    this.plotSettings = (PlotSettings) ps.plotSettings.clone();
  }

  @Nullable
  @Override
  public AcPlotSettings getSameObject(@NotNull Drawing targetDrawing) {
    // Always null, so no matching object in targetDrawing is looked up.
    return null;
  }

  @NotNull
  @Override
  protected AcPlotSettings create(@NotNull Drawing dwg) {
    return new AcPlotSettings(dwg);
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    // The class must be registered for any R13 or newer target.
    return version.isR13orNewer();
  }

  public PlotSettings getSettings() {
    // Returns the held instance itself, not a copy.
    return plotSettings;
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    // The subclass check keeps codes that belong to base-class sections from being taken as plot
    // settings. For example, group 1 inside AcDbPlotSettings becomes the name, while the same code
    // in another section goes to super.
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      switch (groupCode) {
        case 1: // same as name; part of the AcDbPlotSettings class
          setName(value);
          return true;
        default:
          // Every other code in this section is delegated, and the return value reports whether
          // the settings consumed the group.
          return plotSettings.setGroup(groupCode, value, readState);
      }
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      // Uses the same section routing as the string overload; no code is intercepted here, and the
      // same holds for the remaining numeric and byte overloads.
      return plotSettings.setGroup(groupCode, value, readState);
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      return plotSettings.setGroup(groupCode, value, readState);
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      return plotSettings.setGroup(groupCode, value, readState);
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      return plotSettings.setGroup(groupCode, value, readState);
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
    if (AUTOCAD_CLASS_NAME.equals(readState.getCurrentAutocadClass())) {
      return plotSettings.setGroup(groupCode, value, readState);
    } else
      return super.setGroup(groupCode, value, readState);
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer);
    // The name is written as group 1 right after the preamble, the code that setGroup takes as the
    // name when reading.
    writer.write(1, getName());
    plotSettings.write(writer);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
    super.collectProperties(collector);
    // The name is reported under group code 1, the same code it uses in DXF.
    collector.accept(ObjectPropertyInfo.get("infPlotSettingsName", getName(), 1));
    plotSettings.collectProperties(collector);
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @NotNull
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // For both DWG and DXF, the basic flags are extended with Name and Path.
    return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
  }

  @Override
  public boolean isClashing(@NotNull String clashingName) {
    return isClashing(getDrawing(), "ACAD_PLOTSETTINGS", clashingName);
  }
}
