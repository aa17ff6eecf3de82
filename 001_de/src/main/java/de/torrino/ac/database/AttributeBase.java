/*
 * Holds the state that ATTRIB and ATTDEF entities share on top of the text entity: a tag, a flag
 * set, a field length, a lock-position flag and an optional embedded MTEXT. While reading, group
 * values arrive through the on* callbacks, and once an embedded MTEXT exists each callback
 * forwards to it instead of handling the value. visitTable writes the entity as group codes.
 * loadEmbeddedMText reuses that output by replaying it through an EmbeddedTextFilter into a new
 * MTEXT, then feeds the MTEXT the ACAD_MLATT entries that follow the "Embedded Object" marker.
 * resolveOwnerLinks, driven by AttributeLinker, marks the attributes that ACAD_MLATT references as
 * owned, and createFont then gives owned attributes an unresolved run.
 */
package de.torrino.ac.database;

import de.torrino.autocad.Document;
import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.fonts.FontSource;
import de.torrino.i18n.I18n;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupValue;
import unnamed.Point2;

/**
 * The common ancestor of attributes and attribute definitions.
 */
public abstract class AttributeBase<T extends AttributeBase<T>> extends TextEntity<T> {
  /**
   * Matches a string ending in an underscore followed by exactly three digits, and captures the
   * part before and the digits; for "ROW_012" group 1 is "ROW" and group 2 is "012".
   */
  public static final Pattern NUMBERED_SUFFIX_PATTERN = Pattern.compile("^(.*)_(\\d\\d\\d)$");
  /** Visitor which lets attributes resolve the attributes they own. */
  public static final EntityTypes<Object> OWNER_LINKER = new AttributeLinker();

  protected EnumFlags<ViewportStyle> flags = ViewportStyle.VALUES_TYPED;
  protected String tag = "";
  protected short fieldLength;
  protected short readVersion;
  protected boolean lockPosition;
  /**
   * Set only through setOwner, which is called from another attribute's resolveOwnerLinks; while
   * it is non-null, createFont returns an unresolved run for this attribute.
   */
  private AttributeBase<?> owner;
  /**
   * Once this is non-null, every on* read callback forwards to this MTEXT, getLineMode reports
   * MultiLine, and visitTable appends the MTEXT's own groups.
   */
  private MTextEntity embeddedMText;

  protected AttributeBase(Document document) {
    super(document);
    this.flags = ViewportStyle.VALUES_TYPED;
  }

  /**
   * Copies the tag, flags, field length and lock position only; readVersion, owner and the
   * embedded MTEXT are not copied, so the copy starts unowned and in single-line mode.
   */
  @Override
  protected void copyFrom(DbObject<?> e, CopyContext k) {
    super.copyFrom(e, k);

    final AttributeBase v1 = (AttributeBase) e;
    flags = v1.flags;
    tag = v1.tag;
    fieldLength = v1.fieldLength;
    lockPosition = v1.lockPosition;
  }

  @Override
  public boolean onShort(short code, short value, unnamed.ReadContext context) {
    // After an embedded MTEXT exists, even attribute codes such as 70 go to the MTEXT, so values
    // read later can no longer change this attribute's fields.
    if (embeddedMText != null) {
      return embeddedMText.onShort(code, value, context);
    }

    switch (code) {
      case 70:
        flags = ViewportStyle.ofCode(value);
        return true;
      case 73:
        fieldLength = value;
        return true;
      case 74:
        vAdjust = TextVerticalAlign.fromIndex(value);
        return true;
      // Group 280 has two meanings. On targets at least FIRST_WITH_ATTRIB_VERSION, the first 280
      // met under one ReadContext is the read version and leaves a marker on that context. Any
      // later 280, and every 280 on older targets, is the lock-position flag. Example: values 0
      // then 1 give readVersion 0 and lockPosition true.
      case 280:
        if (context.getTarget().isAtLeast(de.torrino.autocad.DrawingVersion.FIRST_WITH_ATTRIB_VERSION)
            && null == context.getAttribute ("ATT_READ_VERSION")) {
          context.putAttribute ("ATT_READ_VERSION", Boolean.TRUE);
          readVersion = value;
          return true;
        } else {
          lockPosition = value != 0;
          return true;
        }
      default:
        return super.onShort(code, value, context);
    }
  }

  @Override
  public boolean onString(short code, String value, unnamed.ReadContext context) {
    if (embeddedMText != null) {
      return embeddedMText.onString(code, value, context);
    }

    switch (code) {
      case 2:
        tag = value;
        return true;
      default:
        return super.onString(code, value, context);
    }
  }

  // the following methods exist for pass-through operation
  // while loading embedded text

  @Override
  public boolean onDouble(short code, double d, unnamed.ReadContext context) {
    if (embeddedMText != null) {
      return embeddedMText.onDouble(code, d, context);
    }
    return super.onDouble(code, d, context);
  }

  @Override
  public boolean onInt(short code, int i, unnamed.ReadContext context) {
    if (embeddedMText != null) {
      return embeddedMText.onInt(code, i, context);
    }

    return super.onInt(code, i, context);
  }

  @Override
  public boolean onLong(short code, long l, unnamed.ReadContext context) {
    if (embeddedMText != null) {
      return embeddedMText.onLong(code, l, context);
    }

    return super.onLong(code, l, context);
  }

  @Override
  public boolean onBytes(short code, byte[] bytes, unnamed.ReadContext context) {
    if (embeddedMText != null) {
      return embeddedMText.onBytes(code, bytes, context);
    }
    return super.onBytes(code, bytes, context);
  }

  @Override
  public boolean onEnd(unnamed.ReadContext context) {
    // The MTEXT is ended first; its result is ignored, and the base class result is returned.
    if (embeddedMText != null) {
      embeddedMText.onEnd(context);
    }
    return super.onEnd(context);
  }

  public String getTag() { return tag; }

  /**
   * Fires the property change only when the tag really differs; the argument must be non-null,
   * because equals is called on it.
   */
  public void setTag(String tag) {
    if (!tag.equals(this.tag)) {
      String oldTag = this.tag;
      this.tag = tag;
      firePropertyChange("Attribute.attribTag", oldTag, tag);
    }
  }

  public boolean isVisible() {
    return !flags.contains(ViewportStyle.Invisible);
  }

  public EnumFlags<ViewportStyle> getFlags() { return flags; }

  public void setFlags(EnumFlags<ViewportStyle> flags) {
    // Objects.equals lets null flags be compared without an exception, on either side.
    if (!Objects.equals(flags, this.flags)) {
      EnumFlags<ViewportStyle> oldFlags = this.flags;
      this.flags = flags;
      firePropertyChange("Attribute.attribFlags", oldFlags, flags);
    }
  }

  public void setFieldLength(short fieldLength) {
    if (fieldLength != this.fieldLength) {
      short oldLength = this.fieldLength;
      this.fieldLength = fieldLength;
      firePropertyChange("Attribute.fieldLength", oldLength, fieldLength);
    }
  }

  /**
   * Unlike the tag, flag and field-length setters, this setter and setLockPosition fire no
   * property change.
   */
  public void setReadVersion(short readVersion) {
    this.readVersion = readVersion;
  }

  public void setLockPosition(boolean lockPosition) {
    this.lockPosition = lockPosition;
  }

  /**
   * Writes the text part first, then the subclass marker on R13 and later, then writeDxfFields,
   * then the attribute groups. loadEmbeddedMText replays this output through a filter that stops
   * at the group 100 value "AcDbText", so only the groups written before that marker reach the
   * MTEXT it builds.
   */
  @Override
  public void visitTable(CountingWriter writer) {
    final de.torrino.autocad.DrawingVersion version = writer.getTarget();

    writeEntityCore(writer, "AcDbText", true, null);

    writer.writePoint3d(10, getPosition());
    writer.addDouble(40, getHeight());
    writer.addString(1, getText());
    // The IfChanged writes skip a value equal to the given default, so a rotation of 0, an aspect
    // ratio of 1 or a left/baseline alignment adds no group.
    writer.writeValueIfChanged(50, getRotation(), 0d);
    writer.writeDoubleIfChanged(41, getAspectRatio(), 1d);
    writer.writeValueIfChanged(51, getSlant(), 0d);
    if (!getStyle().isStandard()) {
      writer.addString(7, getStyle().getEntryName());
    }
    writer.writeEnumIfChanged(71, getMirror(), Mirror.none);
    writer.writeIntIfChanged(72, getHAdjust().ordinal(), 0);
    writer.writeIntIfChanged(74, getVAdjust().ordinal(), 0);

    final Point2 alignment = getAdjustPoint();
    // The alignment point is written only for a non-default alignment; for example, Center with
    // Baseline writes group 11, while Left with Baseline does not.
    if (alignment != null
        && (getHAdjust() != HAlign.Left || getVAdjust() != TextVerticalAlign.Baseline)) {
      writer.writePoint3d(11, alignment);
    }

    writeUpwardDir(writer);

    if (version.isR13OrLater()) {
      writeSubclassMarker(writer, getSubclassMarker());
    }
    writeDxfFields(writer);
    writer.addString(2, tag);
    writer.addShort(70, flags.getBits().toInt());
    writer.writeIntIfChanged(73, fieldLength, 0);
    writer.writeIntIfChanged(74, vAdjust.ordinal(), 0);

    // The version gates are nested: lock position needs FIRST_WITH_LOCK_POSITION, and line mode,
    // adjust point and embedded MTEXT data also need FIRST_WITH_EMBEDDED_MTEXT.
    if (version.isAtLeast(de.torrino.autocad.DrawingVersion.FIRST_WITH_LOCK_POSITION)) {
      writer.writeBooleanIfChanged(280, lockPosition, false);

      if (version.isAtLeast(de.torrino.autocad.DrawingVersion.FIRST_WITH_EMBEDDED_MTEXT)) {
        writer.addShort(71, getLineMode().getCode());
        writer.addShort(72, 0);

        if (adjustPoint != null) {
          writer.writePoint3d(11, adjustPoint);
        }

        if (embeddedMText != null) {
          // The MTEXT's groups are appended after the attribute's own groups and before
          // writeExtras.
          embeddedMText.visitTable(writer);
        }
      }
    }

    writeExtras(writer);
  }

  /**
   * Get text line mode
   * @return the line mode
   */
  public TextLineMode getLineMode() {
    // Depends only on the embeddedMText field; loadEmbeddedMText does not store its result, so an
    // attribute whose MTEXT exists only in ACAD_MLATT still reports SingleLine.
    return embeddedMText == null
        ? TextLineMode.SingleLine
        : TextLineMode.MultiLine;
  }

  /**
   * Create embedded MText.
   * This operation transforms the ATTRIB/ATTDEF into the
   * variant with embedded MTEXT data.
   * @return the new MText object
   * @throws VersionException
   *   in case the current Document version is too old
   */
  public MTextEntity createEmbeddedMText() {
    // Throws AcRuntimeException before touching any state when the document version is older than
    // FIRST_WITH_EMBEDDED_MTEXT.
    if (!getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.FIRST_WITH_EMBEDDED_MTEXT)) {
      throw new AcRuntimeException("Version too old to support embedded MTEXTs!");
    }

    // A second call returns the same MTEXT without copying properties again, so changes made to
    // this attribute afterwards are not carried into it.
    if (embeddedMText == null) {
      embeddedMText = new MTextEntity(getDocument());
      // set basic properties
      embeddedMText.setNominalHeight(getHeight());
      embeddedMText.setText(getText());
      // copy other properties
      embeddedMText.copyPropertiesFrom(this);
      // Insertion point and rotation are set after copyPropertiesFrom, so these are the values
      // left on the MTEXT.
      embeddedMText.setInsertionPoint(getPosition());
      embeddedMText.setRotationAngle(getRotation());
    }

    return embeddedMText;
  }

  /**
   * Writes 280 = 0, which onShort reads back as the read version; this gate checks the document's
   * version, not the writer's target.
   */
  protected void writeDxfFields(CountingWriter writer) {
    if (getDocument().getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.FIRST_WITH_ATTRIB_VERSION)) {
      writer.addShort(280, 0);
    }
  }

  @Override
  public TextRun createFont(FontSource fontSource) {
    // An attribute claimed by another one's ACAD_MLATT data is drawn by that one's MTEXT, so it
    // gives an empty run.
    if (hasOwner()) {
      return TextRun.unresolved(this);
    }
    // While embeddedMText is unset, each call rebuilds a new MTEXT from ACAD_MLATT; when that
    // gives null, the plain text run is used.
    MTextEntity embeddedText = loadEmbeddedMText();

    return (embeddedText != null)
        ? embeddedText.createFont(fontSource)
        : super.createFont(fontSource);
  }

  /**
   * The first call switches this attribute into embedded mode: it creates the MTEXT (failing on
   * old versions), empties its text and returns it, so later values go there; after that the base
   * behaviour applies.
   */
  @Override
  public PropertyCopier copyWith(unnamed.ReadContext context) {
    if (embeddedMText == null) {
      embeddedMText = createEmbeddedMText();

      // start with an empty embedded MTEXT
      embeddedMText.setText("");

      return embeddedMText;
    }

    return super.copyWith(context);
  }

  /**
   * Attempt to load the embedded MTEXT from ACAD_MLATT
   * @return the embedded MTEXT, or {@code null} if there is none
   */
  public MTextEntity loadEmbeddedMText() {
    if (embeddedMText != null) {
      return embeddedMText;
    }

    // Both an extension dictionary and an ACAD_MLATT XRecord in it are needed; otherwise the
    // method returns null.
    final Dictionary dictionary = getXDictionary();
    if (dictionary != null) {
      final XRecord mLatt = dictionary.getEntryObjectAs("ACAD_MLATT", XRecord.class);
      if (mLatt != null) {
        final Document document = getDocument();
        final MTextEntity mText = new MTextEntity(getDocument());
        final unnamed.ReadContext context = new unnamed.ReadContext(document);

        // The filter passes the groups that visitTable writes before group 100 "AcDbText" into the
        // new MTEXT; embeddedMText is null at this point, so visitTable writes no MTEXT data and
        // does not recurse.
        final EmbeddedTextFilter filter = new EmbeddedTextFilter(context, mText, "AcDbText");

        final CountingWriter writer = new CountingWriter(filter);
        try {
          visitTable(writer);

          mText.onString((short)100, "AcDbMText", context);

          // values following the embedded object marker belong to the MTEXT
          boolean beginReading = false;
          // Entries up to and including the group 1 "Embedded Object" are skipped. Example: for
          // entries 70, 1 "Embedded Object", 10, 1 "abc", only the last two are fed. With no
          // marker nothing is fed, and the MTEXT keeps only the replayed groups.
          for (final GroupValue value : mLatt.getEntries()) {
            if (beginReading) {
              value.accept(context, mText);
            } else {
              beginReading = value.getGroupCode() == 1
                  && "Embedded Object".equals(value.getValue());
            }
          }

          mText.onEnd(context);

          return mText;
        } catch (AcRuntimeException e) {
          Debug.d(e);
        }


      }
    }

    return null;
  }

  public XRecord getMLattData() {
    final Dictionary dictionary = getXDictionary();
    return dictionary != null
        ? dictionary.getEntryObjectAs("ACAD_MLATT", XRecord.class)
        : null;
  }

  @Override
  public void collect(Collection<Node> out) {
    super.collect(out);

    out.add(ValueEntry.create("infATTRIBtag", tag, new int[]{2}));
    // An empty bit set shows the localized no-flags text. Otherwise the names of Invisible, Fixed,
    // Check and Predefined are joined with " / " in that order; Invisible plus Check gives two
    // names and one separator. If only other bits are set, the entry's text is empty.
    if (flags.getBits().toInt() == 0) {
      out.add(ValueEntry.create("infATTRIBflags", I18n.getString("valNoFlags"), new int[]{70}));
    } else {
      StringBuilder sb = new StringBuilder();
      if (flags.contains(ViewportStyle.Invisible)) {
        sb.append(I18n.getString("valATT_INVISIBLE"));
      }
      if (flags.contains(ViewportStyle.Fixed)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_FIXED"));
      }
      if (flags.contains(ViewportStyle.Check)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_CHECK"));
      }
      if (flags.contains(ViewportStyle.Predefined)) {
        if (sb.length() > 0) {
          sb.append(" / ");
        }
        sb.append(I18n.getString("valATT_PREDEFINED"));
      }
      out.add(ValueEntry.create("infATTRIBflags", sb.toString(), new int[]{70}));
    }
    out.add(ValueEntry.create("infATTRIBfieldLength", fieldLength, new int[]{73}));
  }

  /**
   * Group code used for the vertical alignment.
   *
   * @return the group code
   */
  @Override
  protected short vAdjustCode() {
    // Matches the code that onShort reads into vAdjust and that visitTable writes.
    return 74;
  }

  /**
   * Checks whether another attribute has claimed this one
   * through its ACAD_MLATT data.
   * @return {@code true} if this attribute has an owner
   */
  public boolean hasOwner() {
    return owner != null;
  }

  /**
   * Set the owner.
   * @param owner the owning attribute
   */
  private void setOwner(AttributeBase<?> owner) {
    this.owner = owner;
  }

  /**
   * Establish ownership relationships for the attributes
   * referenced from the ACAD_MLATT data.
   */
  void resolveOwnerLinks() {
    // Expects this ACAD_MLATT layout: entry 2 is group 70 holding a count n, and entries 3 to
    // 3+n-1 are group 340 handles. Example: six entries with 70 = 2 check entries 3 and 4. Each
    // handle that resolves to an AttributeBase gets this attribute as owner, replacing any earlier
    // owner. Too few entries or a count of zero or less does nothing.
    final XRecord mLatt = getMLattData();
    if (mLatt == null) {
      return;
    }

    final List<GroupValue> records = mLatt.getEntries();

    if (records.size() > 2) {
      GroupValue record = records.get(2);
      if (record.getGroupCode() == 70) {
        // The group 70 value must be a Number, or the cast throws ClassCastException.
        int fieldCount = ((Number)record.getNonNullValue()).intValue();
        if (fieldCount > 0 && records.size() >= 3 + fieldCount) {
          int offset = 3;
          for (final GroupValue fieldValue : records.subList(offset, offset + fieldCount)) {
            // only handle references are expected here
            if (fieldValue.getGroupCode() == 340) {
              if (fieldValue.getType() == GroupValue.HANDLE_TYPE) {
                final Handle handle = (Handle) fieldValue.getValue();
                if (handle != null) {
                  final AttributeBase attribute3 = handle.getObject(AttributeBase.class);
                  if (attribute3 != null) {
                    attribute3.setOwner(this);
                  }
                }
              }
            } else {
              return;
            }
          }
        }
      }
    }
  }

  @Override
  public String getSubclassMarker() {
    // ATTRIB and ATTDEF both report AcDbText here, and visitTable passes it to writeSubclassMarker
    // on R13 and later.
    return "AcDbText";
  }

  @Override
  public EntityType getEntityType() {
    return EntityTypes.ATTRIB;
  }

  @Override
  public String getTypeName() {
    return "TEXT";
  }
}
