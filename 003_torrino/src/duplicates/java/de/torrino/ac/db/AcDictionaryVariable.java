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
 * AcDbDictionaryVar Dictionary Variable Objects Stores a free-standing piece of data in the drawing.
 *
 */
public class AcDictionaryVariable extends AcObject<AcDictionaryVariable> {
  public static final String DXF_RECORD_NAME = "DICTIONARYVAR";
  public static final String DXF_AUTOCAD_CLASS_NAME = "DictionaryVariables";
  public static final String AUTOCAD_CLASS_NAME = "AcDbDictionaryVar";

  static final EnumBitMask<CapabilityFlags> CAPABILITY_FLAGS = CapabilityFlags.NONE;
  private short schemeNumber;
  private String value;

  /***
   *  Constructor for a "random" object which will know nothing about its active state, handle, ...
   */
  public AcDictionaryVariable(@NotNull Drawing drawing) {
    super(drawing);
  }

  /***
   *  Constructor for a "random" object which will know nothing about its active state, handle, ...
   */
  public AcDictionaryVariable(@NotNull Drawing drawing, @NotNull String value) {
    super(drawing);
    this.value = value;
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);

    final AcDictionaryVariable src = (AcDictionaryVariable) source;
    this.schemeNumber = src.schemeNumber;
    this.value = src.value;
  }

  @Override
  @Nullable
  @SuppressWarnings("ReturnOfNull")
  public AcDictionaryVariable getSameObject(@NotNull Drawing drawing) {
    // Each copy is a new object, so lookup in another drawing never finds a match.
    return null;  // AcDictionaryVariable objects never are the same object twice
  }

  @NotNull
  @Override
  protected AcDictionaryVariable create(@NotNull Drawing drawing) {
    return new AcDictionaryVariable(drawing);
  }

  public int getSchemeNumber() {
    return schemeNumber;
  }

  public void setSchemeNumber(short schemeNumber) {
    this.schemeNumber = schemeNumber;
  }

  @NotNull
  public String getValue() {
    // Never returns null; an unset value reads as an empty string, both for callers and on write.
    return value == null ? "" : value;
  }

  public void setValue(@NotNull String value) {
    this.value = value;
  }

  @Override
  protected boolean needsClassRegister(@NotNull AcVersion version) {
    return true;
  }

  @NotNull
  @Override
  public EnumBitMask<CapabilityFlags> getCapabilityFlags() {
    return CAPABILITY_FLAGS;
  }

  /**
   * Sets the value of the specified group.
   *
   * @param groupCode the group code, must be one of the supported ones
   * @param value     the value as a short
   * @param state     the load state information
   * @return <code>true</code> if the group code could be read
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 280:
        schemeNumber = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Sets the value of the specified group.
   *
   * @param groupCode the group code, must be one of the supported ones
   * @param value     the value as a string
   * @param state     the load state information
   * @return <code>true</code> if the group code could be read
   */
  @Override
  @SuppressWarnings({"fallthrough", "UseOfObsoleteAnnotation"})
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 1:
        this.value = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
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

  @Override
  public void write(@NotNull ExtendedDxfWriter out) throws AcException {
    // The preamble is written without its default subclass marker, so that DictionaryVariables,
    // not AcDbDictionaryVar, is written as the marker.
    writePreamble(out, false);
    writeSubclassMarker(out, DXF_AUTOCAD_CLASS_NAME);
    // Group 280 holds the scheme number and is read back by setGroup(short) below.
    out.writeInt16(280, schemeNumber);
    out.write(1, getValue());
    writeEEDAndUnknownEmbeddedObjects(out);
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> visitor) {
    super.collectProperties(visitor);
    // value
    visitor.accept(ObjectPropertyInfo.get("infDICTIONARYVARvalue", getValue(), 1));
  }

  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  @NotNull
  @Override
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

}
