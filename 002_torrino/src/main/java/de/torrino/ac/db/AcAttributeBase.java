/*
 * Models the attribute and attribute-definition entities on top of simple text, storing tag,
 * flags, field length, format version and lock flag, plus an optional embedded MTEXT for
 * multi-line content. Reading routes DXF groups through the setGroup overloads: once
 * startEmbeddedObject has created the embedded MTEXT, every later group goes to it instead.
 * Writing emits the TEXT groups, the subclass marker and the attribute groups, adding the embedded
 * MTEXT for 2018 and later. A multi-line attribute is marked by an XRecord in the extension
 * dictionary. The preparer converter links secondary parts to their main attribute, and
 * isSecondaryMultilineAttribute and getProtoTexts rely on that link having been set first.
 * getSubstituteText replays this entity's own write output through PreambleWriter into a fresh
 * MTEXT, then feeds it the XRecord groups.
 */
package de.torrino.ac.db;

import de.torrino.ac.AcException;
import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.Drawing;
import de.torrino.ac.db.context.AnnotationScaleContextData;
import de.torrino.ac.db.context.MTextAttributeContextData;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.db.groups.DxfGroup;
import de.torrino.ac.fonts.AcFontLoadListener;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.DxfWriter;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Countable;
import de.torrino.generics.Dict;
import de.torrino.generics.Types;
import de.torrino.i18n.I18n;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.BitMaskUtil;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common base of attributes and attribute definitions.
 */
@SuppressWarnings("SpellCheckingInspection")
public abstract class AcAttributeBase<T extends AcAttributeBase<T>> extends AcSimpleTextBase<T> {

  /**
   * Matches tags ending in an underscore and exactly three digits, and captures the base as group
   * 1. For example "NAME_002" gives "NAME", while "NAME_02" or "NAME002" do not match at all.
   */
  public static final Pattern MULTILINE_TAG_PATTERN = Pattern.compile("^(.*)_(\\d\\d\\d)$");
  /**
   * Builds tags the pattern can take apart: ("NAME", 2) gives "NAME_002". An index above 999
   * yields four or more digits, which the pattern no longer matches.
   */
  public static final String MULTILINE_TAG_FORMAT = "%s_%03d";

  /**
   * Walks the model space, recursing into the block of every insert before that insert's own
   * attributes, and calls prepareMultiLineHandling on each attribute and attribute definition it
   * reaches. This is what sets multiLineParent on secondary parts. A block referenced several
   * times is visited each time, and each visit sets the same links again.
   */
  public static final AcConverter<Object> MULTILINE_ATTRIBUTE_PREPARER =
    new AbstractBasicAcConverter<Object>() {
      @Override
      public void convert(@NotNull Drawing drawing) {
        // The top-level walk passes null as converter data.
        convert(drawing.getEntities().getEntitySet(), null);
      }

      @Override
      public void convert(@NotNull AcBlock block, Object data) {
        convert(block.entitySet, data);
      }

      @Override
      public void convert(@NotNull AcInsert insert, Object data) {
        convertInsertBase(insert, data);
        // Attributes attached to the insert are converted after its block contents, so both
        // definitions and instance attributes get their parent links.
        final AcEntitySet<AcAttribute> attributes = insert.getAttributes();
        if (attributes != null) {
          for (AcAttribute attribute : attributes) {
            attribute.convert(this, data);
          }
        }
      }

      // Shared by both kinds of block reference. A reference whose block cannot be resolved is
      // skipped silently.
      void convertInsertBase(@NotNull AcBlockReference<?> insert, Object data) {
        final AcBlock block = insert.getBlock();
        if (block != null) {
          convert(block, data);
        }
      }

      @Override
      @SuppressWarnings("all")
      public void convert(@NotNull AcIdBlockReference insert, Object data) {
        convertInsertBase(insert, data);
      }

      @Override
      public void convert(@NotNull AcAttributeDefinition attribute, Object data) {
        attribute.prepareMultiLineHandling();
      }

      @Override
      public void convert(@NotNull AcAttribute attribute, Object data) {
        attribute.prepareMultiLineHandling();
      }
    };

  /**
   * Property names passed to firePropertyChange by the setters below, so listeners can tell which
   * attribute field changed.
   */
  public static final String PROPERTY_ATTRIB_FLAGS = "Attribute.attribFlags";
  public static final String PROPERTY_ATTRIB_TAG = "Attribute.attribTag";
  public static final String PROPERTY_FIELD_LENGTH = "Attribute.fieldLength";
  public static final String PROPERTY_LOCKED_POSITION = "Attribute.lcokedPosition";

  /**
   * The dictionary key for fields
   */
  public static final String DICT_KEY_FIELD = "ACAD_FIELD";

  /**
   * The name of the dictionary field, by which multiline attributes can be detected
   */
  public static final String DICT_KEY_MTEXT = "ACAD_MLATT";

  /**
   * The name of the roundtrip XRECORD for multiline attributes
   */
  public static final String DICT_ROUNTRIP = "ACAD_XREC_ROUNTRIP";

  /**
   * A marker string signalling that an embedded MTEXT should follow
   */
  public static final String MARKER_EMBEDDED_OBJECT = "Embedded Object";

  /**
   * Attributes are written with the TEXT entity type and AcDbText class. PreambleWriter uses that
   * class name as its stop marker.
   */
  public static final String ENTITY_TYPE = "TEXT";
  public static final String AUTOCAD_CLASS_NAME = "AcDbText";

  /**
   * The mask is replaced rather than mutated. set and clear return a mask that is assigned back,
   * and setAttribFlags compares it by value before firing an event.
   */
  @NotNull
  protected EnumBitMask<AttributeFlags> attribFlags = AttributeFlags.NONE;

  /**
   * Empty until a group 2 is read or setAttribTag is called. The tag is never null.
   */
  @NotNull
  protected String attribTag = "";

  /**
   * Length of <code>text string</code> in field
   */
  protected short fieldLength;

  /**
   * For version &gt;= 2010
   */
  protected short formatVersion;

  /**
   * Lock position flag (only valid in ACAD2007/18 and later)
   */
  protected boolean lockedPosition;

  /**
   * In case this is a secondary entity of a multiline attribute,
   * this refers to the main attribute.
   * This must not be a hard reference (as the hard owner is a dictionary).
   */
  @Nullable
  private AcAttributeBase<?> multiLineParent;

  /**
   * In case a multiline attribute is embedded, this is the text content
   */
  @Nullable
  private AcMText embeddedMText;

  /**
   * Resets the flags to NONE after the super constructor, so any flag state set there is
   * discarded.
   */
  protected AcAttributeBase(@NotNull AcTextStyle style) {
    super(style);
    attribFlags = AttributeFlags.NONE;
  }

  protected AcAttributeBase(@NotNull Drawing drawing) {
    super(drawing);
    attribFlags = AttributeFlags.NONE;
  }

  /**
   * Copies through the drawing's flat clone context. The parent attribute and embedded MTEXT are
   * therefore deep-cloned through that context rather than shared with the original.
   */
  protected AcAttributeBase(@NotNull AcAttributeBase<T> other) {
    this(other.getDrawing());
    final CloneContext context = getDrawing().getFlatCloneContext();
    deepCopyFrom(other, context);
  }

  @Override
  protected void deepCopyFrom(@NotNull AcHandledObject<?> other, @NotNull CloneContext context) {
    // Superclass state is copied first, then the attribute fields. The tag string and flag mask
    // references are shared, which works because both are only ever replaced.
    super.deepCopyFrom(other, context);
    AcAttributeBase<?> o = (AcAttributeBase<?>) other;
    attribFlags = o.attribFlags;
    attribTag = o.attribTag;
    fieldLength = o.fieldLength;
    formatVersion = o.formatVersion;
    lockedPosition = o.lockedPosition;
    // Cloning the parent through the context means copies made in the same context refer to the
    // same cloned parent.
    if (o.multiLineParent != null) {
      //noinspection unchecked
      this.multiLineParent = (AcAttributeBase<?>) o.multiLineParent.getDeepClone(context);
    }
    if (o.embeddedMText != null) {
      this.embeddedMText = o.embeddedMText.getDeepClone(context);
    }
  }

  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState state) {
    // Once an embedded MTEXT exists, every following group belongs to it, so it is routed there
    // before any attribute interpretation. The same routing is repeated in each setGroup overload
    // below.
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }

    switch (groupCode) {
      case 70:
        // Attribute flags
        attribFlags = AttributeFlags.fromInternal(value);
        return true;
      case 73:
        // Field length
        fieldLength = value;
        return true;
      case 74:
        // Vertical adjust content
        vAdjust = VerticalAdjust.fromInternal(value);
        return true;

      // Group 280 is ambiguous. Before 2010 it is always the lock flag. From 2010 on, the first
      // 280 is the format version and any later one is the lock flag, tracked by the
      // ATT_READ_VERSION temporary entry. Example: in a 2010 file, 280=0 followed by 280=1 gives
      // formatVersion 0 and lockedPosition true.
      case 280:
        // Version or lock flag
        // if the 280 flag has been encountered already, this is the lock flag
        if (!state.getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010) || state.getTemporaryData("ATT_READ_VERSION") != null) {
          lockedPosition = value != 0;
          return true;
        }
        state.setTemporaryData("ATT_READ_VERSION", Boolean.TRUE);
        formatVersion = value;
        return true;

      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState state) {
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }

    switch (groupCode) {
      // Group 2 carries the tag. All other string groups fall through to the text base.
      case 2:
        // Attribute tag
        attribTag = value;
        return true;
      default:
        return super.setGroup(groupCode, value, state);
    }
  }

  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState state) {
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState state) {
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState state) {
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState state) {
    if (embeddedMText != null) {
      return embeddedMText.setGroup(groupCode, value, state);
    }
    return super.setGroup(groupCode, value, state);
  }

  @Override
  public boolean finishRead(@NotNull DxfReadState state) {
    // The embedded MTEXT is finished before this entity, so its state is complete when the
    // attribute's own finishRead runs. The embedded result is ignored, and only the super result
    // is returned.
    if (embeddedMText != null) {
      embeddedMText.finishRead(state);
    }
    return super.finishRead(state);
  }

  /**
   * Returns the tag of this attribute.
   *
   * @return The tag String.
   */
  @NotNull
  public String getAttributeTag() {
    return attribTag;
  }

  /**
   * Returns the tag of this attribute.
   * In case of multi-line attributes, this only has the true string.
   *
   * @return The tag String.
   */
  @NotNull
  public String getBasicAttributeTag() {
    // Only multi-line main attributes and their secondary parts drop the numeric suffix. A plain
    // attribute tagged "ROW_001" keeps its full tag.
    if (multiLineParent != null || isMultilineAttribute()) {
      return strip(MULTILINE_TAG_PATTERN.matcher(attribTag), attribTag);
    }
    return attribTag;
  }

  /**
   * Returns group 1 only when the whole tag matches, otherwise it returns the tag unchanged.
   */
  private static String strip(Matcher matchable, String original) {
    if (matchable.matches()) {
      return matchable.group(1);
    }
    return original;
  }

  /**
   * Sets the tag String of the attribute
   * @param value the new tag
   * @see #getAttributeTag()
   */
  public void setAttribTag(@NotNull String value) {
    // No event is fired when the new tag equals the current one.
    if (!value.equals(attribTag)) {
      String old = attribTag;
      attribTag = value;
      firePropertyChange(PROPERTY_ATTRIB_TAG, old, value);
    }
  }

  /**
   * Returns the attribute's visibility.
   *
   * @return <code>true</code> if the attribute is visible, <code>false</code>
   * if it is invisible.
   */
  public boolean getVisibility() {
    return !attribFlags.isSet(AttributeFlags.Invisible);
  }

  /**
   * Sets the attribute's visibility.
   *
   * @param visible <code>true</code> if the attribute is set visible,
   * <code>false</code> if it is invisible.
   */
  public void setVisibility(boolean visible) {
    // Toggles only the Invisible bit and keeps the other flags. Unlike the other setters, it fires
    // no property change.
    if (visible) {
      attribFlags = attribFlags.clear(AttributeFlags.Invisible);
    } else {
      attribFlags = attribFlags.set(AttributeFlags.Invisible);
    }
  }

  /**
   * Returns the flags of the attribute.
   *
   * @return The attribute flag set.
   */
  @NotNull
  public EnumBitMask<AttributeFlags> getAttributeFlags() {
    return attribFlags;
  }

  /**
   * Sets the flags of the attribute.
   *
   * @param value The flags.
   */
  public void setAttribFlags(@NotNull EnumBitMask<AttributeFlags> value) {
    // Compares masks by value, so assigning an equal mask fires no event.
    if (!BitMaskUtil.areEqual(value, attribFlags)) {
      EnumBitMask<AttributeFlags> old = attribFlags;
      attribFlags = value;
      firePropertyChange(PROPERTY_ATTRIB_FLAGS, old, value);
    }
  }

  /**
   * Returns the length of text string in field.
   *
   * @return Length of text string in field.
   */
  public short getFieldLength() {
    return fieldLength;
  }

  /**
   * Sets the length of text string in field.
   *
   * @param fieldLength Length of text string in field.
   */
  public void setFieldLength(short fieldLength) {
    // An event fires only for a real change, carrying the old and new lengths.
    if (fieldLength != this.fieldLength) {
      short old = this.fieldLength;
      this.fieldLength = fieldLength;
      firePropertyChange(PROPERTY_FIELD_LENGTH, old, fieldLength);
    }
  }

  /**
   * Returns the format version.
   * <p>
   * Only meaningful in DXF version ACAD2010 and later!
   * <p>
   * 1: 2010
   * 0: Earlier
   * @return the format version.
   */
  public short getFormatVersion() {
    return formatVersion;
  }

  /**
   * Stored without a change event. On write, writeAfterMarker always emits 0 in its place.
   */
  public void setFormatVersion(short formatVersion) {
    this.formatVersion = formatVersion;
  }

  /**
   * Returns the lock position flag
   * <p>
   * Only meaningful in DXF version ACAD2007 and later!
   *
   * @return lock position flag
   */
  public boolean hasLockedPosition() {
    return lockedPosition;
  }

  /**
   * Sets the lock position flag
   * <p>
   * Only meaningful in DXF version ACAD2007 and later!
   *
   * @param lockedPosition lock position flag
   */
  public void setLockedPosition(boolean lockedPosition) {
    this.lockedPosition = lockedPosition;
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // The writer's version controls which optional groups are written here, while writeAfterMarker
    // checks the drawing's version instead.
    final AcVersion version = writer.getVersion();

    // Group order matters for reading back: the text part comes first, then the subclass marker, a
    // 280 version from 2010, the attribute groups, and finally the 2007/2018 extras and the
    // embedded MTEXT.
    writePreamble(writer, AUTOCAD_CLASS_NAME, true, null);

    writer.write(10, getInsertionPoint());
    writer.writeFloat(40, getTextHeight());
    writer.write(1, getText());
    writer.write(50, getRotation(), 0d);
    writer.writeFloat(41, getAspectRatio(), 1d);
    writer.write(51, getSlantAngle(), 0d);

    // The style name is written only for a non-standard style.
    if (!style.isStandard()) {
      writer.write(7, getTextStyle().getName());
    }
    writer.write(71, getMirror(), MirrorFlags.NONE);
    writer.writeInt16(72, getHAdjust().ordinal(), 0);
    writer.writeInt16(74, getVAdjust().ordinal(), 0);
    final IPoint3D adjust = getAdjust();
    // The alignment point is written only when there is one and the alignment is not the default
    // Left/Baseline.
    if (adjust != null
      && (getHAdjust() != HorizontalAdjust.Left || getVAdjust() != VerticalAdjust.Baseline)) {
      writer.write(11, adjust);
    }
    writeUpward(writer);

    if (version.isR13orNewer()) {
      // Leaves the text part and opens the attribute part. The first group 100 carrying AcDbText
      // is where PreambleWriter stops forwarding.
      writeSubclassMarker(writer, getMainAutocadClassName());
    }
    // For 2010 and later this emits the first 280, which the reader takes as the format version.
    // The lock flag written below then becomes the second 280.
    writeAfterMarker(writer);
    writer.write(2, attribTag);
    // Only the low 32 bits of the flag mask are written, as a 16-bit group.
    writer.writeInt16(70, attribFlags.getBitMask().low32());
    writer.writeInt16(73, fieldLength, 0);
    // Group 74 is written again after the marker, and setGroup accepts it in either place.
    writer.writeInt16(74, vAdjust.ordinal(), 0);

    if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2007)) {
      // From 2007 on, the lock flag goes out as group 280. In a 2010+ file it follows the version
      // 280, which matches the reader's ordering rule.
      writer.write(280, lockedPosition, false);
      if (version.isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
        // From 2018 on, the attribute type is written: multi-line exactly when an embedded MTEXT
        // exists.
        writer.writeInt16(71, getAttributeType().getInternalValue());
        writer.writeInt16(72, 0);
        if (this.adjust != null) {
          writer.write(11, this.adjust);
        }
        // The embedded MTEXT is written last. On reading, startEmbeddedObject creates it and the
        // setGroup overloads send all later groups to it.
        if (embeddedMText != null) {
          embeddedMText.write(writer);
        }
      }
    }

    writeEEDAndUnknownEmbeddedObjects(writer);

  }

  @NotNull
  public AttributeType getAttributeType() {
    // The type depends only on the embedded MTEXT, not on an extension-dictionary record.
    return embeddedMText == null ? AttributeType.SingleLine : AttributeType.MultiLine;
  }

  @Nullable
  public AcMText getEmbeddedMText() {
    return embeddedMText;
  }

  @NotNull
  public AcMText requireEmbeddedMText() {
    // Throws for drawings older than 2018. Otherwise it creates the MTEXT once from this text's
    // style, height, text, insertion point and rotation, then reuses it on later calls.
    if (!getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2018)) {
      throw new AcInternalException("Version too old to support embedded MTEXTs!");
    }
    if (this.embeddedMText == null) {
      this.embeddedMText = new AcMText(this.style);
      this.embeddedMText.setNominalHeight(getTextHeight());
      this.embeddedMText.setText(getText());
      this.embeddedMText.setBasicPropertiesFrom(this);

      // TODO: height pass-through, mirror?
      this.embeddedMText.setInsertionPoint(getInsertionPoint());
      this.embeddedMText.setRotationAngle(getRotation());
    }
    return embeddedMText;
  }

  /**
   * Writes the placeholder format version, 280=0, for 2010 and later drawings, immediately after
   * the subclass marker.
   */
  protected void writeAfterMarker(@NotNull ExtendedDxfWriter writer) throws AcException {
    if (getDrawing().getVersion().isSameOrNewer(AcVersion.VERSION_ACAD_2010)) {
      writer.writeInt16(280, 0);
    }
  }

  @Override
  @NotNull
  public FormattedProtoTexts getProtoTexts(@Nullable AcFontLoadListener listener) {
    // A secondary part draws nothing, because its main attribute renders the combined multi-line
    // text.
    if (isSecondaryMultilineAttribute()) {
      // The other part of a multi-line text returns an empty list of proto texts
      return FormattedProtoTexts.createInvalid(this);
    }

    @Nullable AcMText substitute = getSubstituteText();
    if (substitute != null) {
      return substitute.getProtoTexts(listener);
    }
    return super.getProtoTexts(listener);
  }

  public @NotNull FormattedProtoTexts getProtoTexts(boolean linearTransform, @Nullable AcFontLoadListener listener) {
    // With a linear transform, the substitution is bypassed and the plain single-line text is
    // rendered.
    if (linearTransform) {
      return super.getProtoTexts(listener);
    }
    return getProtoTexts(listener);
  }

  /**
   * Overrides {@link AcEntity#startEmbeddedObject(DxfReadState)} to support reading of embedded MTEXTs.
   * All embedded MTEXTs should come before any other embedded object
   * @param state the current read state
   * @return a handler for embedded objects (must not be {@code null})
   */
  @Override
  @NotNull
  public EmbeddedObjectHandler startEmbeddedObject(@NotNull DxfReadState state) {
    // The first embedded object starts the MTEXT, and its text is cleared so that the groups read
    // next supply it. Any later embedded object goes to the superclass handler.
    // requireEmbeddedMText throws for drawings older than 2018.
    if (embeddedMText == null) {
      embeddedMText = requireEmbeddedMText();
      embeddedMText.setText("");
      return embeddedMText;
    }
    //noinspection deprecation
    return super.startEmbeddedObject(state);
  }

  @Nullable
  public AcMText getSubstituteText() {
    // An embedded MTEXT wins. Otherwise, a new substitute is rebuilt from the XRecord on every
    // call and never cached.
    final @Nullable AcMText embed = embeddedMText;
    if (embed != null) {
      return embed;
    }
    final AcDictionary extensionDictionary = getExtensionDictionary();
    if (extensionDictionary != null) {
      final AcXRecord xRecord = extensionDictionary.getObjectAs(DICT_KEY_MTEXT, AcXRecord.class);
      if (xRecord != null) {
        // Create a replacement MText
        final Drawing drawing = getDrawing();
        // The substitute starts empty in this drawing and receives every value through setGroup,
        // exactly as if it were being read.
        final AcMText substitute = new AcMText(getDrawing());

        // Copy the relevant data from this text to the substitute MTEXT
        final DxfReadState readState = new DxfReadState(drawing);
        // Replaying write through PreambleWriter copies this entity's common groups and text
        // groups into the substitute, stopping at the AcDbText marker.
        final PreambleWriter output = new PreambleWriter(readState, substitute, AUTOCAD_CLASS_NAME);
        final ExtendedDxfWriter extendedWriter = new ExtendedDxfWriter(output, false);
        try {
          // Write this text until we find the AcDbText
          write(extendedWriter);

          // now switch to AcDbMText
          substitute.setGroup((short) 100, "AcDbMText", readState);

          // read from the xRecord
          boolean reading = false;
          // XRecord groups are ignored up to the group 1 holding the "Embedded Object" marker.
          // Every group after it is read into the substitute, and the marker itself is not.
          for (DxfGroup group : xRecord.getGroups()) {
            if (reading) {
              group.readTo(readState, substitute);
            } else if (group.getCode() == 1 && MARKER_EMBEDDED_OBJECT.equals(group.getContent())) {
              // we are now reading the MTEXT details
              reading = true;
            }
          }
          substitute.finishRead(readState);
          return substitute;
        } catch (AcException e) {
          Debug.error(e);
        }
      }
    }
    return null;
  }

  /**
   * Checks only for the XRecord under the multi-line key, without building a substitute.
   */
  public boolean hasMultilineExtension() {
    final AcDictionary extensionDictionary = getExtensionDictionary();
    return extensionDictionary != null && extensionDictionary.getObjectAs(DICT_KEY_MTEXT, AcXRecord.class) != null;
  }

  /**
   * Returns the multi-line attribute record.
   * @return the record, or {@code null} if there is none
   */
  @Nullable
  public AcXRecord getMultilineRecord() {
    final AcDictionary extensionDictionary = getExtensionDictionary();
    return extensionDictionary != null ? extensionDictionary.getObjectAs(DICT_KEY_MTEXT, AcXRecord.class) : null;
  }

  @Override
  public void collectProperties(@NotNull Consumer<PropertyInfo> addInfo) {
    super.collectProperties(addInfo);
    addInfo.accept(ObjectPropertyInfo.get("infATTRIBtag", attribTag, 2));
    // With no flags set, a localised "no flags" text is shown. Otherwise the set flags are joined
    // with " / ", for example Invisible and Fixed gives their two localised names separated by a
    // slash.
    if (attribFlags.getBitMask().low32() == 0) {
      addInfo.accept(ObjectPropertyInfo.get("infATTRIBflags", I18n.getString("valNoFlags"), 70));
    } else {
      StringBuilder sb = new StringBuilder();
      if (attribFlags.isSet(AttributeFlags.Invisible)) {
        sb.append(I18n.getString("valATT_INVISIBLE"));
      }
      if (attribFlags.isSet(AttributeFlags.Fixed)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_FIXED"));
      }
      if (attribFlags.isSet(AttributeFlags.Check)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_CHECK"));
      }
      if (attribFlags.isSet(AttributeFlags.Predefined)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_PREDEFINED"));
      }
      addInfo.accept(ObjectPropertyInfo.get("infATTRIBflags", sb.toString(), 70));
    }

    // Field length is reported as a Short together with its DXF group code 73.
    addInfo.accept(ObjectPropertyInfo.get("infATTRIBfieldLength", Short.valueOf(fieldLength), 73));
  }

  @Override
  protected short getVAdjustGroup() {
    return 74;
  }

  /**
   * Multi-line status comes from the XRecord alone. Secondary parts are recognised through
   * multiLineParent instead.
   */
  public boolean isMultilineAttribute() {
    return getMultilineRecord() != null;
  }

  /**
   * This is true only after prepareMultiLineHandling has run on the main attribute, for example
   * through the preparer converter.
   */
  public boolean isSecondaryMultilineAttribute() {
    return multiLineParent != null;
  }

  /**
   * Returns the special number attached to multi-line text attributes.
   * @return the number, or 0 if there is none
   */
  public short getMultilineAttribute() {
    // Reads the first XRecord group when it has code 70. A missing record, an empty record or any
    // other first code gives 0.
    final AcXRecord record = getMultilineRecord();
    if (record != null) {
      List<DxfGroup> groups = record.getGroups();
      if (!groups.isEmpty()) {
        DxfGroup group1 = groups.get(0);
        if (group1.getCode() == 70) {
          return ((Number)group1.getNonNullContent()).shortValue();
        }
      }
    }
    return 0;
  }

  /**
   * Secondary parts report their main attribute's value. For a main attribute, the first group 70
   * is read as a boolean, but only when the record has more than one group.
   */
  public boolean isReallyLocked() {
    // Some locked flags are saved in the roundtrip...
    if (multiLineParent != null) {
      // We only look at the top-level attribute
      return multiLineParent.isReallyLocked();
    }
    final AcXRecord record = getMultilineRecord();
    if (record != null) {
      List<DxfGroup> groups = record.getGroups();
      if (groups.size() > 1) {
        DxfGroup group1 = groups.get(0);
        if (group1.getCode() == 70) {
          return group1.booleanValue();
        }
      }
    }
    return false;
  }

  private void setMultilineParent(@NotNull AcAttributeBase<?> multiLineParent) {
    this.multiLineParent = multiLineParent;
  }

  /**
   * Expects the XRecord to hold, at index 2, a group 70 with a count n, followed by n groups 340.
   * Example: [g0, g1, 70=2, 340=h1, 340=h2] has size 5, which is at least 2+3, so both h1 and h2
   * get this attribute as their parent.
   */
  void prepareMultiLineHandling() {
    // This attribute is a multiline attribute containing a child attribute
    // Find the child and update its multiLineParent reference
    final AcXRecord multilineRecord = getMultilineRecord();
    if (multilineRecord == null) {
      return;
    }
    final List<DxfGroup> groups = multilineRecord.getGroups();
    // A record with 2 groups or fewer has no count slot, so nothing is linked.
    if (groups.size() <= 2) {
      return;
    }

    final DxfGroup group70 = groups.get(2);
    if (group70.getCode() != 70) {
      return;
    }
    final int count = ((Number) group70.getNonNullContent()).intValue();
    // A count that is not positive, or one that needs more groups than exist, leaves every link
    // unset.
    if (count <= 0 || groups.size() < count + 3) {
      return;
    }
    for (DxfGroup group340 : groups.subList(3, 3 + count)) {
      // The first group that is not 340 stops linking, but targets already linked stay linked.
      if (group340.getCode() != 340) {
        return;
      }
      // Non-handle 340 groups, null handles and handles that do not resolve to an attribute are
      // skipped.
      if (group340.getType() == DxfGroup.HANDLE) {
        final AcHandle handle = (AcHandle) group340.getContent();
        if (handle != null) {
          final AcAttributeBase<?> other = handle.getObjectAs(AcAttributeBase.class);
          if (other != null) {
            other.setMultilineParent(this);
          }
        }
      }
    }
  }

  @Override
  public @Nullable String getMainAutocadClassName() {
    // Returns AcDbText, which write uses as the subclass marker and getSubstituteText uses as the
    // replay stop point.
    return AUTOCAD_CLASS_NAME;
  }

  @Override
  public AcConverter.EntityTypeEnum getEntityTypeEnum() {
    return AcConverter.ENTITY_TYPE_TEXT;
  }

  @Override
  @NotNull
  public String getEntityType() {
    return ENTITY_TYPE;
  }

  @Override
  public String toString() {
    // Uses the full tag, including any numeric suffix, followed by the simplified text.
    return String.format("%s: %s=%s", super.toString(), getAttributeTag(), getSimplifiedText());
  }

  @NotNull
  public Dict<AcScale,AcMTextAttributeContextData> getAnnotationScales() {
    // The scale map holds one attribute context-data object per annotation scale.
    return getAnnotationScales(AcMTextAttributeContextData.class);
  }

  @Override
  @Nullable
  public Countable<AnnotationScaleSetup<T,ComplexTextEntity>> getAnnotationScaleSetups() {
    // Non-annotative attributes get null. Without a definition scale, only a recomposed attribute
    // on a layer with a decomposition setup yields a result.
    @SuppressWarnings("unchecked") final T self = (T) this;
    if (isAnnotative()) {
      final @Nullable AcScale masterScale = getDefinitionScale();
      if (masterScale == null) {
        if (isRecomposed()) {
          // recomposed entity? Pick the original settings
          final @Nullable AcLayer.AnnotativeRecomposition decompositionSetup = getLayer().getAnnotativeDecompositionSetup();
          if (decompositionSetup != null) {
            final AcMText embeddedText = getSubstituteText();

            if (embeddedText != null) {
              // Two setups are produced: one on the original layer, and one at the decomposition
              // scale placed at the substitute MTEXT's insertion point.
              return Countable.viewArray(
                  new AnnotationScaleSetup<>(self, decompositionSetup.getOriginalLayer(), embeddedText),

                  new AnnotationScaleSetup<>(self, decompositionSetup.getOriginalLayer(),
                      decompositionSetup.getScale(), decompositionSetup.getScale(),
                      embeddedText.getInsertionPoint(), embeddedText)
              );
            }

            // return the undecomposed setup
            return Countable.viewArray(
                new AnnotationScaleSetup<>(self, decompositionSetup.getOriginalLayer(), this),

                new AnnotationScaleSetup<>(self, decompositionSetup.getOriginalLayer(),
                    decompositionSetup.getScale(), decompositionSetup.getScale(),
                    this.getInsertionPoint(), this)
            );
          }
        }
        return null;
      }

      // The substitute is resolved once and shared by every scale mapped below.
      final AcMText embeddedText = getSubstituteText();
      final Dict<AcScale, AcMTextAttributeContextData> scales = getAnnotationScales();
      final List<AnnotationScaleSetup<T, ComplexTextEntity>> result;

      // When the annotation is always visible, the master scale's setup comes first, so the list
      // is sized one larger than the scale map.
      if (isAnnotationAlwaysVisible()) {
        result = new ArrayList<>(scales.size() + 1);

        // add the main scale
        final AcMTextAttributeContextData masterData = scales.get(masterScale);
        // The definition scale must be present in the scale map.
        assert masterData != null;
        final MTextAttributeContextData contextData = masterData.getContextData().getEntityData();
        final AnnotationScaleContextData embeddedContextData = contextData.getEmbeddedContextData();

        // The embedded MTEXT's context data is preferred when both the substitute and that data
        // exist. Otherwise, an override of this attribute with its own context data is used.
        if (embeddedText != null && embeddedContextData != null) {
          result.add(new AnnotationScaleSetup<>(self,
              new AcMText.AnnotationScaleOverride(embeddedText, (MTextContextData) embeddedContextData.getEntityData())
          ));
        } else {
          result.add(new AnnotationScaleSetup<>(self,
              new AnnotationScaleOverride(this,
                  contextData)));
        }
      } else {
        result = new ArrayList<>(scales.size());
      }

      // add all the basic scales
      Types.map(result, scales.entries(), entry -> {
        final MTextAttributeContextData contextData = entry.getValue().getContextData().getEntityData();
        if (embeddedText != null) {
          final AnnotationScaleContextData embeddedContextData = contextData.getEmbeddedContextData();
          // An entry without embedded context data falls back to overriding this attribute, even
          // when a substitute MTEXT exists.
          if (embeddedContextData != null) {
            AcMText.AnnotationScaleOverride scaled =
                new AcMText.AnnotationScaleOverride<>(embeddedText, (MTextContextData) embeddedContextData.getEntityData());
            return new AnnotationScaleSetup<>(self, entry.getKey(), masterScale, scaled.getInsertionPoint(), scaled);
          }
        }
        AnnotationScaleOverride scaled = new AnnotationScaleOverride(this,
            contextData);
        return new AnnotationScaleSetup<>(self, entry.getKey(), masterScale, scaled.getInsertionPoint(), scaled);
      });
      return Countable.viewCollection(result);
    }
    return null;
  }

  /**
   * Forwards written groups to a target entity until the given subclass marker is written.
   */
  private static class PreambleWriter implements DxfWriter {
    private final AcEntity<?> target;
    private final String acStop;
    private final DxfReadState state;
    private boolean stopped;

    private PreambleWriter(@NotNull DxfReadState state, @NotNull AcEntity<?> target, @NotNull String acStop) {
      this.stopped = false;
      this.state = state;
      this.target = target;
      this.acStop = acStop;
    }

    public boolean isStopped() {
      return stopped;
    }

    @Override
    @NotNull
    public AcVersion getVersion() {
      // The version reported to write comes from the target entity, so version checks in write
      // follow the substitute's drawing.
      return target.getVersion();
    }

    @Override
    public void writeInt16(int code, int value) throws AcException {
      if (!stopped) {
        // The value is narrowed to short so that the short overload of setGroup handles it. The
        // unsigned and 32-bit variants go to the int or long overloads.
        target.setGroup((short) code, (short) value, state);
      }
    }

    @Override
    public void writeInt32(int code, int value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void writeInt64(int code, long value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void writeUInt16(int code, int value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void writeUInt32(int code, int value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void writeUInt64(int code, long value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void writeFloat(int code, double value) throws AcException {
      if (!stopped) {
        target.setGroup((short) code, value, state);
      }
    }

    @Override
    public void write(int dxfCode, @Nullable String value) throws AcException {
      if (!stopped) {
        // Only a group 100 equal to the stop class triggers the stop. A null string is forwarded
        // as an empty one.
        if (dxfCode == 100 && acStop.equals(value)) {
          stopped = true;
        } else {
          target.setGroup((short) dxfCode, value == null ? "" : value, state);
        }
      }
    }

    @Override
    public void write(int dxfCode, @NotNull byte[] value) throws AcException {
      if (!stopped) {
        target.setGroup((short) dxfCode, value, state);
      }
    }

    @Override
    public void write(int dxfCode, boolean value) throws AcException {
      // Booleans are forwarded as 16-bit 0 or 1 through writeInt16, so they also respect the
      // stopped state.
      writeInt16(dxfCode, (value ? 1 : 0));
    }
  }

}
