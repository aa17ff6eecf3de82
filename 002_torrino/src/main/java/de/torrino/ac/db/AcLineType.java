package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.Drawing;
import de.torrino.ac.fonts.AcFont;
import de.torrino.ac.fonts.CharShape;
import de.torrino.ac.io.dxf.DxfIOInterface;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.ac.io.shx.ShxFile;
import de.torrino.ac.io.shx.ShxShape;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.OrderedPair;
import de.torrino.generics.Pair;
import de.torrino.geom.Angle;
import de.torrino.geom.AngleUnit;
import de.torrino.geom.FlatShape3D;
import de.torrino.geom.GeneralShape;
import de.torrino.geom.GeometryTool;
import de.torrino.i18n.I18n;
import de.torrino.trafo.TrafoUtil;
import de.torrino.trafo.Transformation2D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The LTYPE table entry.
 */
public class AcLineType extends AcFlaggedTable<AcLineType> implements LineTypeDefinition {

  /**
   * Property name for the line type.
   */
  public static final String PROPERTY_LTYPE = "AC.LTYPE";

  /**
   * Property name for the description.
   *
   * @see #getDescription
   * @see #setDescription
   */
  public static final String PROPERTY_DESCRIPTION = PROPERTY_LTYPE + ".description";

  /**
   * Property name for the alignment.
   *
   * @see #getAlignment
   * @see #setAlignment
   */
  public static final String PROPERTY_ALIGNMENT = PROPERTY_LTYPE + ".alignment";

  /**
   * Property name for the pattern.
   *
   * @see #setPattern(de.torrino.ac.db.AcLineType.PatternEntry...)
   * @see #setPattern(double...)
   * @see #getPatternList
   */
  public static final String PROPERTY_PATTERN = PROPERTY_LTYPE + ".pattern";

  /**
   * The LINETYPE record name in DXF.
   */
  public static final String DXF_RECORD_NAME = "LTYPE";

  /**
   * The name of the AcDbLineTypeTableRecord class in DWG/DXF.
   */
  public static final String AUTOCAD_CLASS_NAME = "AcDbLinetypeTableRecord";

  // Just a reminder of the ltype flags:

  public static final short LTYPE_XREF = 0x10;
  public static final short LTYPE_XREF_FOUND = 0x20;
  public static final short LTYPE_USED = 0x40;

  public static final String CONTINUOUS = "Continuous";
  public static final String BYBLOCK = "ByBlock";
  public static final String BYLAYER = "ByLayer";

  private String description;
  private short alignment = 0x41;
  private double completeLength;

  private List<PatternEntry> pattern;
  private boolean complexPattern;

  AcLineType(@NotNull final Drawing drawing) {
    // A line type created without a name is named Continuous and is therefore special.
    this(CONTINUOUS, drawing);
  }

  AcLineType(@NotNull final String name, @NotNull final Drawing drawing) {
    super(name, drawing);
  }

  @Override
  protected void deepCopyFrom(@NotNull final AcHandledObject<?> source, @NotNull final CloneContext context) {
    super.deepCopyFrom(source, context);

    AcLineType lineT = (AcLineType) source;

    this.description = lineT.description;
    this.alignment = lineT.alignment;
    this.completeLength = lineT.completeLength;
    this.complexPattern = lineT.complexPattern;

    if (lineT.pattern != null) {
      // Each entry is copied through the clone context, so the copy's styles refer to the cloned
      // text styles.
      this.pattern = new ArrayList<PatternEntry>(lineT.pattern.size());
      for (PatternEntry entry : lineT.pattern) {
        this.pattern.add(new PatternEntry(entry, context));
      }
    }
  }

  /**
   * Collects all object references not owned by this object.
   *
   * @param collector where to add the found objects to
   */
  @Override
  protected void collectReferences(@NotNull final HandleCollector collector) {
    super.collectReferences(collector);

    if (pattern != null) {
      pattern.forEach(p -> p.collectReferences(collector));
    }
  }


  @Override
  @Nullable
  public AcLineType getSameObject(@NotNull final Drawing drawing) {
    return drawing.getLineType(getName());
  }

  @Override
  @NotNull
  protected AcLineType create(@NotNull final Drawing drawing) {
    return new AcLineType(drawing);
  }

  @Override
  public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState state) {
    switch (code) {
      case 3:
        description = value;
        return true;
    }
    // Every group code that follows a 49 belongs to the pattern entry it opened, so the most
    // recently added entry gets the first chance at it. Codes it does not handle, and all codes
    // read before the first 49, fall through to the superclass.
    final PatternEntry entry = pattern == null || pattern.isEmpty() ? null : pattern.get(pattern.size() - 1);
    return entry != null && entry.setGroup(code, value, state) || super.setGroup(code, value, state);
  }

  @Override
  public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {
    switch (code) {
      case 72:
        alignment = value;
        return true;
      case 73:
        // Group 73 only presizes the list when no entry exists yet and the count is positive. A
        // count of 0 leaves the pattern null. The entries themselves are created only by group 49.
        if (pattern == null && value > 0) {
          pattern = new ArrayList<PatternEntry>(value);
        }
        return true;
    }
    final PatternEntry entry = pattern == null || pattern.isEmpty() ? null : pattern.get(pattern.size() - 1);
    return entry != null && entry.setGroup(code, value, state) || super.setGroup(code, value, state);
  }

  @Override
  public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state) {
    switch (code) {
      case 40:
        completeLength = value;
        return true;
      case 49:
        // A 49 may arrive without a preceding positive 73. The linked list still serves get(size -
        // 1) without walking, because it traverses from the nearer end.
        if (pattern == null) {
          pattern = new LinkedList<PatternEntry>();
        }

        pattern.add(new PatternEntry(value));
        return true;
    }
    final PatternEntry entry = pattern == null || pattern.isEmpty() ? null : pattern.get(pattern.size() - 1);
    return entry != null && entry.setGroup(code, value, state) || super.setGroup(code, value, state);
  }

  @Override
  public boolean finishRead(@NotNull final DxfReadState state) {
    Debug.trace("Finishing ltype %0: %1", getName(), description);
    // This runs against the length read from group 40, before the entries are summed below, so a
    // stored length of 0 discards the pattern even when its entries are nonzero.
    cleanupPattern();
    // Continuous, ByLayer and ByBlock never keep a pattern or a length, whatever the file
    // contained.
    if (isSpecial()) {
      this.pattern = null;
      this.complexPattern = false;

      this.completeLength = 0.0;
    } else {
      double patSize = 0;
      if (pattern != null) {
        for (PatternEntry entry : pattern) {
          entry.finishRead(state);
          // Negative lengths count by their magnitude. For example, entries 0.5, -0.25, 0 and
          // -0.25 give a pattern length of 1.0.
          patSize += Math.abs(entry.getLength());

          // A single non-simple entry marks the whole line type as complex. Only a special line
          // type resets the flag to false.
          if (!entry.getType().equals(PatternTypeFlags.PATTERN_TYPE_SIMPLE)) {
            complexPattern = true;
          }
        }

        // Whenever the recomputed sum differs from the group 40 value, the sum wins, so
        // getPatternLength() always matches the entries after a read.
        if (patSize != completeLength) {
          if (Math.abs(completeLength - patSize) / (patSize + completeLength) > 0.001) {
          }
          completeLength = patSize;
        }
      }
    }
    return super.finishRead(state);
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasPattern() {
    return pattern != null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isContinuous() {
    // The comparison ignores case, as do the ByLayer and ByBlock checks.
    return CONTINUOUS.equalsIgnoreCase(getName());
  }

  /**
   * Returns the complete length of the pattern.
   *
   * @return the complete pattern length
   */
  @Override
  public double getPatternLength() {
    return completeLength;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isComplexPattern() {
    return complexPattern;
  }

  /**
   * Create and return a simple set of pattern values, without worrying about the
   * extended entries, Strings etc. all of which is not available in simplified
   * constant form.
   *
   * @return array of the pattern values, or <code>null</code> if the
   *         line type has no pattern.
   */
  @Override
  public double[] getSimplifiedPattern() {
    if (pattern == null) {
      return null;
    }

    final double[] result = new double[pattern.size()];
    int i = 0;
    for (PatternEntry entry : pattern) {
      // Signs are kept here, unlike in the pattern length.
      result[i++] = entry.getLength();
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public LineTypePatternEntry[] getPattern() {
    if (pattern == null) {
      return null;
    }
    final LineTypePatternEntry[] result = new LineTypePatternEntry[pattern.size()];
    int i = 0;
    // The returned entries are new objects, so changing them does not alter this line type's list.
    // Their style is bound through this clone context.
    CloneContext x = getFlatCloneContext();

    for (PatternEntry entry : pattern) {
      result[i++] = new PatternEntry(entry, x);
    }
    return result;
  }

  /**
   * @return the description
   */
  @Override
  public String getDescription() {
    return description;
  }

  /**
   * @return the alignment
   */
  @Override
  public short getAlignment() {
    return alignment;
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

  /** {@inheritDoc} */
  @Override
  public void prepareWrite(@NotNull final WritePreparator preparator) {
    // prepareWrite and write must skip the same line types, so that preparation and output agree.
    if ((isByBlock() || isByLayer()) && !getDrawing().isR13orNewer()) {
      // ignore byblock/bylayer before R13
    } else {
      if (pattern != null) {
        for (PatternEntry entry : pattern) {
          entry.prepareWrite(preparator);
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
    if ((isByBlock() || isByLayer()) && !getDrawing().isR13orNewer()) {
      // ignore byblock/bylayer-ltypes for DXF < R13
    } else {
      writePreamble(writer);

      writer.write(3, getDescription());
      writer.writeInt16(72, getAlignment());
      // This count must equal the number of 49 groups written below. The cast to short wraps above
      // 32767 entries.
      writer.writeInt16(73, (short) (pattern == null ? 0 : pattern.size()));
      writer.writeFloat(40, getPatternLength());

      if (pattern != null) {
        for (PatternEntry entry : pattern) {
          entry.write(writer);
        }
      }

      writeEEDAndUnknownEmbeddedObjects(writer);
    }
  }

  public void setDescription(@NotNull final String d) {
    // A null description throws here. No event is fired when the value is unchanged.
    if (!d.equals(description)) {
      final String oldD = description;
      description = d;
      firePropertyChange(PROPERTY_DESCRIPTION, oldD, d);
    }
  }

  public void setAlignment(final short a) {
    if (a != alignment) {
      final short oldA = alignment;
      alignment = a;
      firePropertyChange(PROPERTY_ALIGNMENT, oldA, a);
    }
  }

  public List<PatternEntry> getPatternList() {
    if (pattern == null) {
      return null;
    }

    // Only the list is new. The entries are the same objects as in this line type.
    List<PatternEntry> result = new ArrayList<PatternEntry>(pattern.size());
    for (PatternEntry entry : pattern) {
      result.add(entry);
    }
    return result;
  }

  public void setPattern(@Nullable final double... aPattern) {
    if (isSpecial()) {
      // Special line types must keep no pattern, matching what finishRead enforces after reading.
      throw new AcInternalException("Not allowed to set the pattern of a special line type!");
    }

    // The length is rebuilt from the new entries by magnitude, for example {0.5, -0.25} gives
    // 0.75. If the new values are all zero, or the argument is null, the length stays 0 and
    // cleanupPattern leaves the pattern null.
    completeLength = 0.0;
    complexPattern = false;

    List<PatternEntry> old = null;
    // The old list is copied only when someone listens for pattern changes.
    final boolean trackEvents = getPropertyChangeSupport().hasListeners(PROPERTY_PATTERN);

    if (aPattern == null) {
      if (pattern != null) {
        if (trackEvents) {
          old = getPatternList();
        }
        pattern = null;
      }
    } else {
      if (trackEvents) {
        old = getPatternList();
      }
      pattern = new ArrayList<PatternEntry>(aPattern.length);

      for (double e : aPattern) {
        pattern.add(new PatternEntry(e));
        completeLength += Math.abs(e);
      }
    }

    cleanupPattern();

    // This compares references. Because old is a fresh copy or null, the only case skipped is null
    // before and null after. Any other call fires an event while listeners exist, even if the
    // values are unchanged.
    if (trackEvents && old != pattern) {
      firePropertyChange(PROPERTY_PATTERN, old, getPatternList());
    }
  }

  public void setPattern(@Nullable final PatternEntry... aPattern) {
    if (isSpecial()) {
      throw new AcInternalException("Not allowed to set the pattern of a special line type!");
    }

    completeLength = 0.0;
    complexPattern = false;

    List<PatternEntry> old = null;
    final boolean trackEvents = getPropertyChangeSupport().hasListeners(PROPERTY_PATTERN);

    if (aPattern == null) {
      if (pattern != null) {
        if (trackEvents) {
          old = getPatternList();
        }
        pattern = null;
      }
      pattern = null;
    } else {
      if (trackEvents) {
        old = getPatternList();
      }

      pattern = new ArrayList<PatternEntry>(aPattern.length);
      final CloneContext x = getFlatCloneContext();

      for (PatternEntry e : aPattern) {
        pattern.add(new PatternEntry(e, x));
        completeLength += Math.abs(e.getLength());
        if (!e.getType().equals(PatternTypeFlags.PATTERN_TYPE_SIMPLE)) {
          complexPattern = true;
        }
      }
    }

    cleanupPattern();

    if (trackEvents && old != pattern) {
      firePropertyChange(PROPERTY_PATTERN, old, getPatternList());
    }
  }

  /**
   * Discards a pattern with a complete length of zero.
   */
  private void cleanupPattern() {
    // If the pattern only consists of zeros we discard the pattern completely.
    if (pattern != null && completeLength == 0.0) {
      pattern = null;
    }
  }

  /**
   * Returns the effective line type, resolving ByBlock and ByLayer.
   *
   * @param layer      the layer which might define the LT
   * @param blockLType the LT definition of the block this object is part of
   * @return <code>this</code>, or the resolved definition if
   *         <code>this</code> is ...BYLAYER or...BYBLOCK
   */
  @Override
  @NotNull
  public LineTypeDefinition getEffectiveLineType(@NotNull final AcLayer layer,
                                                 @NotNull final LineTypeDefinition blockLType) {
    // ByBlock resolves to the block's line type first. If that one, or this one, is ByLayer, the
    // result is the layer's line type. So a ByBlock entity in a ByLayer block ends up on the
    // layer's type.
    LineTypeDefinition result = isByBlock() ? blockLType : this;
    return result.isByLayer() ? layer.getLineTypeDefinition() : result;
  }

  /**
   * Returns the effective line type, resolving ByBlock and ByLayer.
   *
   * @param blockLType the LT of the block this object is part of
   * @param layer      the layer which might define the LT
   * @return <code>this</code>, or the resolved line type if
   *         <code>this</code> is ...BYLAYER or...BYBLOCK
   */
  public AcLineType getEffectiveLineType(@NotNull final AcLineType blockLType, @NotNull final AcLayer layer) {
    AcLineType result = isByBlock() ? blockLType : this;
    return result.isByLayer() ? layer.getLineType() : result;
  }

  @Override
  protected AcLineType createAndRegisterDeepClone(@NotNull final CloneContext context,
                                                  @NotNull final Drawing destination) {
    // An already registered clone is reused, so each line type is added to the destination tables
    // only once per clone context.
    AcLineType result = context.getRegisteredClone(this);
    if (result == null) {
      result = createDeepClone(context);
      result.addToCollector(destination.getTables());
    }
    return result;
  }

  /**
   * Collects those properties of this line type which the user should be aware of.
   *
   * @param collector takes all relevant properties
   */
  @Override
  public void collectProperties(@NotNull final Consumer<PropertyInfo> collector) {
    super.collectProperties(collector);

    collector.accept(ObjectPropertyInfo.get("infLTYPEdescription", description, new int[]{3}));
    collector.accept(ObjectPropertyInfo.get("infLTYPEcompleteLength", completeLength, new int[]{40}));
    if (pattern != null) {
      boolean isR13andNewer = getDrawing().isR13orNewer();
      int idx = 0;
      for (PatternEntry entry : pattern) {
        // Entry numbers in the property list start at 1.
        entry.collectProperties(collector, ++idx, isR13andNewer);
      }
    }
  }

  /**
   * Adds this line type into the given table.
   *
   * @param adder table to add this line type to
   */
  @Override
  public void addToCollector(@NotNull final AcTableEntryCollector adder) {
    adder.addTableEntry(this);
  }

  /**
   * Removes this line type from the given table.
   *
   * @param remover table to remove this line type from
   */
  @Override
  public boolean removeFromCollector(@NotNull final AcTableEntryCollector remover) {
    return remover.removeTableEntry(this);
  }

  /**
   * Checks whether a LT-instance is a ...BYBLOCK or ByLayer/#0 LT.
   *
   * @param ltype  the LT to be checked
   * @param layer  the layer the entity belongs to
   * @return <code>true</code> if <code>ltype</code> is a BYBLOCK/ByLayer or #0/layer
   */
  public static boolean isUndeterminedLineType(@NotNull final AcLineType ltype,
                                               @NotNull final AcLayer layer) {
    // && binds tighter than ||: ByBlock always counts, ByLayer only on layer 0.
    return ltype.isByBlock() || ltype.isByLayer() && layer.isLayer0();
  }

  /**
   * Checks if an LT-name is a 'special' one: no name, or a name that
   * equals "BYBLOCK" or "BYLAYER", ignoring case.
   * @param name the name to check
   * @return <code>true</code> if the name is a special one
   */
  public static boolean isUnnamedLineType(final String name) {
    // Null counts as special here, but Continuous does not, unlike isSpecial().
    return name == null || BYBLOCK.equalsIgnoreCase(name)
        || BYLAYER.equalsIgnoreCase(name);
  }

  /**
   * Finds the real line type of an entity, depending on the context.
   *
   * @param entity the object to look at
   * @param layer  the layer on which the entity resides (not usable for block entities)
   * @param block  the block in which the entity is placed (not used for 'normal' entities)
   * @return the LT that describes, how the entity must actually be drawn
   */
  public static LineTypeDefinition getLineType(@NotNull final LineTypeDefinition entity,
                                               @NotNull final AcLayer layer,
                                               @NotNull final LineTypeDefinition block) {
    // 'BYLAYER' in block entities resolves first to block type and then to layer type:
    return entity.getEffectiveLineType(layer, block);
  }

  /**
   * @return <code>ClashStatus.ForbiddenClash</code> if there already is
   *         an ltype of this name, <code>ClashStatus.NoClash</code> otherwise.
   */
  @Override
  @NotNull
  public ClashStatus checkClash() {
    return isClashing(getName()) ? ClashStatus.ForbiddenClash : ClashStatus.NoClash;
  }

  @Override
  public boolean isClashing(@NotNull final String name) {
    return getDrawing().getTables().getTableLTYPE().containsKey(name);
  }

  /**
   * Checks whether this object has a name clash and if yes, tries
   * to resolve it. What "resolving" means, depends totally on the
   * object in question.
   *
   * @param resolver an object that knows about the source of the object
   *                 (i.e. the file-traversal that led to the object in question
   *                 AND the target Drawing
   * @return the result of the resolution
   */
  @Override
  @NotNull
  public NameClashResolver.ResolveResult checkAndResolveNameClash(@NotNull final NameClashResolver resolver) {
    return resolver.resolve(this);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isByLayer() {
    return BYLAYER.equalsIgnoreCase(getName());
  }

  /** {@inheritDoc} */
  @Override
  public boolean isByBlock() {
    return BYBLOCK.equalsIgnoreCase(getName());
  }

  /**
   * Checks whether this is one of the special line types Continuous, ByLayer or ByBlock.
   *
   * @return <code>true</code> if this line type is special
   */
  public boolean isSpecial() {
    return isContinuous() || isByLayer() || isByBlock();
  }

  /**
   * Returns an immutable version of this linetype's definition.
   *
   * @return immutable Linetype representation
   */
  @NotNull
  public LineTypeDefinition toLineTypeDefinition() {
    if (isByLayer()) {
      return LTYPE_BYLAYER;
    }
    if (isByBlock()) {
      return LTYPE_BYBLOCK;
    }
    // This also covers a named line type whose pattern was dropped because its length was zero.
    if (!hasPattern()) {
      return LTYPE_CONTINUOUS;
    }
    return this;
  }

  /**
   * Checks whether this linetype definition contains at least one
   * pattern entry which is of type syntax extended.
   *
   * @return <code>true</code> is the LT has extended entries
   */
  public boolean isExtended() {
    if (pattern == null) {
      return false;
    }

    for (PatternEntry entry : pattern) {
      if (!entry.isSimple()) {
        return true;
      }
    }
    return false;
  }

  @Override
  @NotNull
  public MissingSeverity getMissingSeverity() {
    return MissingSeverity.Substantial;
  }

  /**
   * Overriding base method because we need to insert {@link PrivacyLeakFlags#Text}.
   *
   * @return flags.
   */
  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDwg() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

  /**
   * Overriding base method because we need to insert {@link PrivacyLeakFlags#Text}.
   *
   * @return flags.
   */
  @NotNull
  @Override
  public EnumBitMask<PrivacyLeakFlags> getPrivacyLeakFlagsDxf() {
    return getBasicPrivacyLeakFlags().set(PrivacyLeakFlags.Text);
  }

  public static class PatternEntry implements DxfIOInterface, LineTypePatternEntry {

    private final double length;
    private EnumBitMask<PatternTypeFlags> type;

    private short shapeNumber;
    private AcTextStyle style;
    private double scale = 1.0;
    @NotNull
    private Angle rotation;
    private double xOffset;
    private double yOffset;
    private String text;
    private FlatShape3D<?> representation;

    public PatternEntry(final double len) {
      length = len;
      type = PatternTypeFlags.PATTERN_TYPE_SIMPLE;
      rotation = Angle.ZERO_DEGREES;
    }

    /**
     * Create a clone for a given CloneContext.
     *
     * @param source the source pattern entry
     * @param context the context
     */
    public PatternEntry(@NotNull final PatternEntry source, @NotNull final CloneContext context) {
      length = source.length;
      type = source.type;

      shapeNumber = source.shapeNumber;
      if (source.style != null) {
        // The style of the copy stays null until the clone of the source style is created and
        // reported through this listener.
        context.addCloneListener(source.style.getHandle(), CloneContext.CloneCreation.SharedCreate,
                                 (a, h) -> this.style = h.getObjectAs(AcTextStyle.class));
      }

      scale = source.scale;
      rotation = source.rotation;
      xOffset = source.xOffset;
      yOffset = source.yOffset;

      text = source.text;

      // The representation object is shared with the source and is not rebuilt here.
      representation = source.representation;
    }

    public void setType(@NotNull final EnumBitMask<PatternTypeFlags> type) {
      this.type = type;
    }

    public void setShapeNumber(final short shapeNumber) {
      this.shapeNumber = shapeNumber;
    }

    public void setStyle(final AcTextStyle style) {
      this.style = style;

      if (style != null) {
        // Only setting a non-null style rebuilds the representation. Type, shape number, text,
        // scale, rotation and offsets must therefore be set before the style, or the
        // representation will not reflect them. A null style keeps the previous representation.
        updateRepresentation(style.getDrawing());
      }
    }

    public void setScale(final double scale) {
      this.scale = scale;
    }

    public void setRotation(final double rotation) {
      setRotation(Angle.radians(rotation));
    }

    public void setRotation(@NotNull final Angle rotation) {
      this.rotation = rotation;
    }

    public void setXOffset(final double xOffset) {
      this.xOffset = xOffset;
    }

    public void setYOffset(final double yOffset) {
      this.yOffset = yOffset;
    }

    public void setText(final String text) {
      this.text = text;
    }

    /** {@inheritDoc} */
    @Override
    public double getLength() {
      return length;
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public EnumBitMask<PatternTypeFlags> getType() {
      return type;
    }

    /** {@inheritDoc} */
    @Override
    public short getShapeNumber() {
      return shapeNumber;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public AcTextStyle getStyle() {
      return style;
    }

    /** {@inheritDoc} */
    @Override
    public double getScale() {
      return scale;
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public Angle getRotation() {
      return rotation;
    }

    /**
     * Returns the rotation in the given unit.
     *
     * @param unit the angle unit
     * @return the rotation
     */
    public double getRotation(@NotNull final AngleUnit unit) {
      return rotation.getAngle(unit);
    }

    /** {@inheritDoc} */
    @Override
    public double getXOffset() {
      return xOffset;
    }

    /** {@inheritDoc} */
    @Override
    public double getYOffset() {
      return yOffset;
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public String getText() {
      return text;
    }

    /**
     * Creates a shape representation of this pattern entry.
     *
     * @return a shape representation of this entry together with its filled flag,
     *         or <code>null</code> if there is none
     */
    @Nullable
    public OrderedPair<Shape, Boolean> getShapeInfo() {

      if (style == null) {
        return null;
      }

      boolean filled = false;
      final GeneralShape shape = GeometryTool.createGeneralShape();

      if (type.isSet(PatternTypeFlags.EmbeddedShape)) {
        CharShape chshape = null;
        final AcFont font = style.getFont();

        if (font != null) {
          // The shape is fetched at the entry's scale. Only TrueType glyphs are reported as
          // filled.
          chshape = font.getChar(shapeNumber, scale);
          filled = (font.getFontType() == AcFont.FontType.TTF);
        }

        if (chshape != null) {
          shape.append(chshape.getShape(false), false);
        }
      }

      if (type.isSet(PatternTypeFlags.EmbeddedText)) {

      }

      // Null is returned when neither a shape nor text was appended, including when the font or
      // character is missing.
      return shape.isEmpty() ? null : OrderedPair.create(shape, filled);
    }

    /** {@inheritDoc} */
    @Override
    @Nullable
    public FlatShape3D<?> getExtendedShape() {
      return representation;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSimple() {
      // All four conditions are required, so an entry with simple flags but a nonzero rotation or
      // offset still counts as not simple and gets a representation built. The comparisons are
      // exact.
      return getType().equals(PatternTypeFlags.PATTERN_TYPE_SIMPLE)
          && rotation.equals(Angle.ZERO_DEGREES)
          && xOffset == 0.0
          && yOffset == 0.0;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExtendedAndLoaded() {
      return !isSimple() && representation != null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, final double value, @NotNull final DxfReadState state) {
      switch (code) {
        case 44:
          xOffset = value;
          return true;
        case 45:
          yOffset = value;
          return true;
        case 46:
          scale = value;
          return true;
        case 50:
          // DXF stores this rotation in degrees, whereas setRotation(double) expects radians.
          rotation = Angle.degrees(value);
          return true;
        default:
      }
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, final short value, @NotNull final DxfReadState state) {
      switch (code) {
        case 74:
          type = PatternTypeFlags.fromInternal(value);
          return true;
        case 75:
          shapeNumber = value;
          return true;
        default:
      }
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, final int value, @NotNull final DxfReadState state) {
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, final long value, @NotNull final DxfReadState state) {
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, @NotNull final String value, @NotNull final DxfReadState state) {
      switch (code) {
        case 9:
          text = value;
          return true;
        case 340:
          // A handle of 0 means no style. A handle that is not yet known is resolved later through
          // the read state, which assigns the style once that object exists.
          final Long handle = AcHandle.parseHandle(value);
          if (handle != 0L) {
            final AcHandle h = state.getHandle(handle);
            if (h != null) {
              style = h.getObjectAs(AcTextStyle.class);
            } else {
              state.addHandleResolver(handle, h1 -> style = h1.getObjectAs(AcTextStyle.class));
            }
          }
          return true;
        default:
      }
      return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setGroup(final short code, @NotNull final byte[] bytes, @NotNull final DxfReadState state) {
      return false;
    }

    @Override
    public boolean finishRead(@NotNull final DxfReadState state) {
      if (!isSimple()) {
        // The representation is built only after reading completes, when style handles have been
        // resolved and the drawing can supply fonts.
        state.addCompletionRunner(() -> updateRepresentation(state.getDrawing()));
      }
      return true;
    }

    void updateRepresentation(@NotNull final Drawing drawing) {

      if (type.isSet(PatternTypeFlags.EmbeddedShape)) {
        // find shape
        if (style != null) {
          final String textFile = style.getCanonicalFontName();
          final AcFont font = drawing.getFont(textFile);
          if (font != null) {
            // Only SHX fonts supply indexed shapes. Any other font leaves the representation
            // unchanged and only logs an error.
            if (font instanceof ShxFile) {
              final ShxShape shxShape = ((ShxFile) font).getShapeByIndex((int) shapeNumber);
              if (shxShape != null) {
                // The shape geometry is placed with the entry's own scale, rotation and offsets.
                representation = new FlatShape3D<>(shxShape.getGeometry(false), TrafoUtil.as3D(getTransformation()), false);
              } else {
                Debug.error("Didn't find shape with index %0 in font %1!", shapeNumber, textFile);
              }
            } else if (font.isSubstitute()) {
              Debug.error("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this, textFile);
            } else {
              Debug.error("Found non-SHX file for font %0!", textFile);
            }
          } else {
            Debug.error("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this,
                        textFile);
          }
        }
      }
      if (type.isSet(PatternTypeFlags.EmbeddedText)) {
        // find text shape
        final AcText text = new AcText(drawing);
        // A null text is rendered as empty. Height 1 leaves the size entirely to the scale in
        // getTransformation().
        text.setText(this.text == null ? "" : this.text);
        text.setTextStyle(this.style);
        text.setHeight(1.0);

        FormattedProtoTexts protoShapes = text.getProtoTexts(null);
        if (protoShapes.isValid()) {

          final ProtoText[] chunks = protoShapes.getProtoTextChunks();
          if (chunks != null) {
            boolean generalFilled = false;
            final GeneralShape shape = GeometryTool.createGeneralShape();

            for (ProtoText protoText : chunks) {
              final Pair<GeneralShape> shapes = protoText.toShapes();
              // A chunk's first shape is used when it is non-empty, otherwise its second. Any
              // chunk that contributes a first shape marks the whole representation as filled.
              if (!shapes.first.isEmpty()) {
                shape.append(shapes.first, false);
                generalFilled = true;
              } else {
                shape.append(shapes.second, false);
              }
            }

            shape.adjustSize();
            // The entry's own placement is combined with the text's insertion transformation, so
            // the text sits where the text layout puts it.
            representation = new FlatShape3D<>(shape, TrafoUtil.as3D(getTransformation()).mult(protoShapes.getInsertionTransformation()), generalFilled);
          }
        }
      }
    }

    /**
     * Returns the loaded representation of this entry.
     *
     * @return the representation, or <code>null</code> if none is loaded
     */
    @Nullable
    public FlatShape3D<?> getRepresentation() {
      return representation;
    }

    /** {@inheritDoc} */
    @Override
    public void prepareWrite(@NotNull final WritePreparator preparator) {
    }

    /** {@inheritDoc} */
    @Override
    public void write(@NotNull final ExtendedDxfWriter writer) throws AcException {
      writer.writeFloat(49, getLength());
      if (writer.getVersion().isR13orNewer()) {
        // Only the low 32 bits of the mask are written. A value of 0 writes just groups 49 and 74.
        // Before R13 only group 49 is written per entry.
        final int flags = type.getBitMask().low32();
        writer.writeInt16(74, flags);

        // For complex shapes, these are the /possible/ entries:
        if (flags != 0) {
          writer.writeInt16(75, getShapeNumber());
          // The style handle is written even when no style is set.
          writer.writeHandle(340, getStyle(), false);

          writer.writeFloat(46, getScale());
          writer.write(50, getRotation());
          writer.writeFloat(44, getXOffset());
          writer.writeFloat(45, getYOffset());
          if (type.isSet(PatternTypeFlags.EmbeddedText)) {
            // Group 9 is written only for text entries, even though all other complex groups are
            // written for any nonzero flags.
            writer.write(9, getText(), null);
          }
        }
      }
    }

    void collectReferences(@NotNull final HandleCollector collector) {
      collector.add(style);
    }

    public void collectProperties(@NotNull final Consumer<PropertyInfo> collector, final int number, final boolean isR13andNewer) {
      Object[] arg = {number};
      collector.accept(ObjectPropertyInfo.get("infLTYPEpatternLength", arg, getLength(), new int[]{49}));

      if (isR13andNewer) {
        final StringBuilder sb = new StringBuilder();
        // This checks the flags alone, unlike isSimple(), so an entry with simple flags but an
        // offset lists no further properties.
        boolean isSimple = type.equals(PatternTypeFlags.PATTERN_TYPE_SIMPLE);
        if (isSimple) {
          sb.append(I18n.getString("valLTYPE_PATTERN_TYPE_SIMPLE"));
        } else {
          if (type.isSet(PatternTypeFlags.EmbeddedShape)) {
            sb.append(I18n.getString("valLTYPE_PATTERN_TYPE_EMBEDDED_SHAPE"));
          }
          if (type.isSet(PatternTypeFlags.EmbeddedText)) {
            if (sb.length() > 0) {
              sb.append(I18n.getString("valFLAG_CONNECTOR"));

            }
            sb.append(I18n.getString("valLTYPE_PATTERN_TYPE_EMBEDDED_TEXT"));
          }
          if (type.isSet(PatternTypeFlags.AbsoluteRotation)) {
            if (sb.length() > 0) {
              sb.append(I18n.getString("valFLAG_CONNECTOR"));
            }
            sb.append(I18n.getString("valLTYPE_PATTERN_TYPE_FLAG_ABSOLUTE_ROTATION"));
          }
        }

        collector.accept(ObjectPropertyInfo.get("infLTYPEpatternType", arg, sb.toString(), new int[]{74}));
        if (!isSimple) {
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternShapeNumber", arg, shapeNumber, new int[]{75}));
          if (style != null) {
            collector.accept(ObjectPropertyInfo.get("infLTYPEpatternStyle", arg, style, style, new int[]{340}));
          }
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternScale", arg, scale, new int[]{46}));
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternRotation", arg, getRotation(AngleUnit.Degrees), new int[]{50}));
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternOffsetX", arg, getXOffset(), new int[]{44}));
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternOffsetY", arg, getYOffset(), new int[]{45}));
          if (type.isSet(PatternTypeFlags.EmbeddedText)) {
            String txt = getText();
            if (txt == null) {
              txt = "";
            }
            collector.accept(ObjectPropertyInfo.get("infLTYPEpatternText", arg, txt, new int[]{9}));
          }
          // This reports only whether a representation was built, not whether it is up to date
          // with the current settings.
          collector.accept(ObjectPropertyInfo.get("infLTYPEpatternLoadRepresentation", arg, representation != null));
        }
      }
    }

    private Transformation2D getTransformation() {
      return TrafoUtil.createTranslation2D(xOffset, yOffset)
              .mult(TrafoUtil.createRotation2D(getRotation(AngleUnit.Radians)))
              .mult(TrafoUtil.createScaling2D(scale));
    }
  }
}
