package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcSettings;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.eed.RootExtendedDataEntry;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.AcFontFinder;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.fonts.BigFontWrapper;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

public class AcTextStyle extends AcFlaggedTable<AcTextStyle>
  implements IndexedCharacterResolver
{
  /** STYLE record type for dxf files */
  public static final String DXF_RECORD_NAME = "STYLE";
  public static final String AUTOCAD_CLASS_NAME = "AcDbTextStyleTableRecord";

  public static final String PROPERTY_STYLE = "AC.STYLE";
  /**
   * Property names share the "AC.STYLE" prefix, for example "AC.STYLE.height".
   */
  public static final String PROPERTY_HEIGHT = PROPERTY_STYLE + ".height";
  public static final String PROPERTY_ASPECT = PROPERTY_STYLE + ".aspect";
  public static final String PROPERTY_SLANT = PROPERTY_STYLE + ".slant";
  public static final String PROPERTY_LAST_HEIGHT = PROPERTY_STYLE + ".lastHeight";
  public static final String PROPERTY_DIRECTION = PROPERTY_STYLE + ".direction";
  public static final String PROPERTY_FONT_NAME = PROPERTY_STYLE + ".fontName";
  public static final String PROPERTY_BIG_FONT_NAME = PROPERTY_STYLE + ".bigFontName";
  public static final String PROPERTY_TRUE_TYPE_FONT_DESCRIPTOR = PROPERTY_STYLE + ".trueTypeFontDescriptor";

  /**
   * The table flags allowed for <code>STYLE</code> table records.
   */
  public static final Collection<TableFlags> ALLOWED_FLAGS = Arrays.asList(TableFlags.StyleShape, TableFlags.StyleVertical,
      TableFlags.XRefDependent, TableFlags.XRefResolved, TableFlags.Referenced);

  /**
   * The default text height, 0 meaning that the text sets the height.
   */
  private double defaultTextHeight = 0;

  public static final String STANDARD = "Standard";

  /**
   * The aspect ratio of each character.
   */
  private double aspect = 1;

  /**
   * The slant of the letters.
   * This is the shear along the X axis.
   */
  @NotNull
  private Angle slant = Angle.ZERO_DEGREES;

  /**
   * The last used text height.
   */
  private double lastTextHeight;

  /**
   * Default mirror flags
   */
  @NotNull
  private EnumBitMask<SimpleText.MirrorFlags> defaultMirrorFlags;
  /**
   * The STYLE primary font
   */
  @Nullable
  private String fontName;
  /**
   * The STYLE big font
   */
  @Nullable
  private String bigFontName;
  /**
   * The STYLE TTF descriptor from extended ACAD data.
   * Recached every time the extended ACAD data changes.
   */
  private TrueTypeFontDescriptor ttfDescriptor;

  AcTextStyle(@NotNull final Drawing dwg) {
    // The name starts out empty. This constructor is used by create() for copies and reading.
    this("", dwg);
  }

  AcTextStyle(@NotNull final String name, @NotNull final Drawing dwg) {
    super(name, dwg);

    // New styles start with the drawing's default font and no big font.
    this.fontName = dwg.getSettings().getDefaultFont();

    this.defaultTextHeight = 0.0;
    // The initial last height depends on the drawing's measurement setting: 2.5 in a metric
    // environment and 0.2 in any other.
    this.lastTextHeight = dwg.getSettings().getMetricEnvironment() == AcSettings.MetricEnvironment.Metric
        ? 2.5
        : 0.2;
    this.defaultMirrorFlags = SimpleText.MirrorFlags.NONE;
  }

  @Override
  protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull CloneContext context) {
    super.deepCopyFrom(source, context);
    final AcTextStyle that = (AcTextStyle) source;

    this.defaultTextHeight = that.defaultTextHeight;
    this.aspect = that.aspect;
    this.slant = that.slant;
    this.lastTextHeight = that.lastTextHeight;
    this.defaultMirrorFlags = that.defaultMirrorFlags;
    this.fontName = that.fontName;
    this.bigFontName = that.bigFontName;
    // The descriptor is taken over as the same reference, not recached from the copied EED.
    this.ttfDescriptor = that.ttfDescriptor;
  }

  @Override
  @Nullable
  public AcTextStyle getSameObject(@NotNull Drawing otherDrawing) {
    // Within the same drawing this object itself is returned. In another drawing the style is
    // looked up by name, which may give null.
    if (otherDrawing == getDrawing()) {
      return this;
    }
    return otherDrawing.getTextStyle(getName());
  }

  @Override
  @NotNull
  protected AcTextStyle create(@NotNull final Drawing dwg) {
    return new AcTextStyle(dwg);
  }

  @Override
  public boolean setGroup(final short groupCode, final short value, @NotNull DxfReadState state) {
    switch(groupCode) {
      case 71:
        this.defaultMirrorFlags = SimpleText.MirrorFlags.fromInternal(value);
        return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(final short groupCode, @NotNull final String value, @NotNull DxfReadState state) {
    switch(groupCode) {
      case 3: this.fontName = value; return true;
      // An empty group 4 value is stored as null, the same as setBigFontName does, so "no big
      // font" has only one representation.
      case 4: this.bigFontName = value.isEmpty() ? null : value; return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(final short groupCode, final double value, @NotNull DxfReadState state) {
    switch (groupCode) {
      case  40: this.defaultTextHeight = value; return true;
      case  41: this.aspect = value; return true;
      case  42: this.lastTextHeight = value; return true;
      // Group 50 is read in degrees. setSlant(double) takes radians instead.
      case  50: this.slant = Angle.degrees(value); return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  /**
   * Returns the default height of the characters.
   * @return the default height of a character in drawing units
   * @deprecated use {@link #getDefaultTextHeight()} or {@link #getTextHeight(double)} instead
   * @see #getTextHeight(double)
   */
  @Deprecated
  public double getHeight() {
    return getDefaultTextHeight();
  }

  /**
   * Returns the default height of the characters.
   * A value of 0 means that the text must set the height value.
   * @return the height of a character in drawing units
   */
  public double getDefaultTextHeight() {
    return defaultTextHeight;
  }

  /**
   * Returns the height of the characters.
   * @param height the height requested, 0 meaning use default value
   * @return the passed height (if not zero) or the default height of the STYLE
   * @see #getDefaultTextHeight()
   */
  public double getTextHeight(final double height) {
    // A requested height of 0 falls back to the style default, which may itself be 0. For example,
    // getTextHeight(0) gives 0 when defaultTextHeight is 0, and getTextHeight(3.5) always gives
    // 3.5.
    return height != 0 ? height : defaultTextHeight;
  }

  /**
   * Returns the character aspect ratio.
   * @return the aspect ratio of each character
   */
  public double getAspect() {
    return aspect;
  }

  /**
   * Returns the slant of the characters.
   * This is the shear value along the X axis.
   * @return the slant
   */
  @NotNull
  public Angle getSlant() {
    return slant;
  }

  /**
   * Returns the last used text height.
   * @return the last used text height
   * @deprecated use {@link #getLastTextHeight()} instead
   * @see #getLastTextHeight()
   */
  @Deprecated
  public double getLastHeight() {
    return getLastTextHeight();
  }

  /**
   * Returns the last used text height.
   * @return the last used text height
   */
  public double getLastTextHeight() {
    return lastTextHeight;
  }

  /**
   * Returns the default mirror flags.
   * @return a number with bits set according to {@link SimpleText.MirrorFlags}
   * @deprecated use {@link #getDefaultMirrorFlags()} instead
   * @see #getDefaultMirrorFlags()
   */
  @Deprecated
  public short getDirection() {
    // Only the low 32 bits of the mask are kept, and they are narrowed to a short.
    return (short) getDefaultMirrorFlags().getBitMask().low32();
  }

  /**
   * Returns the default mirror flags.
   * @return the default mirror flags
   */
  @NotNull
  public EnumBitMask<SimpleText.MirrorFlags> getDefaultMirrorFlags() {
    return defaultMirrorFlags;
  }

  /**
   * Returns the primary font's name.
   * @return the font's name
   */
  @Nullable
  public String getFontName() {
    // A descriptor with a valid font name overrides the group 3 value. The same rule is used by
    // getCanonicalFontName() and by write(), so the written group 3 can differ from the fontName
    // that was read.
    if (this.ttfDescriptor != null && this.ttfDescriptor.hasValidFontName()) {
      return this.ttfDescriptor.getExtendedFontName();
    }
    return this.fontName;
  }

  /**
   * Returns the big font's name.
   * @return the big font's name
   */
  @Nullable
  public String getBigFontName() {
    return this.bigFontName;
  }

  /**
   * Sets the default height of the characters.
   * @param height the height to set
   * @deprecated use {@link #setDefaultTextHeight(double)} instead
   * @see #setDefaultTextHeight(double)
   */
  @Deprecated
  public void setHeight(final double height) {
    setDefaultTextHeight(height);
  }

  /**
   * @param height the height to set
   */
  public void setDefaultTextHeight(final double height) {
    // Events fire only on a real change. Because NaN != NaN in Java, setting NaN fires an event on
    // every call.
    if (height != this.defaultTextHeight) {
      final double oldDefaultTextHeight = this.defaultTextHeight;
      this.defaultTextHeight = height;
      firePropertyChange(PROPERTY_HEIGHT, oldDefaultTextHeight, height);
    }
  }

  /**
   * @param aspect the aspect to set
   */
  public void setAspect(final double aspect) {
    if (aspect != this.aspect) {
      final double oldAspect = this.aspect;
      this.aspect = aspect;
      firePropertyChange(PROPERTY_ASPECT, oldAspect, aspect);
    }
  }

  /**
   * @param slantRad the slant to set, in radians
   */
  public void setSlant(final double slantRad) {
    // The argument is in radians, so for example Math.PI / 12 sets a 15 degree slant.
    setSlant(Angle.radians(slantRad));
  }

  /**
   * @param slant the slant angle to set
   */
  public void setSlant(@NotNull final Angle slant) {
    if (!slant.equals(this.slant)) {
      final Angle oldSlant = this.slant;
      this.slant = slant;
      firePropertyChange(PROPERTY_SLANT, oldSlant, slant);
    }
  }

  /**
   * Sets the last used text height.
   * @param lastHeight the last height to set
   * @deprecated use {@link #setLastTextHeight(double)} instead
   * @see #setLastTextHeight(double)
   */
  @Deprecated
  public void setLastHeight(final double lastHeight) {
    setLastTextHeight(lastHeight);
  }

  /**
   * Sets the last used text height.
   * @param lastHeight the last height to set
   */
  public void setLastTextHeight(final double lastHeight) {
    if (lastHeight != this.lastTextHeight) {
      final double oldLastHeight = this.lastTextHeight;
      this.lastTextHeight = lastHeight;
      firePropertyChange(PROPERTY_LAST_HEIGHT, oldLastHeight, lastHeight);
    }
  }

  /**
   * Sets the default mirror flags.
   * @param direction a combination of the bits according to {@link SimpleText.MirrorFlags}
   * @deprecated use {@link #setDefaultMirrorFlags(EnumBitMask)} instead
   * @see #setDefaultMirrorFlags(EnumBitMask)
   */
  @Deprecated
  public void setDirection(short direction) {
    setDefaultMirrorFlags(SimpleText.MirrorFlags.fromInternal(direction));
  }

  /**
   * Sets the default mirror flags.
   * @param direction the mirror flags to set
   */
  public void setDefaultMirrorFlags(@NotNull final EnumBitMask<SimpleText.MirrorFlags> direction) {
    if (!direction.equals(this.defaultMirrorFlags)) {
      final EnumBitMask<SimpleText.MirrorFlags> oldMirrorFlags = this.defaultMirrorFlags;
      this.defaultMirrorFlags = direction;
      firePropertyChange(PROPERTY_DIRECTION, oldMirrorFlags, direction);
    }
  }

  /**
   * @param name the font name to set (case insensitive, e.g. "simplex.shx")
   * @see AcFontFinder
   */
  public void setFontName(@NotNull final String name) {
    if (!name.equals(this.fontName)) {
      final String oldFontName = this.fontName;
      this.fontName = name;
      firePropertyChange(PROPERTY_FONT_NAME, oldFontName, name);
    }
  }

  /**
   * @param name the big font name to set (case insensitive, e.g. "bigfont.shx") or <code>null</code>
   *             if no font is used; an empty name is handled like <code>null</code>
   * @see AcFontFinder
   */
  public void setBigFontName(@Nullable final String name) {
    String newName = name != null && name.isEmpty() ? null : name;
    // Empty names have already become null, so a null-safe comparison decides whether there is a
    // change. Passing "" when no big font is set fires no event.
    if (newName == null ? this.bigFontName != null : !newName.equals(this.bigFontName)) {
      final String oldBigFontName = this.bigFontName;
      this.bigFontName = newName;
      firePropertyChange(PROPERTY_BIG_FONT_NAME, oldBigFontName, newName);
    }
  }

  /**
   * Sets the TTF descriptor.
   * @param ttfDescriptor the TTF descriptor to set, <code>null</code> to clear the ACAD extended data
   */
  public void setTrueTypeFontDescriptor(@Nullable final TrueTypeFontDescriptor ttfDescriptor) {
    if (ttfDescriptor == null) {
      // Clearing the ACAD EED removes the descriptor's source, and the recache below then sets the
      // field to whatever fromStyle finds.
      clearEED("ACAD");
    } else {
      ttfDescriptor.setToStyle(this);
    }
    // The descriptor is recached after the EED change, so the cached field and the change event
    // follow the new state.
    cacheTrueTypeFontDescriptor();
  }

  /**
   * Returns the font's TTF descriptor.
   * @return the TTF descriptor or <code>null</code> if not set
   */
  @Nullable
  public TrueTypeFontDescriptor getTrueTypeFontDescriptor() {
    return this.ttfDescriptor;
  }

  /**
   * Returns <code>true</code> if this STYLE is for a shape.
   * @return <code>false</code> if this STYLE is not for a shape
   */
  public boolean isShapeStyle() {
    return this.flags.isSet(TableFlags.StyleShape);
  }

  /**
   * Sets or clears if this STYLE is for a shape.
   * @param shape <code>true</code> if this is a shape STYLE
   */
  public void setShapeStyle(boolean shape) {
    this.setFlagTo(TableFlags.StyleShape, shape);
  }

  /**
   * Clears all EED.
   * This overrides the superclass to recache the TTF descriptor additionally.
   */
  @Override
  public void clearEED() {
    super.clearEED();
    cacheTrueTypeFontDescriptor();
  }

  /**
   * Deletes the EED for a ApplicationID.
   * This overrides the superclass to recache the TTF descriptor additionally,
   * if the AppID is "ACAD".
   * @param applicationId the application identifier
   */
  @Override
  public void clearEED(@NotNull final String applicationId) {
    super.clearEED(applicationId);
    // Only the ACAD application's EED carries the TTF descriptor, so EED of other applications
    // does not trigger a recache.
    if ("ACAD".equals(applicationId)) {
      cacheTrueTypeFontDescriptor();
    }
  }

  /**
   * Adds an EED entry.
   * This overrides the superclass to recache the TTF descriptor additionally,
   * if the AppID is "ACAD".
   * @param entry the EED root entry
   */
  @Override
  public void addRootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry) {
    super.addRootExtendedDataEntry(entry);
    // Only ACAD entries can change the descriptor, so only they trigger a recache.
    if ("ACAD".equals(entry.getApplicationID())) {
      cacheTrueTypeFontDescriptor();
    }
  }

  /**
   * Sets an EED entry.
   * This overrides the superclass to recache the TTF descriptor additionally,
   * if the AppID is "ACAD".
   * @param entry the EED root entry
   */
  @Override
  public void setRootExtendedDataEntry(@NotNull final RootExtendedDataEntry entry) {
    super.setRootExtendedDataEntry(entry);
    // Only ACAD entries can change the descriptor, so only they trigger a recache.
    if ("ACAD".equals(entry.getApplicationID())) {
      cacheTrueTypeFontDescriptor();
    }
  }

  public void cacheTrueTypeFontDescriptor() {
    TrueTypeFontDescriptor oldTtf = this.ttfDescriptor;
    // The descriptor is always recomputed from the current EED, but the change event fires only
    // when a listener for PROPERTY_TRUE_TYPE_FONT_DESCRIPTOR is registered and the old and new
    // values differ, with either of them allowed to be null.
    this.ttfDescriptor = TrueTypeFontDescriptor.fromStyle(this);
    if (getPropertyChangeSupport().hasListeners(PROPERTY_TRUE_TYPE_FONT_DESCRIPTOR)) {
      if (oldTtf == null ? this.ttfDescriptor != null : !oldTtf.equals(this.ttfDescriptor)) {
        firePropertyChange(PROPERTY_TRUE_TYPE_FONT_DESCRIPTOR, oldTtf, this.ttfDescriptor);
      }
    }
  }

  /**
   * Overriden to cache the TTF descriptor which may define the primary font name.<br>
   * <b>Note: if you set custom EED after file load circumventing the
   * {@link #addRootExtendedDataEntry(RootExtendedDataEntry)} and
   * {@link #setRootExtendedDataEntry(RootExtendedDataEntry)} methods, you have to call
   * {@link #cacheTrueTypeFontDescriptor()} yourself.</b>
   * @param dxfReadState a state
   * @return the result of the superclass
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState dxfReadState) {
    // The descriptor is recached from the EED gathered while reading. Otherwise getFontName() and
    // getCanonicalFontName() would keep ignoring a TTF name that came in through that EED.
    cacheTrueTypeFontDescriptor();
    return super.finishRead(dxfReadState);
  }

  public final String getCanonicalFontName() {
    final String name = this.ttfDescriptor != null && this.ttfDescriptor.hasValidFontName()
        ? this.ttfDescriptor.getExtendedFontName()
        : this.fontName;

    return AcFontFinder.getCanonicalFontName(name);
  }

  @Override
  @NotNull
  public String getDxfRecordName() {
    return DXF_RECORD_NAME;
  }

  @Override
  @NotNull
  public String getMainAutocadClassName() {
    return AUTOCAD_CLASS_NAME;
  }

  /**
   * Writes this object in a DXF file.
   *
   * @param dxfWriter the writer to use to write this object
   * @throws AcException may throw an exception on any write error
   */
  @Override
  public void write(@NotNull final ExtendedDxfWriter dxfWriter) throws AcException {
    writePreamble(dxfWriter);
    dxfWriter.writeFloat(40, this.getDefaultTextHeight());
    dxfWriter.writeFloat(41, this.getAspect());
    dxfWriter.write(50, this.getSlant());
    dxfWriter.write(71, this.getDefaultMirrorFlags());
    dxfWriter.writeFloat(42, this.getLastTextHeight());
    dxfWriter.write(3, this.getFontName());
    dxfWriter.write(4, this.getBigFontName());
    // EED and unknown embedded objects are written after all STYLE groups.
    writeEEDAndUnknownEmbeddedObjects(dxfWriter);
  }

  public boolean isVertical() {
    return this.flags.isSet(TableFlags.StyleVertical);
  }

  public void setVertical(boolean b) {
    setFlagTo(TableFlags.StyleVertical, b);
  }

  @Override
  @NotNull
  public Iterable<TableFlags> getPossibleTableFlags() {
    return ALLOWED_FLAGS;
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> target) {
    super.collectProperties(target);
    // This reports the raw group 3 field, not getFontName(), so a TTF name from the EED does not
    // appear here.
    target.accept(ObjectPropertyInfo.get("infSTYLEfontName", this.fontName, 3));
    target.accept(ObjectPropertyInfo.get("infSTYLEbigFontName", this.bigFontName, 4));
    target.accept(ObjectPropertyInfo.get("infSTYLEheight", this.defaultTextHeight, 40));
    target.accept(ObjectPropertyInfo.get("infSTYLEaspect", this.aspect, 41));
    target.accept(ObjectPropertyInfo.get("infSTYLEslant", this.slant, 50));
    target.accept(ObjectPropertyInfo.get("infSTYLEdirection", this.defaultMirrorFlags, 71));
  }

  @Override
  public void addToCollector(@NotNull AcTableEntryCollector collector) {
    collector.addTableEntry(this);
  }

  @Override
  public boolean removeFromCollector(@NotNull AcTableEntryCollector collector) {
    return collector.removeTableEntry(this);
  }

  @Override
  @NotNull
  public NamedObject.ClashStatus checkClash() {
    // Any STYLE table entry with this name counts as a forbidden clash.
    return this.isClashing(getName()) ? NamedObject.ClashStatus.ForbiddenClash : NamedObject.ClashStatus.NoClash;
  }

  @Override
  public boolean isClashing(@NotNull String name) {
    return getDrawing().getTables().getTableSTYLE().containsKey(name);
  }

  @Override
  @NotNull
  public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull NameClashResolver resolver) {
    return resolver.resolve(this);
  }

  public boolean isStandard() {
    // The name is compared with STANDARD ignoring case, so "STANDARD" and "standard" both match.
    return STANDARD.equalsIgnoreCase(getName());
  }

  @Nullable
  public AcFont getFont() {
    return getFont(null);
  }

  @Nullable
  public AcFont getFont(@Nullable AcFontLoadListener listener) {
    // Without a loadable standard font the result is null, even if a big font could be loaded.
    final AcFont standardFont = getStandardFont(listener);
    if (standardFont == null) {
      return null;
    }

    if (bigFontName != null) {
      final AcFont bigFont = getDrawing().getBigFont(bigFontName, listener);
      // If the big font fails to load, the standard font is returned on its own and no wrapper is
      // built.
      if (bigFont != null) {
        return new BigFontWrapper(standardFont, bigFont);
      }
    }

    return standardFont;
  }

  @Nullable
  public AcFont getStandardFont() {
    return getStandardFont((AcFontLoadListener) null);
  }

  /**
   * Returns the standard font.
   * If the standard font cannot be loaded, the given default font is returned.
   * @param defaultFont the font to use if the standard font cannot be loaded
   * @return a standard font
   */
  @NotNull
  public AcFont getStandardFont(@NotNull AcFont defaultFont) {
    return getStandardFont(defaultFont, null);
  }

  /**
   * Returns the standard font defined by this STYLE record.
   * @param listener a font load listener (may be <code>null</code>)
   * @return the standard font, or <code>null</code> if no font name is set or the drawing does not provide the font
   */
  @Nullable
  public AcFont getStandardFont(@Nullable AcFontLoadListener listener) {
    final String name = getFontName();
    // A null font name gives null without asking the drawing.
    return name == null ? null : getDrawing().getFont(name, listener);
  }

  /**
   * Returns the standard font.
   * If the standard font cannot be loaded, the given default font is returned.
   * @param defaultFont the font to use if the standard font cannot be loaded
   * @param listener a font load listener (may be <code>null</code>)
   * @return a standard font
   */
  @NotNull
  public AcFont getStandardFont(@NotNull AcFont defaultFont, @Nullable AcFontLoadListener listener) {
    final AcFont result = getStandardFont(listener);
    return result == null ? defaultFont : result;
  }

  @Nullable
  public AcFont getBigFont() {
    return getBigFont((AcFontLoadListener) null);
  }

  /**
   * Returns a big font
   * @param defaultFont the font to use if the big font cannot be loaded
   * @return a big font, or <code>null</code> (if the big font name is not specified)
   * @see #getStandardFont(AcFont)
   */
  @Nullable
  public AcFont getBigFont(@NotNull AcFont defaultFont) {
    return getBigFont(defaultFont, null);
  }

  /**
   * Returns the big font
   * @param listener a font load listener (may be <code>null</code>)
   * @return a big font, or <code>null</code> (if the big font name is not specified)
   */
  @Nullable
  public AcFont getBigFont(@Nullable AcFontLoadListener listener) {
    if (bigFontName != null) {
      return getDrawing().getBigFont(bigFontName, listener);
    }
    return null;
  }

  /**
   * Returns the big font
   * @param defaultFont the font to use if the big font cannot be loaded
   * @param listener a font load listener (may be <code>null</code>)
   * @return a big font, or <code>null</code> (if the big font name is not specified)
   * @see #getStandardFont(AcFont)
   */
  @Nullable
  public AcFont getBigFont(@NotNull AcFont defaultFont, @Nullable AcFontLoadListener listener) {
    final AcFont bigFont = getBigFont(listener);
    // The default replaces the big font only when a big font name is set but loading it failed.
    // Without a name the result stays null.
    return bigFont == null && bigFontName != null ? defaultFont : bigFont;
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    // The DWG and DXF variants report the same flags: name and path on top of the basic ones.
    return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
  }

  @Override
  @NotNull
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().setAll(PrivacyLeakFlags.Name, PrivacyLeakFlags.Path);
  }

  @Override
  public char getCharacterForIndex(final int index) {
    final AcFont standardFont = getStandardFont();
    // U+FFFF is returned when no standard font is available.
    return standardFont != null ? standardFont.getCharacterForIndex(index) : '\uffff';
  }
}
