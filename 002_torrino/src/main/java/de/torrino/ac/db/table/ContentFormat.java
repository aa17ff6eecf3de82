package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandle;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.db.DataType;
import de.torrino.ac.db.DataUnitType;
import de.torrino.ac.db.DrawingCloneable;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.geom.Angle;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

/**
 * Content format overrides.
 */
public class ContentFormat implements StackedDxfIOInterface, DrawingCloneable<ContentFormat> {
  public ContentFormat() {
    // nothing here
  }

  /**
   * Clones data from another instance with a {@code CloneContext}.
   *
   * @param format the clone source
   * @param context the clone context
   */
  protected ContentFormat(@NotNull ContentFormat format, @NotNull CloneContext context) {
    this.overrideFlags = format.overrideFlags;
    this.contentPropertyFlagsOverride = format.contentPropertyFlagsOverride;
    this.dataTypeOverride = format.dataTypeOverride;
    this.unitTypeOverride = format.unitTypeOverride;
    this.dataFormatOverride = format.dataFormatOverride;
    this.rotationAngleOverride = format.rotationAngleOverride;
    this.blockScaleOverride = format.blockScaleOverride;
    this.cellAlignmentOverride = format.cellAlignmentOverride;
    this.contentColorOverride = format.contentColorOverride;

    // A text style already cloned in this context is used directly; otherwise a listener fills the
    // field once the style is cloned, so the field stays null until then.
    if (format.textStyleOverride != null) {
      this.textStyleOverride = context.getRegisteredClone(format.textStyleOverride);
      if (this.textStyleOverride == null) {
        // Keyed by the source style's handle; SharedCreate lets a style referenced from several
        // places map to one clone.
        context.addCloneListener(format.textStyleOverride.getHandle(),
                                 CloneContext.CloneCreation.SharedCreate, (src, cloned) -> this.textStyleOverride = cloned.getObjectAs(AcTextStyle.class));
      }
    }
    this.textHeightOverride = format.textHeightOverride;
  }

  // ==========================================================================
  // Instance members
  // ==========================================================================

  /**
   * Collects all handles from this and aggregated objects.
   * This may include even handles to objects which do not form part of this cell style, but are
   * referenced in some other way.
   *
   * @param collector the {@code HandleCollector} to add handles to
   */
  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    collector.add(this.textStyleOverride);
  }

  /**
   * Sets all data from {@code other} to this item copying all child items.
   * @param other the data to set
   * @param cloneContext the clone context
   */
  public void setFrom(@NotNull ContentFormat other, @NotNull CloneContext cloneContext) {
    // Copies every value field; the text style is remapped through the clone context below.
    this.overrideFlags = other.overrideFlags;
    this.contentPropertyFlagsOverride = other.contentPropertyFlagsOverride;
    this.dataTypeOverride = other.dataTypeOverride;
    this.unitTypeOverride = other.unitTypeOverride;
    this.dataFormatOverride = other.dataFormatOverride;
    this.rotationAngleOverride = other.rotationAngleOverride;
    this.blockScaleOverride = other.blockScaleOverride;
    this.cellAlignmentOverride = other.cellAlignmentOverride;
    this.contentColorOverride = other.contentColorOverride;

    // Same deferred resolution as in the clone constructor: the style may be cloned only after
    // this call.
    if (other.textStyleOverride != null) {
      this.textStyleOverride = cloneContext.getRegisteredClone(other.textStyleOverride);
      if (this.textStyleOverride == null) {
        cloneContext.addCloneListener(other.textStyleOverride.getHandle(),
                                      CloneContext.CloneCreation.SharedCreate, (src, cloned) -> this.textStyleOverride = cloned.getObjectAs(AcTextStyle.class));
      }
    }
    this.textHeightOverride = other.textHeightOverride;
  }

  /**
   * @param cloneContext the clone context
   * @return deep clone of this instance
   */
  @Override
  public @NotNull ContentFormat getDeepClone(@NotNull CloneContext cloneContext) {
    return new ContentFormat(this, cloneContext);
  }

  // =============================================================================================
  // Data reading and writing
  // =============================================================================================

  @Override
  public void childPopped(@NotNull DxfReadState readState, @NotNull StackedDxfIOInterface child) {
    // nothing here
  }

  @NotNull
  private EnumBitMask<ContentFormatOverrideFlags> overrideFlags = ContentFormatOverrideFlags.NONE;
  @NotNull
  private EnumBitMask<ContentPropertyFlags> contentPropertyFlagsOverride = ContentPropertyFlags.NONE;
  @NotNull
  private DataType dataTypeOverride = DataType.Unknown;
  @NotNull
  private DataUnitType unitTypeOverride = DataUnitType.None;
  @NotNull
  private String dataFormatOverride = "";
  @NotNull
  private Angle rotationAngleOverride = Angle.ZERO_RADIANS;
  private double blockScaleOverride = 1.0d;
  @NotNull
  private AcMText.Attachment cellAlignmentOverride = AcMText.Attachment.TopLeft;
  @NotNull
  private AcColor contentColorOverride = AcColor.BYBLOCK_COLOR;
  @Nullable
  private AcTextStyle textStyleOverride;
  /**
   * Used when no group 144 is read.
   */
  private double textHeightOverride = 0.18d;

  /**
   * @return the overrideFlags
   */
  public @NotNull EnumBitMask<ContentFormatOverrideFlags> getOverrideFlags() {
    return overrideFlags;
  }
  /**
   * @param overrideFlags the overrideFlags to set
   */
  public void setOverrideFlags(@NotNull EnumBitMask<ContentFormatOverrideFlags> overrideFlags) {
    this.overrideFlags = overrideFlags;
  }
  /**
   * @return the contentPropertyFlagsOverride
   */
  public @NotNull EnumBitMask<ContentPropertyFlags> getContentPropertyFlagsOverride() {
    return contentPropertyFlagsOverride;
  }
  /**
   * @param contentPropertyFlagsOverride the contentPropertyFlagsOverride to set
   */
  public void setContentPropertyFlagsOverride(@NotNull EnumBitMask<ContentPropertyFlags> contentPropertyFlagsOverride) {
    this.contentPropertyFlagsOverride = contentPropertyFlagsOverride;
  }
  /**
   * @return the dataTypeOverride
   */
  public @NotNull DataType getDataTypeOverride() {
    return dataTypeOverride;
  }
  /**
   * @param dataTypeOverride the dataTypeOverride to set
   */
  public void setDataTypeOverride(@NotNull DataType dataTypeOverride) {
    this.dataTypeOverride = dataTypeOverride;
  }
  /**
   * @return the unitTypeOverride
   */
  public @NotNull DataUnitType getUnitTypeOverride() {
    return unitTypeOverride;
  }
  /**
   * @param unitTypeOverride the unitTypeOverride to set
   */
  public void setUnitTypeOverride(@NotNull DataUnitType unitTypeOverride) {
    this.unitTypeOverride = unitTypeOverride;
  }
  /**
   * @return the dataFormatOverride
   */
  public @NotNull String getDataFormatOverride() {
    return dataFormatOverride;
  }
  /**
   * @param dataFormatOverride the dataFormatOverride to set
   */
  public void setDataFormatOverride(@NotNull String dataFormatOverride) {
    this.dataFormatOverride = dataFormatOverride;
  }
  /**
   * @return the rotationAngleOverride
   */
  public @NotNull Angle getRotationAngleOverride() {
    return rotationAngleOverride;
  }
  /**
   * @param rotationAngleOverride the rotationAngleOverride to set
   */
  public void setRotationAngleOverride(@NotNull Angle rotationAngleOverride) {
    this.rotationAngleOverride = rotationAngleOverride;
  }
  /**
   * @return the blockScaleOverride
   */
  public double getBlockScaleOverride() {
    return blockScaleOverride;
  }
  /**
   * @param blockScaleOverride the blockScaleOverride to set
   */
  public void setBlockScaleOverride(double blockScaleOverride) {
    this.blockScaleOverride = blockScaleOverride;
  }
  /**
   * @return the cellAlignmentOverride
   */
  public @NotNull AcMText.Attachment getCellAlignmentOverride() {
    return cellAlignmentOverride;
  }
  /**
   * @param cellAlignmentOverride the cellAlignmentOverride to set
   */
  public void setCellAlignmentOverride(@NotNull AcMText.Attachment cellAlignmentOverride) {
    this.cellAlignmentOverride = cellAlignmentOverride;
  }
  /**
   * @return the contentColorOverride
   */
  public @NotNull AcColor getContentColorOverride() {
    return contentColorOverride;
  }
  /**
   * @param contentColorOverride the contentColorOverride to set
   */
  public void setContentColorOverride(@NotNull AcColor contentColorOverride) {
    this.contentColorOverride = contentColorOverride;
  }
  /**
   * @return the textStyleOverride
   */
  public @Nullable AcTextStyle getTextStyleOverride() {
    return textStyleOverride;
  }
  /**
   * @param textStyleOverride the textStyleOverride to set
   */
  public void setTextStyleOverride(@Nullable AcTextStyle textStyleOverride) {
    this.textStyleOverride = textStyleOverride;
  }
  /**
   * @return the textHeightOverride
   */
  public double getTextHeightOverride() {
    return textHeightOverride;
  }
  /**
   * @param textHeightOverride the textHeightOverride to set
   */
  public void setTextHeightOverride(double textHeightOverride) {
    this.textHeightOverride = textHeightOverride;
  }

  /**
   * Receive a {@code double} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the double value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, double value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 40:
      // Group 40 holds radians, matching the writeFloat of radians() in write.
      this.rotationAngleOverride = Angle.radians(value);
      return true;

    case 140:
      this.blockScaleOverride = value;
      return true;

    case 144:
      this.textHeightOverride = value;
      return true;

    default:
      return false;
    }
  }

  /**
   * Receive a {@code short} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the short value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, short value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 62:
      this.contentColorOverride = AcColor.fromIndex(value);
      return true;

    default:
      return false;
    }
  }

  /**
   * Receive a {@code int} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the int value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, int value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 90:
      this.overrideFlags = ContentFormatOverrideFlags.fromInternal(value);
      return true;

    case 91:
      this.contentPropertyFlagsOverride = ContentPropertyFlags.fromInternal(value);
      return true;

    case 92:
      // Passes the current value as fallback, so an unknown internal value keeps the previous data
      // type.
      this.dataTypeOverride = DataType.fromInternal(value, this.dataTypeOverride);
      return true;

    case 93:
      this.unitTypeOverride = DataUnitType.fromInternal(value, DataUnitType.None);
      return true;

    case 94:
      this.cellAlignmentOverride = AcMText.Attachment.fromInternal(value, AcMText.Attachment.TopLeft);
      return true;

    default:
      return false;
    }
  }

  /**
   * Receive a {@code long} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the long value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, long value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Receive a {@code String} value from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the String value
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull String value, @NotNull DxfReadState readState) {
    switch (groupCode) {
    case 300:
      this.dataFormatOverride = value;
      return true;

    case 309:
      switch (value) {
      // The end marker is where this reader removes itself from the reader stack; the parent's
      // childPopped does nothing further here.
      case DATA_END:
        StackedIOHelper.popActiveReader(readState);
        return true;

      default:
        break;
      }
      break;

    case 340:
      // A handle of 0 means no style, so no resolver is registered, yet the group still counts as
      // consumed.
      Long handle = AcHandle.parseHandle(value);
      if (handle != 0L) {
        // Handles may point to objects not yet read, so the style is set later when the reader
        // resolves the handle; a non-style target is logged and the field is left as it was.
        readState.addHandleResolver(handle, h -> {
          AcTextStyle style = h.getObjectAs(AcTextStyle.class);
          if (style == null) {
            Debug.error("Setting STYLE, but got %0", h.getObject());
          } else {
            this.textStyleOverride = style;
          }
        });
      }
      return true;

    default:
      break;
    }

    return false;
  }

  /**
   * Receive a binary data chunk from the DXF reader via group code override.
   * @param groupCode the group code
   * @param value the binary data
   * @param readState the current read state
   * @return {@code true} if this was consumed; {@code false} if it was not
   */
  @Override
  public boolean setGroup(short groupCode, @NotNull byte[] value, @NotNull DxfReadState readState) {
    return false;
  }

  /**
   * Checks if all expected data has been read correctly.
   * @param readState the current read state
   * @return {@code true} if all expected data has been read; {@code false} if not enough has been read
   */
  @Override
  public boolean finishRead(@NotNull DxfReadState readState) {
    // Always false, so this block is never reported as fully read.
    return false;
  }

  public static final String DATA_ID    = "CONTENTFORMAT";
  public static final String DATA_BEGIN = "CONTENTFORMAT_BEGIN";
  public static final String DATA_END   = "CONTENTFORMAT_END";

  /**
   * Prepares writing as DXF: Ensure handles are set for all referenced objects.
   * @param writePreparator interface for collecting added objects (but not sub-objects) for adding a handle.
   */
  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    // nothing here
  }

  /**
   * Writes as DXF to the given writer.
   * @param writer the writer to write to
   * @throws AcException if writing the data was not possible
   */
  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    // Group order here mirrors what setGroup accepts on reading; the marker and DATA_BEGIN open
    // the block and DATA_END under 309 closes it.
    writer.write(300, DATA_ID);
    writer.write(1, DATA_BEGIN);
    writer.write(90, overrideFlags);
    writer.write(91, contentPropertyFlagsOverride);
    writer.writeInt32(92, this.dataTypeOverride.getInternalValue());
    // Unit type is written by ordinal, so reordering DataUnitType constants changes the written
    // value.
    writer.writeInt32(93, unitTypeOverride.ordinal());
    writer.write(300, dataFormatOverride);
    writer.writeFloat(40, rotationAngleOverride.radians());
    writer.writeFloat(140, blockScaleOverride);
    writer.writeInt32(94, this.cellAlignmentOverride.getInternalValue());
    // Colors are reduced to the best matching color index, so colors without an exact index are
    // approximated on write.
    writer.writeInt16(62, contentColorOverride.getBestMatchingColorIndex());
    writer.writeHandle(340, this.textStyleOverride);
    writer.writeFloat(144, this.textHeightOverride);
    writer.write(309, DATA_END);
  }
}
