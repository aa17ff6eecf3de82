/*
 * Holds the state and DXF behaviour common to the dimension types: it reads group codes through
 * onDouble, onShort and onString, writes them back in visitTable, draws through the referenced
 * block, and lists display entries in collect. While reading, a block name that the document does
 * not know yet is resolved later by a finalizer, and group 31 is stored as the entity elevation,
 * which then serves as Z for the text midpoint and the insertion point. When a dimension is
 * copied, its block and style are resolved through the copy context and handed to setter objects
 * that write block3 and style. Activation counts a style reference, opens the block record, may
 * add or rename the block in the document, and attaches style and block listeners keyed by this
 * dimension; deactivation undoes most of this.
 */
package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.autocad.Document;
import de.torrino.autocad.DrawingVersion;
import de.torrino.autocad.ReferenceLoadMode;
import de.torrino.i18n.I18n;
import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.Coords3D;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.ModelEvent;
import unnamed.Point2;
import unnamed.Point3;
import unnamed.ReadContext;
import unnamed.Transform3D;
import unnamed.Transforms;
import unnamed.Vector3;

abstract public class Dimension<T extends Dimension<T>> extends AcadEntity<T> {
  // Overall Dimension fields (common to all dimensions)
  // app data
  private short appFlags;
  /**
   * Read from groups 10, 20 and 30 and written back as group 10.
   */
  private Point2 definitionPoint = Point2.ORIGIN;
  // two-dimensional point
  private ModelEvent textMidPoint = ModelEvent.ORIGIN;

  /**
   * Package-private so that BlockNameLookup, BlockListener and DimensionBlockSetter can read or
   * assign it directly. When it is null, group 2 is neither written nor listed, and drawWithMode
   * draws nothing.
   */
  Block block3;
  /**
   * Package-private for DimensionStyleListener and DimensionStyleSetter. When it is null, group 3
   * is neither written nor listed, and no style reference is counted.
   */
  DimStyle style;
  // flags
  private EnumFlags<DimensionFlag> flags;
  // text
  private String text;
  /**
   * Group 51, read in degrees.
   */
  private Angle horizontalAlign;
  /**
   * Group 53, read in degrees.
   */
  private Angle textRotation;
  /**
   * Its X, Y and Z become the scale factors in computeTransform. With the default of 1, 1, 1 that
   * step has no effect.
   */
  private Vector3 textFormat;
  /**
   * Group 54, read in degrees and fed into computeTransform.
   */
  private Angle dimScale;
  /**
   * Group 71. It is written and listed only for MTEXT or later.
   */
  private AttachmentPoint attachment;
  private LineSpacingStyle spacing;
  /**
   * Group 41. It is written and listed only for MTEXT or later.
   */
  private double lineSpacingFactor;
  /**
   * Group 42. It is written and listed only for MTEXT or later.
   */
  private double actualMeasure;
  /**
   * Groups 73, 74 and 75 map to these three flags in order.
   */
  private boolean textInside;
  private boolean textOutside;
  private boolean textForceLine;
  /**
   * Read from groups 12, 22 and 32. When written or drawn, its Z comes from elevation.
   */
  private Point2 insertPoint;

  /**
   * Creates a dimension.
   *
   * @param doc the document
   */
  protected Dimension(Document doc) {
    super(doc);
    // A new dimension starts with the style named "STANDARD", the same name DimensionStyleListener falls
    // back to when the style is removed.
    this.style = doc.getDimStyle("STANDARD");
    // Only SingleReference is set at first, so a new dimension writes that bit in group 70 next to
    // its type number.
    this.flags = DimensionFlag.DEFAULT_FLAGS;
    this.text = "";
    this.horizontalAlign = Angle.ZERO_DEGREES;
    this.textRotation = Angle.ZERO_DEGREES;
    // A unit scale on all three axes keeps the scale step in computeTransform neutral until
    // setTextFormat is called.
    this.textFormat = new Vector3(1, 1, 1);
    this.dimScale = Angle.ZERO_DEGREES;
    this.attachment = AttachmentPoint.TopLeft;
    this.spacing = LineSpacingStyle.AtLeast;
    // This 1.0 and the zero default of actualMeasure are the values visitTable passes along with
    // groups 41 and 42.
    this.lineSpacingFactor = 1.0d;
    this.insertPoint = Point2.ORIGIN;
  }

  /**
   * The block is resolved with SeparateCreate and the style with SharedCreate.
   * DimensionBlockSetter and DimensionStyleSetter deliver the results into block3 and style. All
   * other fields are taken over from the source.
   */
  @Override
  protected void copyFrom(DbObject<?> other, CopyContext cc) {
    // The superclass copies the inherited state first. If other is not a Dimension, the cast below
    // throws ClassCastException.
    super.copyFrom(other, cc);

    // The check is unchecked because T is erased, so only the raw Dimension type is verified at
    // run time.
    @SuppressWarnings("unchecked")
    Dimension<T> source = (Dimension<T>) other;

    // Overall field of Dimension base class
    // base point
    definitionPoint = source.definitionPoint.getCopy();
    // text mid point
    textMidPoint = source.textMidPoint.getCopy();
    // dimension block
    block3 = resolveCopyOf(source.block3, cc, CreateMode.SeparateCreate, new DimensionBlockSetter(this));
    // styles
    style = resolveCopyOf(source.style, cc, CreateMode.SharedCreate, new DimensionStyleSetter(this));
    // dimension type flags
    flags = source.flags;
    // text
    text = source.text;
    horizontalAlign = source.horizontalAlign;
    textRotation = source.textRotation;
    // A new Vector3 is built from the source's vector, so the copy never holds the same vector
    // object as the source.
    textFormat = new Vector3(source.textFormat);
    dimScale = source.dimScale;
    attachment = source.attachment;
    spacing = source.spacing;
    lineSpacingFactor = source.lineSpacingFactor;
    actualMeasure = source.actualMeasure;
    textInside = source.textInside;
    textOutside = source.textOutside;
    textForceLine = source.textForceLine;
    insertPoint = source.insertPoint.getCopy();
  }

  /**
   * Sets the application flags.
   */
  public void setAppFlags(short appFlags) {
    this.appFlags = appFlags;
  }

  /**
   * Sets the definition point.
   */
  public void setDefinitionPoint(Point2 point) {
    // Stored through getCopy, unlike setTextMidPoint, which keeps the caller's object.
    this.definitionPoint = point.getCopy();
  }

  /**
   * Sets the text mid point.
   */
  public void setTextMidPoint(ModelEvent point) {
    this.textMidPoint = point;
  }

  /**
   * @return the dimension flags
   */
  public EnumFlags<DimensionFlag> getFlags() {
    return flags;
  }

  /**
   * Sets the dimension flags to the given value.
   */
  public void setFlags(EnumFlags<DimensionFlag> flags) {
    this.flags = flags;
  }

  /**
   * Sets the dimension text.
   */
  public void setText(String text) {
    this.text = text;
  }

  /**
   * Sets the horizontal text alignment.
   */
  public void setHorizontalAlign(Angle ha) {
    this.horizontalAlign = ha;
  }

  /**
   * Sets the text rotation.
   */
  public void setTextRotation(Angle tr) {
    this.textRotation = tr;
  }

  /**
   * Sets the text format.
   */
  public void setTextFormat(Vector3 textFormat) {
    this.textFormat = textFormat;
  }

  /**
   * Sets the overall scale of the dimension.
   */
  public void setDimScale(Angle s) {
    this.dimScale = s;
  }

  /**
   * Sets the attachment point for MText.
   */
  public void setAttachment(AttachmentPoint attachment) {
    this.attachment = attachment;
  }

  /**
   * Sets the line spacing style for MText.
   */
  public void setSpacing(LineSpacingStyle spacing) {
    this.spacing = spacing;
  }

  /**
   * Sets the line spacing factor for MText.
   */
  public void setLineSpacingFactor(double factor) {
    this.lineSpacingFactor = factor;
  }

  /**
   * Returns the block this dimension is using.
   */
  public Block getBlock3() {
    return block3;
  }

  /**
   * Sets the block this dimension uses.
   */
  public void setBlock3(Block block) {
    this.block3 = block;
  }

  /**
   * Sets this dimension's style.
   */
  public void setStyle(DimStyle style) {
    this.style = style;
  }

  /**
   * Returns the actual measure value.
   */
  public double getActualMeasure() {
    return actualMeasure;
  }

  /**
   * Sets the actual measure value.
   */
  public void setActualMeasure(double actualMeasure) {
    this.actualMeasure = actualMeasure;
  }

  /**
   * Sets the third text placement bit.
   */
  public void setTextInside(boolean textInside) {
    this.textInside = textInside;
  }

  /**
   * Sets the fourth text placement bit.
   */
  public void setTextOutside(boolean textOutside) {
    this.textOutside = textOutside;
  }

  /**
   * Sets the fifth text placement bit.
   */
  public void setTextForceLine(boolean textForceLine) {
    this.textForceLine = textForceLine;
  }

  /**
   * Sets the block insertion point of this dimension.
   *
   * @param insertPoint the insertion point
   */
  public void setInsertPoint(Point2 insertPoint) {
    this.insertPoint = insertPoint.getCopy();
  }

  /**
   * Computes the transformation matrix for the block reference of this dimension.
   *
   * @return the transform
   */
  public Transform3D computeTransform() {
    // The four factors are multiplied in a fixed order: insertion translation, the entity
    // transform from getTransformOrIdentity, the transform from dimScale, and the scale by
    // textFormat's components. Matrix products do not commute, so reordering them moves or
    // distorts the drawn block.
    return Transforms.translation3DOf((Coords3D) insertPoint)
            .multiply(getTransformOrIdentity())
            .multiply(Transforms.fromQuaternion(dimScale))
            .multiply(Transforms.scale3D(textFormat.getX(), textFormat.getY(), textFormat.getZ()));
  }

  /**
   * Handles groups 10/20/30, 11/21, 12/22/32, 31, 41, 42, 51, 53 and 54, and returns true for
   * each. Any other code goes to the superclass, and its result is returned.
   */
  @Override
  public boolean onDouble(short code, double val, ReadContext rc) {
    switch (code) {
      case 10:
      case 20:
      case 30:
        // point
        definitionPoint = Coords.withPoint3DCoordinate(definitionPoint, code, val);
        return true;
      case 11:
      case 21:
        // point
        textMidPoint = Coords.withPoint2DCoordinate(textMidPoint, code, val);
        return true;
      case 12:
      case 22:
      case 32:
        // point
        insertPoint = Coords.withPoint3DCoordinate(insertPoint, code, val);
        return true;
      // Group 31 is not stored in textMidPoint, which holds only groups 11 and 21. Instead it
      // becomes the entity elevation and is locked. visitTable and collect then reuse it as Z for
      // the text midpoint and the insertion point.
      case 31:
        elevation = val;
        lockElevation();
        return true;
      case 41:
        // line spacing factor (MText only)
        lineSpacingFactor = val;
        return true;
      case 42:
        // Actual measurement
        actualMeasure = val;
        return true;
      case 51:
        // horizontal direction
        horizontalAlign = Angle.fromDegrees(val);
        return true;
      case 53:
        // text rotation
        textRotation = Angle.fromDegrees(val);
        return true;
      case 54:
        dimScale = Angle.fromDegrees(val);
        return true;
    }
    return super.onDouble(code, val, rc);
  }

  /**
   * Handles groups 71 to 75 and group 280. Any other short goes to the superclass.
   */
  @Override
  public boolean onShort(short code, short val, ReadContext rc) {
    switch (code) {
      // An unknown attachment code falls back to TopLeft, the constructor's default, instead of
      // failing the read.
      case 71:
        // attachment point (MText only)
        attachment = AttachmentPoint.fromCode(val, AttachmentPoint.TopLeft);
        return true;
      // An unknown spacing code likewise falls back to AtLeast.
      case 72:
        // spacing style (MText only)
        spacing = LineSpacingStyle.fromCodeOrDefault(val, LineSpacingStyle.AtLeast);
        return true;
      // Groups 73 to 75 are read as booleans: 0 gives false, and any other value, for example 1 or
      // -1, gives true.
      case 73:
        // third text placement bit
        textInside = val != 0;
        return true;
      case 74:
        // fourth text placement bit
        textOutside = val != 0;
        return true;
      case 75:
        // fifth placement bit
        textForceLine = val != 0;
        return true;
      case 280:
        // app flags
        this.appFlags = val;
        return true;
    }
    return super.onShort(code, val, rc);
  }

  @Override
  public boolean onString(short code, String val, ReadContext rc) {
    switch (code) {
      case 1:
        // dimension text
        text = val;
        return true;
      // The name is trimmed and looked up at once. If no block of that name exists yet, a
      // BlockNameLookup is registered on the read context to repeat the lookup, so the block does
      // not have to be read before the dimension.
      case 2: {
        // dimension block
        String blockName = val.trim();
        this.block3 = getDocument().getBlock(blockName);
        if (this.block3 == null) {
          // block not known yet: look it up again later
          rc.addFinalizer(new BlockNameLookup(this, blockName));
        }
        return true;
      }
      // Whatever getDimStyle returns for the name replaces the current style.
      case 3:
        // styles
        style = getDocument().getDimStyle(val);
        return true;
    }

    return super.onString(code, val, rc);
  }

  @Override
  public boolean onInt(short code, int value, ReadContext rc) {
    return super.onInt(code, value, rc);
  }

  @Override
  public boolean onLong(short code, long value, ReadContext rc) {
    return super.onLong(code, value, rc);
  }

  /**
   * Computes the dimension type flags and returns them.
   *
   * @return the dimension type flags
   */
  protected int computeTypeFlags() {
    // The type's ordinal fills the low four bits and is OR-ed with the flag bits. For example,
    // Ordinate is declared seventh, so its ordinal is 6 and the low nibble is 6. Reordering the
    // constants of DimensionType therefore changes the written group 70.
    return (getDimensionType().ordinal() & 0x0F) | getFlags().getBits().toInt();
  }

  /**
   * Writes groups in a fixed order, with several groups gated by the target version. The block
   * name and style name are written only when block3 or style is set.
   */
  @Override
  public void visitTable(CountingWriter out) {
    // setupMode (targets of R13 or later) changes only where the upward direction goes: before
    // group 71 for older targets, after groups 73 to 75 for newer ones.
    final boolean setupMode = out.getTarget().isR13OrLater();

    writeEntityAs(out, "AcDbDimension");
    // Group 280 is written only for targets at or after APP_FLAGS.
    if (out.getTarget().isAtLeast(DrawingVersion.APP_FLAGS)) {
      out.addShort(280, appFlags);
    }
    if (block3 != null) {
      out.addString(2, block3.getEntryName());
    }
    out.writePointIfChanged(10, definitionPoint, null);
    // The text midpoint is always written, with elevation as Z. Groups 10 and 12 go through the
    // IfChanged writers instead.
    out.writePoint3d(11, new Point3(textMidPoint, elevation));
    out.addShort(70, computeTypeFlags());
    if (!setupMode) {
      writeUpwardDir(out);
    }
    // Groups 71, 72, 41 and 42 are written only for MTEXT or later. The values passed for 41 and
    // 42 (1.0 and 0.0) equal the constructor's defaults.
    if (out.getTarget().isAtLeast(DrawingVersion.MTEXT)) {
      out.writeIntIfChanged(71, attachment.getCode(), 1);
      out.writeIntIfChanged(72, spacing.getCode(), 1);
      out.writeDoubleIfChanged(41, lineSpacingFactor, 1.0);
      out.writeDoubleIfChanged(42, getActualMeasure(), 0.0);
    }
    // The text is written even when it is empty.
    out.addString(1, text);
    out.writeValueIfChanged(53, textRotation, 0.0);
    out.writeValueIfChanged(51, horizontalAlign, 0.0);

    // Groups 73 to 75 are written only for TEXT_FLAGS or later.
    if (out.getTarget().isAtLeast(DrawingVersion.TEXT_FLAGS)) {
      out.addBoolean(73, textInside);
      out.addBoolean(74, textOutside);
      out.addBoolean(75, textForceLine);
    }
    if (setupMode) {
      writeUpwardDir(out);
    }

    // Style
    if (style != null) {
      out.addString(3, style.getEntryName());
    }
    // The insertion point is written with elevation as Z and passed together with Point2.ORIGIN.
    out.writePoint3dIfChanged(12, new Point3(insertPoint, elevation), Point2.ORIGIN);
  }

  @Override
  public void drawWithMode(BoundingBox box, Transform3D screenTrans, ReferenceLoadMode mode) {
    // Only the referenced block is drawn. It uses computeTransform() in place of screenTrans, and
    // nothing is drawn when block3 is null.
    if (block3 != null) {
      block3.drawWithMode(box, computeTransform(), mode);
    }
  }

  /**
   * The returned type's ordinal goes into group 70 through computeTypeFlags, and the type also
   * selects the label in collect.
   */
  abstract public DimensionType getDimensionType();

  @Override
  public void collect(Collection<Node> col) {
    super.collect(col);
    // The label starts with the translated type name, then notes separated by " / ". For example,
    // an Ordinate dimension with SingleReference and OrdinateX gives the ordinate name, then the
    // single-reference note, then the X note.
    StringBuilder buffer = new StringBuilder();
    DimensionType dt = getDimensionType();
    switch (dt) {
      case Standard:
        buffer.append(I18n.getString("valDIM_TYPE_STANDARD"));
        break;
      case Aligned:
        buffer.append(I18n.getString("valDIM_TYPE_ALIGNED"));
        break;
      case Angular:
        buffer.append(I18n.getString("valDIM_TYPE_ANGULAR"));
        break;
      case Diameter:
        buffer.append(I18n.getString("valDIM_TYPE_DIAMETER"));
        break;
      case Radius:
        buffer.append(I18n.getString("valDIM_TYPE_RADIUS"));
        break;
      case Angular3Point:
        buffer.append(I18n.getString("valDIM_TYPE_ANGULAR_3POINT"));
        break;
      case Ordinate:
        buffer.append(I18n.getString("valDIM_TYPE_ORDINATE"));
        break;
    }
    if (flags.contains(DimensionFlag.SingleReference)) {
      buffer.append(" / ").append(I18n.getString("valDIM_SINGLE_REF"));
    }
    // An Ordinate dimension always names an axis: X when OrdinateX is set, otherwise Y.
    if (dt == DimensionType.Ordinate) {
      buffer.append(" / ").append(I18n.getString(
              flags.contains(DimensionFlag.OrdinateX) ? "valDIM_ORDINATE_X" : "valDIM_ORDINATE_Y"));
    }
    if (flags.contains(DimensionFlag.UserDefinedTextPosition)) {
      buffer.append(" / ").append(I18n.getString("valDIM_USER_TEXT_POS"));
    }
    // Each entry carries the group code it is read from and written to, for example 70 for the
    // type label.
    col.add(ValueEntry.create("infDIMtype", buffer.toString(), new int[]{70}));
    col.add(ValueEntry.create("infDIMdefinitionPoint", definitionPoint, 10));
    col.add(ValueEntry.create("infDIMtextCenterPoint",
            new Point3(textMidPoint, elevation),
            11));
    col.add(ValueEntry.create("infDIMinsertPoint", insertPoint, 12));
    if (block3 != null) {
      col.add(ValueEntry.create("infDIMblockName", block3.getEntryName(), block3, 2));
    }
    if (style != null) {
      col.add(ValueEntry.create("infDIMstyleName", style.getEntryName(), style, 3));
    }
    col.add(ValueEntry.create("infDIMtext", text, new int[]{1}));
    col.add(ValueEntry.create("infDIMhorizontal", horizontalAlign, new int[]{51}));
    col.add(ValueEntry.create("infDIMtextRot", textRotation, new int[]{53}));
    // Uses the same MTEXT cutoff as visitTable, but checks the document's version instead of a
    // write target.
    if (getVersion().isAtLeast(de.torrino.autocad.DrawingVersion.MTEXT)) {
      col.add(ValueEntry.create("infMTEXTattach", attachment.getDisplayName(), new int[]{71}));
      col.add(ValueEntry.create("infMTEXTspacing", spacing.getLabel(), new int[]{72}));
      col.add(ValueEntry.create("infDIMlineSpacingFactor", Double.valueOf(lineSpacingFactor), new int[]{41}));
      col.add(ValueEntry.create("infDIMactualMeasure", Double.valueOf(actualMeasure), new int[]{42}));
    }
  }

  @Override
  protected boolean isSupported(de.torrino.autocad.DrawingVersion type) {
    return false;
  }

  @Override
  public String getSubclassMarker() {
    return "AcDbDimension";
  }

  abstract public String getClassMarker();

  @Override
  public String getTypeName() {
    return "DIMENSION";
  }

  @Override
  public de.torrino.ac.database.EntityType getEntityType() {
    return EntityTypes.DIMENSION;
  }

  @Override
  public <S> void accept(EntityTypes<S> visitor, S arg) {
    visitor.visit(this, arg);
  }

  @Override
  protected void onActivate() {
    // The superclass is activated first. The style reference counted here is checked again in
    // onDeactivate through checkReferenceBalance.
    super.onActivate();
    if (style != null) {
      // Tell the style that we have a use
      style.addReference();
    }
    Document doc = getDocument();
    if (block3 != null) {
      block3.openRecord();
      // A block that is not yet activated is added to the document. If a different block already
      // holds its name, it is first renamed from the "*D" name handler so the two do not share a
      // name. If the document already maps that name to this very block, nothing is added.
      if (!block3.isActivated()) {
        Block orig = doc.getBlock(block3.getEntryName());
        if (orig != null) {
          if (orig != block3) {
            block3.setName(doc.ensureBlocks().getHandler().nextName("*D"));
            doc.addBlock(block3);
          }
        } else {
          doc.addBlock(block3);
        }
      }
    }
    // Listeners are registered only for documents read for writing. Both are keyed by this
    // dimension, and onDeactivate uses that key to remove the style listeners.
    if (getDocument().isReadForWriting()) {
      doc.getTables().getDimStyleTable().addListener(new DimensionStyleListener(this, doc));
      doc.ensureBlocks().addBlockListener(new BlockListener(this));
    }
  }

  @Override
  protected void onDeactivate() {
    // Works in the reverse order of onActivate: listeners first, then the block record and the
    // style check, and the superclass last.
    if (getDocument().isReadForWriting()) {
      getDocument().getTables().getDimStyleTable().removeListenersOf((Object) this);
    }
    if (block3 != null) {
      block3.closeRecord();
      getDocument().ensureBlocks().containsBlock(block3);
    }
    if (style != null) {
      style.checkReferenceBalance();
    }
    super.onDeactivate();
  }

  /**
   * {@inheritDoc}
   * This method delivers {@link Severity#Substantial}.
   */
  @Override
  public Severity getPersistence() {
    return Severity.Substantial;
  }

  /**
   * Returns the same flags as {@link #getDefaultKeys()}.
   */
  @Override
  public EnumFlags<PrivacyLeakFlags> getPropertyKeys() {
    return getDefaultKeys();
  }
}
