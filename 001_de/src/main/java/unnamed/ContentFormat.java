/*
 * Holds the formatting overrides of one table cell content and moves them between DXF group codes,
 * the object fields and other documents. While reading, the on* callbacks receive one group code
 * at a time. Each returns true when it took the code and false to leave it to the caller, and code
 * 309 with CONTENTFORMAT_END pops this reader. The text style is a handle, so it is set later: by
 * awaitObject while reading, and by the copy context's callback when copying. visitTable writes
 * the same codes back in a fixed order between CONTENTFORMAT_BEGIN and CONTENTFORMAT_END. resolve
 * and the copy constructor go through copyFormatFrom.
 */
package unnamed;

import de.torrino.ac.database.AttachmentPoint;
import de.torrino.ac.database.Colour;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.DataType;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MeasureKind;
import de.torrino.ac.database.ResultResolver;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleSink;
import de.torrino.util.debug.Debug;

/**
 * Content format overrides of a table cell (DXF CONTENTFORMAT_BEGIN ... CONTENTFORMAT_END).
 */
public class ContentFormat implements ResultResolver<ContentFormat>, NestedReader, TextStyleSink {
  /**
   * The field starts at this default and keeps it when group code 90 never appears. The fields
   * below work the same way with their own codes.
   */
  private EnumFlags<BorderFlag> overrides = BorderFlag.DEFAULT_BORDERS;
  private EnumFlags<BlockScale> flags = BlockScale.allValues;
  private DataType dataType = DataType.Unknown;
  private MeasureKind lengthMode = MeasureKind.None;
  private String dataFormat = "";
  private Angle angle = Angle.ZERO_RADIANS;
  private double blockScale = 1.0;
  private AttachmentPoint anchor = AttachmentPoint.TopLeft;
  private Colour color = Colour.byBlock;
  private TextStyle style;
  private double textHeight = 0.18;

  public ContentFormat() {
  }

  /**
   * Copies a format for another document; the text style is set once the copy context has its
   * counterpart.
   *
   * @param prototype the format to copy
   * @param prototypeContext the copy context
   */
  public ContentFormat(ContentFormat prototype, CopyContext prototypeContext) {
    copyFormatFrom(prototype, prototypeContext);
  }

  /**
   * Takes all values of another format.
   *
   * @param prototype the format to copy
   * @param prototypeContext the copy context
   */
  public void copyFormatFrom(ContentFormat prototype, CopyContext prototypeContext) {
    // The fields are assigned directly, so this format and the prototype share the same instances.
    this.overrides = prototype.overrides;
    this.flags = prototype.flags;
    this.dataType = prototype.dataType;
    this.lengthMode = prototype.lengthMode;
    this.dataFormat = prototype.dataFormat;
    this.angle = prototype.angle;
    this.blockScale = prototype.blockScale;
    this.anchor = prototype.anchor;
    this.color = prototype.color;
    // Without a prototype style, the current style is left unchanged; for a new copy it stays
    // null.
    if (prototype.style != null) {
      this.style = prototypeContext.getOrCreate(prototype.style);
      // The context has no counterpart yet, so the style is copied as a shared object. The
      // callback sets the field once the copy exists, so the style can still be null just after
      // this method returns.
      if (this.style == null) {
        prototypeContext.copyObject(prototype.style.getHandle(), CreateMode.SharedCreate,
                                    (original, copy) -> this.style = copy.getObject(TextStyle.class));
      }
    }
    this.textHeight = prototype.textHeight;
  }

  @Override
  public ContentFormat resolve(CopyContext originalContext) {
    // Each resolve makes a new format, so the original is never changed by a copy.
    return new ContentFormat(this, originalContext);
  }

  /*
     Reading
   */

  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
  }

  /**
   * Code 40 is taken as radians, 140 as the block scale and 144 as the text height. Any other code
   * returns false.
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    switch (code) {
      case 40:
        this.angle = Angle.fromRadians(value);
        return true;
      case 140:
        this.blockScale = value;
        return true;
      case 144:
        this.textHeight = value;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    // Only code 62 is taken, as an indexed colour. Other short codes are left to the caller.
    if (code == 62) {
      this.color = Colour.indexed(value);
      return true;
    }
    return false;
  }

  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    // Codes 90 and 91 are bitmasks. Codes 92 to 94 are enum codes, and each one has its own
    // fallback when a value is unknown.
    switch (code) {
      case 90:
        this.overrides = BorderFlag.fromCode(value);
        return true;
      case 91:
        this.flags = BlockScale.fromCode(value);
        return true;
      case 92:
        // An unknown code keeps the data type already set, not a fixed default.
        this.dataType = DataType.fromCodeOrDefault(value, this.dataType);
        return true;
      case 93:
        this.lengthMode = MeasureKind.fromCodeOrDefault(value, MeasureKind.None);
        return true;
      case 94:
        this.anchor = AttachmentPoint.fromCode(value, AttachmentPoint.TopLeft);
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean onLong(short code, long value, final ReadContext context) {
    return false;
  }

  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      case 300:
        this.dataFormat = value;
        return true;
      case 309:
        // A 309 with any other text breaks out of the switch and returns false.
        if ("CONTENTFORMAT_END".equals(value)) {
          ReaderStacks.popStack(context);
          return true;
        }
        break;
      case 340:
        // The style may not be read yet, so it is set once the handle's object appears.
        context.awaitObject(Handle.parse(value), h -> {
          TextStyle textStyle = h.getObject(TextStyle.class);
          // A handle that resolves to something other than a TextStyle is only logged, and the
          // previous style stays.
          if (textStyle == null) {
            Debug.error("Setting STYLE, but got %0", h.describe());
          } else {
            this.style = textStyle;
          }
        });
        return true;
    }
    return false;
  }

  @Override
  public boolean onBytes(short code, byte[] value, final ReadContext context) {
    return false;
  }

  @Override
  public boolean onEnd(final ReadContext context) {
    // Returning false leaves the end event to the caller, unlike FormattedText, which returns
    // true.
    return false;
  }

  /*
     Writing
   */

  /**
   * The text style is a plain reference, so there is nothing to announce.
   *
   * @param listener listener
   */
  @Override
  public void visitEntity(ChangeListener listener) {
  }

  @Override
  public void visitTable(CountingWriter s) {
    // The 1/CONTENTFORMAT_BEGIN marker and the closing 309/CONTENTFORMAT_END bracket the block. On
    // reading, the end marker is what pops this reader.
    s.addString(300, "CONTENTFORMAT");
    s.addString(1, "CONTENTFORMAT_BEGIN");
    s.writeEnumBitmask(90, this.overrides);
    s.writeEnumBitmask(91, this.flags);
    s.addInt(92, this.dataType.getCode());
    s.addInt(93, this.lengthMode.ordinal());
    s.addString(300, this.dataFormat);
    s.addDouble(40, this.angle.getRadians());
    s.addDouble(140, this.blockScale);
    s.addInt(94, this.anchor.getCode());
    s.addShort(62, this.color.getShortIndex());
    s.writeEntityRef(340, this.style);
    s.addDouble(144, this.textHeight);
    s.addString(309, "CONTENTFORMAT_END");
  }

  /*
     Getters and Setters
   */

  public EnumFlags<BorderFlag> getOverrides() {
    return overrides;
  }

  public void setOverrides(EnumFlags<BorderFlag> overrides) {
    this.overrides = overrides;
  }

  public EnumFlags<BlockScale> getFlags() {
    return flags;
  }

  /**
   * Sets the bitmask written and read under code 91.
   */
  public void setPropertyFlags(EnumFlags<BlockScale> flags) {
    this.flags = flags;
  }

  public DataType getDataType() {
    return dataType;
  }

  public void setDataType(DataType dataType) {
    this.dataType = dataType;
  }

  public MeasureKind getLengthMode() {
    return lengthMode;
  }

  public void setLengthMode(MeasureKind lengthMode) {
    this.lengthMode = lengthMode;
  }

  public String getDataFormat() {
    return dataFormat;
  }

  public void setDataFormat(String dataFormat) {
    this.dataFormat = dataFormat;
  }

  public void setAngle(Angle angle) {
    this.angle = angle;
  }

  public void setBlockScale(double blockScale) {
    this.blockScale = blockScale;
  }

  public void setAnchor(AttachmentPoint anchor) {
    this.anchor = anchor;
  }

  public Colour getColor() {
    return color;
  }

  public void setColor(Colour color) {
    this.color = color;
  }

  public TextStyle getStyle() {
    return style;
  }

  /**
   * Needed by TextStyleSink, so the style can be set from outside once it is resolved.
   */
  @Override
  public void setStyle(TextStyle style) {
    this.style = style;
  }

  public double getTextHeight() {
    return textHeight;
  }

  public void setTextHeight(double textHeight) {
    this.textHeight = textHeight;
  }
}
