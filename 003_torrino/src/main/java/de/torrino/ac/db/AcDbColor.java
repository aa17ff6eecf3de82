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
 * This class represents a color entry in the object section of a database.
 * <p>The class name is {@link #AUTOCAD_CLASS_NAME}, the DXF record name is {@link #DXF_RECORD_NAME}.</p>
 */
public class AcDbColor extends AcNamedObject<AcDbColor> {

  /**
   * The DXF record name: {@value #DXF_RECORD_NAME}
   */
  public static final String DXF_RECORD_NAME = "DBCOLOR";

  /**
   * The AutoCAD class name: {@value #AUTOCAD_CLASS_NAME}
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbColor";

  /**
   * Property key for the {@link #associatedColorIndex associatedColorIndex} property: {@value #PROPERTY_ASSOCIATED_COLOR_INDEX}.
   */
  public static final String PROPERTY_ASSOCIATED_COLOR_INDEX = "DBCOLOR.associatedColorIndex";

  /**
   * Property key for the {@link #color color} property: {@value #PROPERTY_COLOR}.
   */
  public static final String PROPERTY_COLOR = "DBCOLOR.color";

  /**
   * The index of an associated AutoCAD Color Index (ACI) color.
   * The value 0 does not make sense.
   */
  private short associatedColorIndex;

  /**
   * The color described by this object.
   */
  @NotNull
  private AcColor color;

  /**
   * The color book name the color belongs to.
   * The name may be an empty string, if the name is unknown.
   */
  @NotNull
  private String colorBookName;

  /**
   * Package-private constructor. The associated color index keeps its default of 0 until it is
   * read or set.
   */
  AcDbColor(@NotNull Drawing drawing) {
    super(drawing);
    color = AcColor.DEFAULT_COLOR;
    colorBookName = "";
  }

  /**
   * Sets all deep-copyable object members of this object from the {@link AcDbColor} given as {@code object}.
   *
   * @param object       The object to deep copy from.
   * @param cloneContext a clone context.
   */
  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> object, @NotNull CloneContext cloneContext) {
    super.deepCopyFrom(object, cloneContext);
    AcDbColor dbColor2 = (AcDbColor)object;
    associatedColorIndex = dbColor2.associatedColorIndex;
    color = dbColor2.color;
    // Strings are immutable and AcColor is shared by reference, so plain assignment is used for
    // both.
    colorBookName = dbColor2.colorBookName; // Immutable!
  }

  @Override
  @Nullable
  public AcDbColor getSameObject(@NotNull Drawing otherDrawing) {
    // Matches by name only. Returns null when the other drawing has no named color with this name.
    return otherDrawing.getNamedColor(getName());
  }

  @Override
  @NotNull
  protected AcDbColor create(@NotNull Drawing drawing) {
    return null;
  }

  /**
   * Creates an imported color with full data.
   * The color book name is also used as the name of this object.
   *
   * @param drawing        The drawing. May not be {@code null}.
   * @param colorBookName  The color book name this color belongs to. May not be {@code null}.
   * @param color          The ARGB color to describe.
   * @param colorIndex     The best matching color index.
   */
  public AcDbColor(@NotNull Drawing drawing, @NotNull String colorBookName, int color, int colorIndex) {
    // The color book name also becomes the object name.
    super(colorBookName, drawing);
    this.color = AcColor.fromArgbColor(color);
    // Narrowed to short without a range check, unlike setAssociatedColorIndex. Callers should pass
    // a value from 1 to 255.
    this.associatedColorIndex = (short)colorIndex;
    this.colorBookName = colorBookName;
  }

  /**
   * Creates a color, using the best matching classic color index as associated color index.
   *
   * @param drawing        The drawing. May not be {@code null}.
   * @param colorBookName  The color book name this color belongs to. May not be {@code null}.
   * @param argbColor      The color to use, including alpha.
   */
  public AcDbColor(@NotNull Drawing drawing, @NotNull String colorBookName, int argbColor) {
    // The index is derived from the ARGB value by picking the closest classic color.
    this(drawing, colorBookName, argbColor, AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(argbColor));
  }

  /**
   * {@inheritDoc}
   *
   * @return {@code true}, if {@code dxfVersion} is R13 or newer.
   */
  @Override
  protected boolean needsClassRegister(@NotNull AcVersion dxfVersion) {
    // A class register entry is only needed for R13 and newer DXF versions.
    return dxfVersion.isR13orNewer();
  }

  /**
   * Returns the AutoCAD Color Index (ACI) used to display entities with this color.
   *
   * @return The index. Value 1 to 255.
   */
  public short getAssociatedColorIndex() {
    return associatedColorIndex;
  }

  /**
   * Sets the associated color index.
   *
   * @param index The index. Value 1 to 255.
   * @throws IllegalArgumentException If {@code index} is outside of this range.
   */
  public void setAssociatedColorIndex(int index) {
    // The range is checked before the cast to short, so the stored value is always between 1 and
    // 255 when set through here.
    if (index < 1 || index > 255) throw new IllegalArgumentException(
      "Color index may only have values between 1 and 255!"
    );
    short oldValue = associatedColorIndex;
    associatedColorIndex = (short)index;
    // Listeners are only told about real changes. Setting the same index again fires nothing.
    if (oldValue != associatedColorIndex) firePropertyChange(
      PROPERTY_ASSOCIATED_COLOR_INDEX,
      oldValue, associatedColorIndex
    );
  }

  /**
   * Returns the color described by this object.
   *
   * @return The non-null color.
   */
  @NotNull
  public AcColor getColor() {
    return color;
  }

  /**
   * Sets the color described by this object.
   *
   * @param color The new color. May not be {@code null}.
   */
  public void setColor(@NotNull AcColor color) {
    // The equals check avoids firing an event when the new color equals the old one.
    if (!color.equals(this.color)) {
      AcColor oldColor = this.color;
      this.color = color;
      firePropertyChange(PROPERTY_COLOR, oldColor, color);
    }
  }

  /**
   * Sets the color described by this object and changes the associated color index to the best matching ACI value.
   *
   * @param color The new color. May not be {@code null}.
   */
  public void setColorAndFixIndex(@NotNull AcColor color) {
    // The color is set first, because the index is computed from it. This can fire up to two
    // separate property change events.
    setColor(color);
    setAssociatedColorIndex(
      AcIndexedColors.CLASSIC_COLORS.getBestMatchingColorIndex(color.getArgb(AcIndexedColors.CLASSIC_COLORS))
    );
  }

  /**
   * Returns the color book name for this color (may be an empty string).
   *
   * @return The non-{@code null} name.
   */
  @NotNull
  public String getColorBookName() {
    return colorBookName;
  }

  /**
   * Sets the color book name. The name may be the empty string for user defined colors.
   * No property change is fired.
   *
   * @param colorBookName The new book name. May not be {@code null}.
   */
  public void setColorBookName(@NotNull String colorBookName) {
    // Changes through this method go unnoticed by property listeners.
    this.colorBookName = colorBookName;
  }

  /**
   * Sets the group code value and returns, whether the value was accepted. <br/>
   * Handles group code 430 (color book name), everything else is passed to the super class.
   *
   * @param groupCode the group code.
   * @param value     the group code value.
   * @param state     a dxf reader state. May not be {@code null}.
   * @return {@code true}, if the group code was accepted, {@code false} else.
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 430:
        // Direct assignment while reading: no property change event is fired.
        colorBookName = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Sets the group code value and returns, whether the value was accepted. <br/>
   * Handles group code 62 (associated color index), everything else is passed to the super class.
   *
   * @param groupCode the group code.
   * @param value     the group code value.
   * @param state     a dxf reader state. May not be {@code null}.
   * @return {@code true}, if the group code was accepted, {@code false} else.
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 62:
        // The DXF value is taken as is, without the 1 to 255 check of the setter, so 0 or other
        // values can be stored.
        associatedColorIndex = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Sets the group code value and returns, whether the value was accepted. <br/>
   * Handles group code 420 (true color), everything else is passed to the super class.
   *
   * @param groupCode the group code.
   * @param value     the group code value.
   * @param state     a dxf reader state. May not be {@code null}.
   * @return {@code true}, if the group code was accepted, {@code false} else.
   */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case 420:
        // This goes through setColor, so an event may fire while reading. A shortcut value that
        // cannot be decoded falls back to the default color.
        setColor(AcColor.fromShortcut(value, AcColor.DEFAULT_COLOR));
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Returns the DXF name of the generated record: {@value #DXF_RECORD_NAME}.
   *
   * @return the name of the generated object.
   */
  @NotNull
  @Override
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  /**
   * Returns the AutoCAD name of the generated (sub-) class. e.g. for AcDbLayer, the result is "AcDbLayerTableRecord".
   *
   * @return the name of the generated (sub-) class. Never {@code null} or an empty string.
   */
  @NotNull
  @Override
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  /**
   * Writes a DXF representation of the object.
   * The color data is only written for ACAD 2004 and newer.
   *
   * @param writer A DxfWriter. May not be {@code null}.
   * @throws AcException In case of a DxfWriter error.
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writePreamble(writer);

    // Older versions get only the preamble and the extended data, without the color groups 62, 420
    // and 430.
    if (writer.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2004)) {
        writer.writeInt16(62, associatedColorIndex);
        writer.writeInt32(420, color.getShortcut());
        writer.write(430, colorBookName);
    }
    writeEEDAndUnknownEmbeddedObjects(writer);
  }

  /**
   * Collects the Properties of this object. All first level properties
   * gathered by this method should be added with a {@link PropertyInfo#isShowInTable() show in table flag}
   * of {@code true}. Sub level properties should not show up in the table.
   *
   * @param collector The collector. May not be {@code null}.
   */
  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> collector) {
    super.collectProperties(collector);

    collector.accept(ObjectPropertyInfo.get("infDBCOLORname", getName()));
    // An empty book name is left out of the property list.
    if (!colorBookName.isEmpty()) {
      collector.accept(ObjectPropertyInfo.get("infDBCOLORbookName", colorBookName));
    }
    // The arrays name the DXF group codes each property comes from.
    collector.accept(ObjectPropertyInfo.get("infDBCOLORrgbValue", color, new int[]{420}));
    collector.accept(ObjectPropertyInfo.get("infDBCOLORaci", AcColor.fromIndex(associatedColorIndex), new int[]{62}));
  }

  /**
   * Checks, whether the name of this object clashes with other objects in the drawing.
   *
   * @return a {@link NamedObject.ClashStatus} value.
   */
  @Override
  @NotNull
  public NamedObject.ClashStatus checkClash() {
    // Any clash of names counts as forbidden; there is no tolerated clash state.
    return isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
  }

  @Override
  public boolean isClashing(@NotNull String testName) {
    // Names are checked against the "ACAD_COLOR" dictionary of the drawing.
    return isClashing(getDrawing(), "ACAD_COLOR", testName);
  }

  /**
   * Calls {@link AcObjectVisitor#visit(AcDbColor)}.
   *
   * @param visitor The visitor. May not be {@code null}.
   */
  @Override
  public void accept(@NotNull AcObjectVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a new deep clone of this object and all deep cloneable objects inside it.
   * If the clone is not active yet, it is added to the colors of {@code drawing}'s objects.
   *
   * @param cloneContext The clone context object translating between uncloned objects and their clones. May not be {@code null}.
   * @param drawing   The drawing, the created cloned objects belong to. May not be {@code null}.
   * @return the clone.
   */
  @Override
  protected AcDbColor createAndRegisterDeepClone(@NotNull CloneContext cloneContext, @NotNull Drawing drawing) {
    AcDbColor clone = getDeepClone(cloneContext);

    // An active clone is already registered, and adding it again would duplicate it. The clone is
    // also left unregistered when the drawing has no objects section.
    if (!clone.isActive()) {
      AcObjects objects = drawing.getObjects();
      if (objects != null) {
        objects.getColors().add(clone);
      }
    }

    return clone;
  }

  /**
   * Informs this AcDbColor that it has been added to a dictionary with the given name.
   * The name is taken over as the name of this object.
   *
   * @param objectsDict The objects dictionary. May not be {@code null}.
   * @param name        The name of the object in the dictionary. May not be {@code null}.
   */
  @Override
  void addedToDict(@NotNull AcDictionary objectsDict, @NotNull String name) {
    super.addedToDict(objectsDict, name);
    // The dictionary key becomes the object name, so the name and the key stay equal.
    setName(name);
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Venial;
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // Flagged because the name is written to the output and may carry user-chosen text.
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Name);
  }

}
