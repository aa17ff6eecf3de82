/*
 * Describes a table cell style: the inherited ContentFormat plus a name, a CellStyleType, an
 * override ContentFormat, an optional margin format, per-edge formats, a background color and two
 * flag masks. DXF reading is stack-based. The overrides, margin format and each edge format are
 * pushed as the active reader when their marker group arrives, and a 309 group with
 * TABLEFORMAT_END pops the style. Groups not handled here fall through to ContentFormat. Writing
 * emits the name, begin marker, type ordinal and override flag, then the override block only under
 * the condition in write. The clone constructor and setFrom copy the same state, building new
 * override and edge objects through the clone context.
 */
package de.torrino.ac.db.table;

import de.torrino.ac.AcException;
import de.torrino.ac.AcVersion;
import de.torrino.ac.db.AcColor;
import de.torrino.ac.db.AcHandledObject;
import de.torrino.ac.db.CloneContext;
import de.torrino.ac.io.dxf.DxfReadState;
import de.torrino.ac.io.dxf.ExtendedDxfWriter;
import de.torrino.ac.io.dxf.StackedDxfIOInterface;
import de.torrino.ac.io.dxf.StackedIOHelper;
import de.torrino.ac.io.dxf.WritePreparator;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Types;
import de.torrino.util.EnumBitMask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

public class TableCellStyle
    extends ContentFormat
    implements StackedDxfIOInterface {
  /**
   * Object header marker
   */

  public static final String NAME_TITLE = "_TITLE";
  public static final int INDEX_TITLE = 1;
  public static final String NAME_HEADER = "_HEADER";
  public static final int INDEX_HEADER = 2;
  public static final String NAME_DATA = "_DATA";
  public static final int INDEX_DATA = 3;
  public static final String NAME_TABLE = "Table";
  public static final int INDEX_TABLE = 4;

  /**
   * Unique identifier
   */

  public static final String DATA_ID = "TABLEFORMAT";
  public static final String DATA_BEGIN = DATA_ID + "_BEGIN";
  public static final String DATA_END = DATA_ID + "_END";
  public static final String NAME = DATA_ID;

  /**
   * Name
   */

  private String name;

  /**
   * Type
   */
  @NotNull
  private CellStyleType type;

  /**
   * Whether to use overrides
   */
  private boolean usingOverrides;

  /**
   * Content format properties
   */
  @NotNull
  private ContentFormat overrides;

  /**
   * Margin Format
   */
  private MarginFormat marginFormat;
  /**
   * Overrides per cell edge
   */
  @NotNull
  private Collection<EdgeFormat> edgeOverrides;

  /**
   * Background color
   */
  private AcColor backgroundColor;

  /**
   * Content Layout flags
   */
  @NotNull
  private EnumBitMask<ContentLayoutFlags> contentLayoutFlags;

  /**
   * Merge flags
   */
  @NotNull
  private EnumBitMask<ContentFormatOverrideFlags> mergeFlags;

  /**
   * CTOR
   */
  public TableCellStyle(@NotNull CellStyleType type) {
    // The default name is the type's marker followed by NAME. For example, a marker of "_TITLE"
    // gives "_TITLETABLEFORMAT".
    this(type, type.getMarker() + NAME);
  }

  /**
   * CTOR
   */
  public TableCellStyle(@NotNull CellStyleType type, @NotNull String name) {
    super();
    this.overrides = new ContentFormat();
    // New styles start with FLOW layout, no merge flags and an empty edge list. marginFormat and
    // backgroundColor stay null until they are set or read.
    this.contentLayoutFlags = ContentLayoutFlags.FLOW;
    this.mergeFlags = ContentFormatOverrideFlags.NONE;
    this.type = type;
    this.name = name;
    this.edgeOverrides = new LinkedList<>();
  }

  /**
   * Clone CTOR
   *
   * @param source the source
   * @param ctx    the clone context
   */
  public TableCellStyle(@NotNull TableCellStyle source, @NotNull CloneContext ctx) {
    super(source, ctx);
    this.overrides = new ContentFormat(source.overrides, ctx);
    this.contentLayoutFlags = source.contentLayoutFlags;
    // This is reassigned below to the source's mask, so the clone ends up sharing the source's
    // mask object.
    this.mergeFlags = ContentFormatOverrideFlags.NONE;
    this.type = source.type;
    this.name = source.name;
    this.usingOverrides = source.usingOverrides;
    // The margin format is copied without the clone context, and a null source margin leaves this
    // one null.
    if (source.marginFormat != null) {
      this.marginFormat = new MarginFormat(source.marginFormat);
    }
    // An empty source gets a fresh LinkedList. Otherwise Types.map builds a collection of edge
    // formats cloned with the context.
    if (source.edgeOverrides.isEmpty()) {
      this.edgeOverrides = new LinkedList<>();
    } else {
      this.edgeOverrides = Types.map(source.edgeOverrides, format -> new EdgeFormat(format, ctx));
    }
    this.mergeFlags = source.mergeFlags;
    this.backgroundColor = source.getBackgroundColor();
  }

  /**
   * Sets this content format to a clone of another
   *
   * @param source the other content format
   * @param ctx    the clone context
   */
  public void setFrom(@NotNull TableCellStyle source, @NotNull CloneContext ctx) {
    // A null margin format in the source leaves this object's margin format unchanged.
    super.setFrom(source, ctx);
    this.overrides = new ContentFormat(source.overrides, ctx);
    this.type = source.type;
    this.name = source.name;
    this.usingOverrides = source.usingOverrides;
    if (source.marginFormat != null) {
      this.marginFormat = new MarginFormat(source.marginFormat);
    }
    // A non-empty list is rebuilt as an ArrayList holding the cloned edges in source order.
    if (source.edgeOverrides.isEmpty()) {
      this.edgeOverrides = new LinkedList<>();
    } else {
      this.edgeOverrides = new ArrayList<>(source.edgeOverrides.size());
      for (EdgeFormat edgeFormat : source.edgeOverrides) {
        this.edgeOverrides.add(new EdgeFormat(edgeFormat, ctx));
      }
    }
    this.mergeFlags = source.mergeFlags;
    this.contentLayoutFlags = source.contentLayoutFlags;
    this.backgroundColor = source.getBackgroundColor();
  }

  /**
   * Collect references
   *
   * @param collector the collector to collect to
   */
  @Override
  public void collectReferences(@NotNull AcHandledObject.HandleCollector collector) {
    // Only the override format and the edge formats are asked for references here.
    overrides.collectReferences(collector);
    edgeOverrides.forEach(format -> format.collectReferences(collector));
  }

  @Override
  @NotNull
  public TableCellStyle getDeepClone(@NotNull CloneContext ctx) {
    return new TableCellStyle(this, ctx);
  }

  @Override
  public boolean setGroup(short groupNo, short value, @NotNull DxfReadState readState) {
    switch (groupNo) {
      case 170:
        // Any nonzero value turns overrides on.
        this.usingOverrides = value != 0;
        return true;
      case 171:
        // A nonzero 171 creates a fresh margin format and makes it the active reader. A zero
        // leaves any existing margin format in place.
        if (value != 0) {
          this.marginFormat = new MarginFormat();
          StackedIOHelper.pushActiveReader(readState, this.marginFormat);
        }
        return true;
      default:
        return super.setGroup(groupNo, value, readState);
    }
  }

  @Override
  public boolean setGroup(short groupNo, int value, @NotNull DxfReadState readState) {
    switch (groupNo) {
      case 90:
        // Group 90 does not set the type. It is accepted only when it equals the current type's
        // ordinal: with ordinal 2, reading 2 returns true and reading 3 returns false.
        return value == this.type.ordinal();
      case 94:
        // The edge count replaces the list, dropping earlier edges, and serves only as the initial
        // capacity. A negative count makes the ArrayList constructor throw.
        this.edgeOverrides = new ArrayList<>(value);
        return true;
      case 95:
        // Each 95 group adds an edge built from the flags value and pushes it, so the groups that
        // follow go to that edge until it pops.
        EdgeFormat ef = new EdgeFormat(readState.getDrawing(), EdgeFlags.fromInternal(value));
        this.edgeOverrides.add(ef);
        StackedIOHelper.pushActiveReader(readState, ef);
        return true;
      default:
        return super.setGroup(groupNo, value, readState);
    }
  }

  @Override
  public boolean setGroup(short groupNo, @NotNull String value, @NotNull DxfReadState readState) {
    switch (groupNo) {
      case 1:
        // Other group 1 values break out and are passed on to the base class.
        if ("CONTENTFORMAT_BEGIN".equals(value)) {
          StackedIOHelper.pushActiveReader(readState, this.overrides);
          return true;
        }
        break;
      case 309:
        if (value.equals(DATA_END)) {
          StackedIOHelper.popActiveReader(readState);
          return true;
        }
        break;
      case 300:
        // A 300 group is accepted only when it reads exactly CONTENTFORMAT, and it is never passed
        // to the base class.
        return "CONTENTFORMAT".equals(value);
      default:
        break;
    }
    return super.setGroup(groupNo, value, readState);
  }

  @Override
  public void prepareWrite(@NotNull WritePreparator writePreparator) {
    super.prepareWrite(writePreparator);
    this.overrides.prepareWrite(writePreparator);
    if (marginFormat != null) {
      marginFormat.prepareWrite(writePreparator);
    }
  }

  @Override
  public void write(@NotNull ExtendedDxfWriter writer) throws AcException {
    writer.write(300, getName());
    writer.write(1, DATA_BEGIN);
    writer.writeInt32(90, type.ordinal());
    writer.write(170, usingOverrides);
    // Because && binds tighter than ||, overrides are written when usingOverrides is set, or when
    // the latest object is a CELLSTYLEMAP and the version is not newer than 2004. With
    // usingOverrides false, a CELLSTYLEMAP at 2004 writes the block, while a newer version skips
    // it.
    boolean haveOverrides = usingOverrides || writer.getLatestObjectType().equals("CELLSTYLEMAP") && !writer.getVersion().isNewer(AcVersion.VERSION_ACAD_2004);
    if (haveOverrides) {
      writer.write(91, getContentPropertyFlagsOverride());
      writer.writeInt32(92, getDataTypeOverride().getInternalValue());
      // Only the best matching color index is written here, not the full color.
      writer.writeInt16(62, getContentColorOverride().getBestMatchingColorIndex());
      writer.writeInt32(93, getUnitTypeOverride().ordinal());
      overrides.write(writer);

      // This flag mirrors the reader: true is followed by the margin groups, and false makes the
      // reader skip creating a margin.
      if (marginFormat == null) {
        writer.write(171, false);
      } else {
        writer.write(171, true);
        marginFormat.write(writer);
      }
      // The count comes first because the reader allocates the edge list when it sees group 94.
      writer.writeInt32(94, edgeOverrides.size());
      for (EdgeFormat ef : edgeOverrides) {
        ef.write(writer);
      }
    }
    // Written even when the override block is skipped, so the reader always finds the marker that
    // pops this style.
    writer.write(309, DATA_END);
  }

  @NotNull
  public CellStyleType getType() {
    return type;
  }

  public void setType(@NotNull CellStyleType type) {
    this.type = type;
  }

  public String getName() {
    return this.name;
  }

  public boolean isUsingOverrides() {
    return usingOverrides;
  }

  public void setUsingOverrides(boolean usingOverrides) {
    this.usingOverrides = usingOverrides;
  }

  @NotNull
  public ContentFormat getOverrides() {
    return overrides;
  }

  @Nullable
  public MarginFormat getMarginFormat() {
    return marginFormat;
  }

  @NotNull
  public MarginFormat requireMarginFormat() {
    if (marginFormat == null) {
      marginFormat = new MarginFormat();
    }
    return marginFormat;
  }

  @NotNull
  public Collection<EdgeFormat> getEdgeOverrides() {
    // This is the live collection. A later 94 group replaces it, so a collection obtained earlier
    // no longer sees edges read afterwards.
    return edgeOverrides;
  }

  /**
   * Returns the Merge flags
   */
  @NotNull
  public EnumBitMask<ContentFormatOverrideFlags> getMergeFlags() {
    return mergeFlags;
  }

  /**
   * Sets the Merge flags
   *
   * @param mergeFlags the new Merge flags
   */
  public void setMergeFlags(@NotNull EnumBitMask<ContentFormatOverrideFlags> mergeFlags) {
    this.mergeFlags = mergeFlags;
  }

  /**
   * May be null. Cloning and setFrom copy the reference rather than the color.
   */
  public AcColor getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(AcColor backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * Returns the content layout flags
   */
  @NotNull
  public EnumBitMask<ContentLayoutFlags> getContentLayoutFlags() {
    return contentLayoutFlags;
  }

  /**
   * Sets the content layout flags
   *
   * @param contentLayoutFlags the new content layout flags
   */
  public void setContentLayoutFlags(@NotNull EnumBitMask<ContentLayoutFlags> contentLayoutFlags) {
    this.contentLayoutFlags = contentLayoutFlags;
  }
}
