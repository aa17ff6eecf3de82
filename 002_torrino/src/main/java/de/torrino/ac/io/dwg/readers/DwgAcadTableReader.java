/*
 * Reads the entity data of a table entity from a DWG stream into an AcTable, choosing one of two
 * stored layouts by file version. Older files hold a flat grid: column and row counts, widths,
 * heights, one record per cell with optional per-cell style overrides, then table-wide style, grid
 * color, lineweight and visibility overrides. Files from R2010 on hold a table content block
 * (columns, rows with their cells, field references, merged ranges, style), read by
 * readTableContent, followed by break data. Each read consumes the stream in a fixed order, so
 * reads must match the stored layout one for one, and skipping any read shifts every later field.
 * References are read with readHandleAndAddResolver, which registers a callback that assigns the
 * referenced object to the model.
 */
package de.torrino.ac.io.dwg.readers;

import de.torrino.ac.AcInternalException;
import de.torrino.ac.AcadUtil;
import de.torrino.ac.db.AcAttributeDefinition;
import de.torrino.ac.db.AcBlockRecord;
import de.torrino.ac.db.AcLineType;
import de.torrino.ac.db.AcMText;
import de.torrino.ac.db.AcTable;
import de.torrino.ac.db.AcTableStyle;
import de.torrino.ac.db.AcTextStyle;
import de.torrino.ac.db.DataType;
import de.torrino.ac.db.DataUnitType;
import de.torrino.ac.db.DataValue;
import de.torrino.ac.db.DataValueFlags;
import de.torrino.ac.db.table.AcDbTableContent;
import de.torrino.ac.db.table.AttributeValue;
import de.torrino.ac.db.table.BlockCellContent;
import de.torrino.ac.db.table.BorderPropertyOverrideFlags;
import de.torrino.ac.db.table.BorderType;
import de.torrino.ac.db.table.BreakData;
import de.torrino.ac.db.table.BreakDataOptionFlags;
import de.torrino.ac.db.table.BreakPosition;
import de.torrino.ac.db.table.BreakRange;
import de.torrino.ac.db.table.CellContent;
import de.torrino.ac.db.table.CellContentFlags;
import de.torrino.ac.db.table.CellContentGeometry;
import de.torrino.ac.db.table.CellData;
import de.torrino.ac.db.table.CellRange;
import de.torrino.ac.db.table.CellStateFlags;
import de.torrino.ac.db.table.CellStyleType;
import de.torrino.ac.db.table.ColumnData;
import de.torrino.ac.db.table.ContentFormat;
import de.torrino.ac.db.table.ContentFormatOverrideFlags;
import de.torrino.ac.db.table.ContentLayoutFlags;
import de.torrino.ac.db.table.ContentPropertyFlags;
import de.torrino.ac.db.table.CustomData;
import de.torrino.ac.db.table.EdgeFlags;
import de.torrino.ac.db.table.EdgeFormat;
import de.torrino.ac.db.table.FieldCellContent;
import de.torrino.ac.db.table.FlowDirectionFlags;
import de.torrino.ac.db.table.LinkedData;
import de.torrino.ac.db.table.LinkedTableDataCell;
import de.torrino.ac.db.table.LinkedTableDataColumn;
import de.torrino.ac.db.table.LinkedTableDataRow;
import de.torrino.ac.db.table.MarginFormat;
import de.torrino.ac.db.table.RowData;
import de.torrino.ac.db.table.TableCell;
import de.torrino.ac.db.table.TableCellFormat;
import de.torrino.ac.db.table.TableCellStyle;
import de.torrino.ac.db.table.TableColumn;
import de.torrino.ac.db.table.TableDataR2010;
import de.torrino.ac.db.table.TableRow;
import de.torrino.ac.db.table.ValueCellContent;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.annotation.NotNull;
import de.torrino.annotation.Nullable;
import de.torrino.generics.Primitives;
import de.torrino.geom.Angle;
import de.torrino.trafo.IPoint2D;
import de.torrino.trafo.IPoint3D;
import de.torrino.util.EnumBitMask;
import de.torrino.util.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Reader for ACAD_TABLE entities.
 */
class DwgAcadTableReader extends DwgInsertBaseReader<AcTable> {
  /**
   * Delegates creation to the reader, so the new table is built by the reader's own factory
   * method.
   */
  @Override
  @NotNull
  public AcTable create(@NotNull DwgReader reader) {
    return reader.createAcadTable();
  }

  /**
   * Name under which this entity appears in DXF terms.
   */
  @Override
  @NotNull
  public String getDxfObjectType() {
    return "ACAD_TABLE";
  }

  /**
   * Returns null rather than a numeric object type; here the entity is described only by its DXF
   * name and its class name.
   */
  @Override
  @Nullable
  public Integer getDwgObjectType() {
    return null;
  }

  /**
   * Class name reported for this entity alongside the DXF name.
   */
  @Override
  @NotNull
  public String getAcClass() {
    return "AcDbTable";
  }

  /**
   * The inherited insert data must be read first because it precedes the table data in the stream;
   * the version check then selects which table layout follows.
   */
  @Override
  public void readEntityData(@NotNull DwgReader reader,
                             @NotNull ObjectReadInfo info,
                             @NotNull AcTable table) throws IOException {
    super.readEntityData(reader, info, table);

    // From R2010 on the layout is entirely different, with no shared fields between the two
    // branches after the insert data.
    if (reader.isR2010AndNewer()) {
      readInternalDataR2010Plus(reader, table);
    } else {
      readInternalDataR13R2009(reader, table);
    }
  }

  /**
   * Reads the pre-R2010 layout: flag, style reference, direction, grid size, widths, heights, n*m
   * cell records and then the optional table-wide override groups, each guarded by a leading
   * boolean.
   */
  private static void readInternalDataR13R2009(@NotNull DwgReader reader,
                                               @NotNull AcTable table) throws IOException {
    // The bit short is passed through Primitives.unsigned, so a value with its top bit set is not
    // stored as a negative number.
    table.setTableValueFlag(Primitives.unsigned(reader.readBitShort()));
    // The table's own handle is the parent handle for every handle read below, for the cells as
    // well as the table itself.
    long handle = table.getHandle().getValue();
    // If the referenced object is not a table style, the error is logged and the style stays unset
    // instead of aborting the read.
    reader.readHandleAndAddResolver(handle, (acHandle) -> {
      AcTableStyle tableStyle = acHandle.getObjectAs(AcTableStyle.class);
      if (tableStyle == null) {
        Debug.error("Not a TABLE_STYLE: %0!", acHandle.getObject());
      } else {
        table.setTableStyle(tableStyle);
      }
    });
    table.setHorizontalDirection(reader.readBitVector3D());
    // Column count must be non-negative; zero is accepted and simply yields no widths and no
    // cells.
    int n = reader.readBitLong();
    if (n < 0) {
      throw new AcInternalException("Invalid number of table columns: " + n);
    }
    table.setNumberColumns(n);
    // Same check for the row count, read right after the column count.
    int m = reader.readBitLong();
    if (m < 0) {
      throw new AcInternalException("Invalid number of table rows: " + m);
    }
    table.setNumberRows(m);
    // Widths come first, one per column, then heights, one per row; swapping these two reads would
    // misassign every value.
    double[] columnWidths = readBitDoubles(reader, n);
    table.setColumnWidths(columnWidths);
    double[] rowHeights = readBitDoubles(reader, m);
    table.setRowHeights(rowHeights);
    List<AcTable.CellData> cellData = new ArrayList<>();
    // The product is computed as long so two large counts cannot overflow int; for example 50000
    // columns times 50000 rows gives 2500000000, beyond the int range. The loop only counts down
    // and does not use the index.
    for (long c = (long) n * m; c > 0; c--) {
      AcTable.CellData datum = new AcTable.CellData();
      cellData.add(datum);
      // An unknown cell type stops the read, since the bytes that follow depend on the type and
      // could not be skipped correctly.
      AcTable.CellType cellType = AcTable.CellType.fromInternal(reader.readBitShort());
      if (cellType == AcTable.CellType.Unknown) {
        throw new AcInternalException("Unknown cell type!");
      }
      datum.setCellType(cellType);
      // Edge override flags come from a single raw char, not a bit-coded value.
      datum.setCellEdgeOverrideFlags(AcTable.CellEdgeFlags.fromInternal(reader.readRawChar()));
      boolean cellMerged = reader.readBool();
      datum.setCellMerged(cellMerged);
      boolean cellAutofitFlag = reader.readBool();
      datum.setCellAutofitFlag(cellAutofitFlag);
      // Both spans are read as bit longs and cast to short, which keeps only their low 16 bits.
      datum.setHorizontalSpan((short) reader.readBitLong());
      datum.setVerticalSpan((short) reader.readBitLong());
      datum.setRotation(reader.readBitDouble());
      // Only Block and Text cells carry a type-specific payload; every other type goes straight on
      // to the style override block.
      switch (datum.getCellType()) {
        case Block:
          // Unlike the other references in this reader, a wrong object type here throws from the
          // callback instead of being logged.
          reader.readHandleAndAddResolver(handle, (acHandle) -> {
            AcBlockRecord blockRecord = acHandle.getObjectAs(AcBlockRecord.class);
            if (blockRecord == null) {
              throw new AcInternalException(String.format("Not a BLOCK_RECORD: %s!", acHandle.getObject()));
            }
            datum.setBlockTableRecord(blockRecord);
          });
          // Scale and the attribute flag follow the block reference directly, in this order.
          datum.setBlockScale(reader.readBitDouble());
          boolean hasAttributes = reader.readBool();
          if (hasAttributes) {
            // Attribute count is treated as unsigned, so a zero count gives an empty list that is
            // still assigned to the cell.
            int numAttr = Primitives.unsigned(reader.readBitShort());
            List<AttributeValue> attrList = new ArrayList<>(numAttr);
            for (int i = 0; i < numAttr; i++) {
              AttributeValue value = new AttributeValue();
              // Each attribute's definition is filled in by its callback, while its text is set
              // immediately from the stream.
              reader.readHandleAndAddResolver(handle, (acHandle) -> {
                AcAttributeDefinition acAttributeDefinition = acHandle.getObjectAs(AcAttributeDefinition.class);
                if (acAttributeDefinition == null) {
                  Debug.error("Not an ATTDEF: %0!", acHandle.getObject());
                } else {
                  value.setAttdef(acAttributeDefinition);
                }
              });
              // Read only to stay in step with the stream; the value is not stored.
              reader.readBitShort();   // Attdef version??
              String attrValue = reader.readVariableText();
              value.setAttributeText(attrValue);
              attrList.add(value);
            }
            datum.setAttributeValues(attrList);
          }
          break;
        case Text:
          // The returned handle value decides whether inline text follows: only a zero handle
          // before R2007 carries text here, while from R2007 on the content is stored in the value
          // read further down.
          long fieldHandle = reader.readHandleAndAddResolver(handle, datum::setFieldHandle);
          if (fieldHandle == 0L && !reader.isR2007AndNewer()) {
            datum.setText(reader.readVariableText());
          }
          break;
        default:
          // nop
      }
      // A leading boolean says whether an override block exists; if it does, the flag mask then
      // decides which fields are present, in the fixed order tested below.
      if (reader.readBool()) {
        EnumBitMask<AcTable.CellStyleOverrideFlags> flags = AcTable.CellStyleOverrideFlags.fromInternal(reader.readBitLong());
        // requireStyleOverride is called only when overrides are present, so cells without them
        // need no override object.
        AcTable.CellStyleOverrides overrides = datum.requireStyleOverride();
        // Virtual edge flags are always read once the override block exists, whatever the mask
        // holds.
        datum.setVirtualEdgeFlags(AcTable.CellEdgeFlags.fromInternal(reader.readRawChar()));
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideCellAlignment)) {
          int code = reader.readBitShort();
          // An alignment code that fromInternal does not recognise falls back to TopLeft instead
          // of failing.
          AcMText.Attachment attachment = AcMText.Attachment.fromInternal(code, AcMText.Attachment.TopLeft);
          overrides.setCellAlignment(attachment);
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideBackgroundFill)) {
          boolean backgroundFill = reader.readBool();
          overrides.setBackgroundFill(backgroundFill);
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideBackgroundColor)) {
          // Colors are reduced to their best-matching color index; any other color detail read
          // here is not kept.
          overrides.setFillColorIndex(reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideContentColor)) {
          overrides.setContentColorIndex(reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideTextStyle)) {
          reader.readHandleAndAddResolver(handle, (acHandle) -> {
            AcTextStyle textStyle = acHandle.getObjectAs(AcTextStyle.class);
            if (textStyle == null) {
              Debug.error("Not a STYLE: %0!", acHandle.getObject());
            } else {
              overrides.setTextStyle(textStyle);
            }
          });
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideTextHeight)) {
          overrides.setTextHeight(reader.readBitDouble());
        }
        // Each edge has three fields (color, lineweight, visibility), and the edges come in the
        // order top, right, bottom, left; the tests must keep that order.
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideTopGridColor)) {
          overrides.setEdgeColorIndex(AcTable.CellEdgeFlags.Top, reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideTopGridLineWeight)) {
          overrides.setEdgeLineWeight(AcTable.CellEdgeFlags.Top, reader.readBitShort());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideTopGridVisibility)) {
          // Any nonzero short counts as visible.
          overrides.setEdgeVisibility(AcTable.CellEdgeFlags.Top, reader.readBitShort() != 0);
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideRightGridColor)) {
          overrides.setEdgeColorIndex(AcTable.CellEdgeFlags.Right, reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideRightGridLineWeight)) {
          overrides.setEdgeLineWeight(AcTable.CellEdgeFlags.Right, reader.readBitShort());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideRightGridVisibility)) {
          overrides.setEdgeVisibility(AcTable.CellEdgeFlags.Right, reader.readBitShort() != 0);
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideBottomGridColor)) {
          overrides.setEdgeColorIndex(AcTable.CellEdgeFlags.Bottom, reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideBottomGridLineWeight)) {
          overrides.setEdgeLineWeight(AcTable.CellEdgeFlags.Bottom, reader.readBitShort());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideBottomGridVisibility)) {
          overrides.setEdgeVisibility(AcTable.CellEdgeFlags.Bottom, reader.readBitShort() != 0);
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideLeftGridColor)) {
          overrides.setEdgeColorIndex(AcTable.CellEdgeFlags.Left, reader.readCmColor().getBestMatchingColorIndex());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideLeftGridLineWeight)) {
          overrides.setEdgeLineWeight(AcTable.CellEdgeFlags.Left, reader.readBitShort());
        }
        if (flags.isSet(AcTable.CellStyleOverrideFlags.OverrideLeftGridVisibility)) {
          overrides.setEdgeVisibility(AcTable.CellEdgeFlags.Left, reader.readBitShort() != 0);
        }
      }
      // From R2007 on, each cell ends with extended flags and a data value; readValue is called so
      // the stream moves past that value.
      if (reader.isR2007AndNewer()) {
        int extFlags = reader.readBitLong();
        datum.setExtendedCellFlags(extFlags);
        readValue(reader, handle);
      }
    }
    // Cell list is handed to the table only after all n*m records are read.
    table.setCellData(cellData);
    // Table-wide style overrides: a boolean, then a mask whose set bits select which fields
    // follow, in the order tested below.
    boolean hasStyleOverrides = reader.readBool();
    if (hasStyleOverrides) {
      EnumBitMask<AcTable.TableStyleOverrideFlags> flags = AcTable.TableStyleOverrideFlags.fromInternal(reader.readBitLong());
      AcTable.TableStyleOverrides overrides = table.requireTableStyleOverrides();
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleSuppressed)) {
        overrides.setSuppressingTitle(reader.readBool());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderSuppressed)) {
        // Read only to keep the stream aligned; the value is not stored.
        reader.readBool();   // Header suppressed
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideFlowDirection)) {
        // Any nonzero short means upward flow, zero means downward.
        overrides.setVerticalFlowDirection(reader.readBitShort() != 0 ? AcTable.VerticalFlowDirection.Upwards : AcTable.VerticalFlowDirection.Downwards);
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHorizontalCellMargin)) {
        overrides.setHorizontalCellMargin(reader.readBitDouble());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideVerticalCellMargin)) {
        overrides.setVerticalCellMargin(reader.readBitDouble());
      }

      // Row-level fields come grouped by property, each in title, header, data order: color,
      // no-fill, fill color, alignment, text style, height.
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowColor)) {
        overrides.setRowColorIndex(AcTable.RowType.Title, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowColor)) {
        overrides.setRowColorIndex(AcTable.RowType.Header, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowColor)) {
        overrides.setRowColorIndex(AcTable.RowType.Data, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowNoFill)) {
        overrides.setRowNoFill(AcTable.RowType.Title, reader.readBool());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowNoFill)) {
        overrides.setRowNoFill(AcTable.RowType.Header, reader.readBool());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowNoFill)) {
        overrides.setRowNoFill(AcTable.RowType.Data, reader.readBool());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowFillColor)) {
        overrides.setRowFillColorIndex(AcTable.RowType.Title, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowFillColor)) {
        overrides.setRowFillColorIndex(AcTable.RowType.Header, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowFillColor)) {
        overrides.setRowFillColorIndex(AcTable.RowType.Data, reader.readCmColor().getBestMatchingColorIndex());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowAlignment)) {
        int code = reader.readBitShort();
        // Unknown title alignment codes fall back to TopCenter, while header and data rows below
        // fall back to MiddleCenter.
        AcMText.Attachment attachment = AcMText.Attachment.fromInternal(code, AcMText.Attachment.TopCenter);
        overrides.setRowAlignment(AcTable.RowType.Title, attachment);
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowAlignment)) {
        int code = reader.readBitShort();
        AcMText.Attachment attachment = AcMText.Attachment.fromInternal(code, AcMText.Attachment.MiddleCenter);
        overrides.setRowAlignment(AcTable.RowType.Header, attachment);
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowAlignment)) {
        int code = reader.readBitShort();
        AcMText.Attachment attachment = AcMText.Attachment.fromInternal(code, AcMText.Attachment.MiddleCenter);
        overrides.setRowAlignment(AcTable.RowType.Data, attachment);
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowTextStyle)) {
        // Each text style reference logs and leaves the override unset when the object is not a
        // text style.
        reader.readHandleAndAddResolver(handle, (acHandle) -> {
          AcTextStyle textStyle = acHandle.getObjectAs(AcTextStyle.class);
          if (textStyle == null) {
            Debug.error("Not a STYLE:%0!", acHandle.getObject());
          } else {
            overrides.setRowTextStyle(AcTable.RowType.Title, textStyle);
          }
        });
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowTextStyle)) {
        reader.readHandleAndAddResolver(handle, (acHandle) -> {
          AcTextStyle textStyle = acHandle.getObjectAs(AcTextStyle.class);
          if (textStyle == null) {
            Debug.error("Not a STYLE:%0!", acHandle.getObject());
          } else {
            overrides.setRowTextStyle(AcTable.RowType.Header, textStyle);
          }
        });
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowTextStyle)) {
        reader.readHandleAndAddResolver(handle, (acHandle) -> {
          AcTextStyle textStyle = acHandle.getObjectAs(AcTextStyle.class);
          if (textStyle == null) {
            Debug.error("Not a STYLE:%0!", acHandle.getObject());
          } else {
            overrides.setRowTextStyle(AcTable.RowType.Data, textStyle);
          }
        });
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideTitleRowHeight)) {
        overrides.setRowHeight(AcTable.RowType.Title, reader.readBitDouble());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideHeaderRowHeight)) {
        overrides.setRowHeight(AcTable.RowType.Header, reader.readBitDouble());
      }
      if (flags.isSet(AcTable.TableStyleOverrideFlags.OverrideDataRowHeight)) {
        overrides.setRowHeight(AcTable.RowType.Data, reader.readBitDouble());
      }
    }
    // The three grid groups (color, lineweight, visibility) each have their own boolean and mask;
    // reading walks the enum constants in declaration order, so that order must match the stored
    // order of the entries.
    boolean hasGridColorOverrides = reader.readBool();
    if (hasGridColorOverrides) {
      EnumBitMask<AcTable.BorderStyleOverrideFlags> flags = AcTable.BorderStyleOverrideFlags.fromInternal(reader.readBitLong());
      // requireTableStyleOverrides is called again in each group, so any one group alone is enough
      // to create the overrides.
      AcTable.TableStyleOverrides overrides = table.requireTableStyleOverrides();
      for (AcTable.BorderStyleOverrideFlags flag : AcTable.BorderStyleOverrideFlags.values()) {
        if (flags.isSet(flag)) {
          flag.setColorIndexFor(overrides, reader.readCmColor().getBestMatchingColorIndex());
        }
      }
    }
    boolean hasGridLineweightOverrides = reader.readBool();
    if (hasGridLineweightOverrides) {
      EnumBitMask<AcTable.BorderStyleOverrideFlags> flags = AcTable.BorderStyleOverrideFlags.fromInternal(reader.readBitLong());
      AcTable.TableStyleOverrides overrides = table.requireTableStyleOverrides();
      for (AcTable.BorderStyleOverrideFlags flag : AcTable.BorderStyleOverrideFlags.values()) {
        if (flags.isSet(flag)) {
          flag.setLineWeightFor(overrides, reader.readBitShort());
        }
      }
    }
    boolean hasGridInvisibilityOverrides = reader.readBool();
    if (hasGridInvisibilityOverrides) {
      EnumBitMask<AcTable.BorderStyleOverrideFlags> flags = AcTable.BorderStyleOverrideFlags.fromInternal(reader.readBitLong());
      AcTable.TableStyleOverrides overrides = table.requireTableStyleOverrides();
      for (AcTable.BorderStyleOverrideFlags flag : AcTable.BorderStyleOverrideFlags.values()) {
        if (flags.isSet(flag)) {
          // A nonzero short gives true, which is passed on as the visibility value for that
          // border.
          boolean invisible = reader.readBitShort() != 0;
          flag.setVisibilityFor(overrides, invisible);
        }
      }
    }
  }

  /**
   * Reads count bit doubles into an array; a count of zero or less gives an empty array.
   */
  @NotNull
  private static double[] readBitDoubles(@NotNull DwgReader reader, int count) throws IOException {
    List<Double> values = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      values.add(reader.readBitDouble());
    }
    // The boxed list is copied into a primitive array of the same size.
    double[] result = new double[values.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = values.get(i);
    }
    return result;
  }

  /**
   * Reads exactly size bytes in chunks of at most 4096, so a large declared size does not allocate
   * one array of that size before any data arrives. For example, size 10000 is read as 4096, 4096
   * and 1808 bytes.
   */
  @NotNull
  private static byte[] readByteArray(@NotNull DwgReader reader, int size) throws IOException {
    // Negative sizes are refused; zero passes and returns an empty array.
    if (size < 0) {
      throw new AcInternalException("Invalid data size: " + size);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 4096));
    byte[] chunk = new byte[Math.min(size, 4096)];
    int remaining = size;
    while (remaining > 0) {
      // The last chunk shrinks to the bytes still needed, so nothing past size is consumed.
      if (chunk.length > remaining) {
        chunk = new byte[remaining];
      }
      reader.readBytes(chunk);
      out.write(chunk, 0, chunk.length);
      remaining -= chunk.length;
    }
    return out.toByteArray();
  }

  /**
   * Reads the R2010+ layout: a few leading values read only to keep position, the table content,
   * the direction, optional break data and the break ranges.
   */
  private static void readInternalDataR2010Plus(@NotNull DwgReader reader,
                                               @NotNull AcTable table) throws IOException {
    long handle = table.getHandle().getValue();
    // Raw char, block content handle and cell style override value are read and not stored.
    reader.readRawChar();
    reader.readHandle(handle);     // Block content
    reader.readBitLong();          // Cell style overrides
    // From R2013 on the grid line override field is a bit long; before that it is a single
    // boolean.
    if (reader.isR2013AndNewer()) {
      reader.readBitLong();   // Grid line overrides
    } else {
      reader.readBool();
    }
    // The table content is read into the R2010 data object obtained from the table, before the
    // render type and direction that follow it.
    TableDataR2010 tableData = table.requireTableDataR2010();
    readTableContent(reader, tableData.getTableContent(), handle);
    reader.readBitShort();    // Render type - 1 = raw, 2 = formatted
    table.setHorizontalDirection(reader.readBitVector3D());
    // Break data is present when this bit long is nonzero; its fields follow directly in this
    // order.
    int hasBreakData = reader.readBitLong();
    if (hasBreakData != 0) {
      BreakData breakData = tableData.requireBreakData();
      breakData.setBreakDataOptions(BreakDataOptionFlags.fromInternal(reader.readBitLong()));
      breakData.setFlowDirection(FlowDirectionFlags.fromInternal(reader.readBitLong()));
      breakData.setSpacing(reader.readBitDouble());
      breakData.setUnknownFlags1(reader.readBitLong());
      breakData.setUnknownFlags2(reader.readBitLong());
      // A zero or negative manual break count skips the loop.
      int numManualPos = reader.readBitLong();
      for (int i = 0; i < numManualPos; i++) {
        IPoint3D position = reader.readBitPoint3D();
        double height = reader.readBitDouble();
        int unknown = reader.readBitLong();
        breakData.getManualBreaks().add(new BreakPosition(position, height, unknown));
      }
    }
    // Break ranges are read whether or not break data was present; each one is a position and
    // start and end numbers.
    int numBreaks = reader.readBitLong();
    for (int i = 0; i < numBreaks; i++) {
      IPoint3D position = reader.readBitPoint3D();
      int start = reader.readBitLong();
      int end = reader.readBitLong();
      tableData.getBreakRanges().add(new BreakRange(position, start, end));
    }
  }

  /**
   * Reads a table content block in stored order: name, description, columns, rows with their
   * cells, field references, the content's own cell style, merged ranges and finally the table
   * style reference. parentHandle is used for every handle read inside.
   */
  static void readTableContent(@NotNull DwgReader reader,
                               @NotNull AcDbTableContent tableContent,
                               long parentHandle) throws IOException {
    tableContent.setName(reader.readVariableText());
    tableContent.setDescription(reader.readVariableText());
    int numColumns = reader.readBitLong();
    for (int i = 0; i < numColumns; i++) {
      ColumnData column = new ColumnData();
      // Each column is added before its fields are read, so a read failure leaves a partly filled
      // column in the content.
      tableContent.addColumn(column);
      LinkedTableDataColumn linkedData = column.getLinkedTableDataColumn();
      linkedData.setName(reader.readVariableText());
      readCustomData(reader, linkedData.getCustomData(), parentHandle);

      // Named style
      readCellStyle(parentHandle, reader, column.getFormattedTableDataColumn().getTableCellStyle());

      // Table column
      TableColumn tableColumn = column.getTableColumn();
      // The column's style id and width follow its named cell style.
      tableColumn.setCellStyleId(reader.readBitLong());
      tableColumn.setColumnWidth(reader.readBitDouble());
    }
    int numRows = reader.readBitLong();
    for (int i = 0; i < numRows; i++) {
      RowData row = new RowData();
      tableContent.addRow(row);
      LinkedTableDataRow linkedData = row.getLinkedTableDataRow();
      // Each row stores its own cell count, so rows may differ in the number of cells they hold.
      int numDataCells = reader.readBitLong();
      for (int j = 0; j < numDataCells; j++) {
        CellData dataCell = new CellData();
        linkedData.getCells().add(dataCell);
        readCellData(parentHandle, reader, dataCell);
      }
      // Row custom data, the row's named style, then style id and height follow its cells in this
      // order.
      readCustomData(reader, linkedData.getCustomData(), parentHandle);

      // Named style
      readCellStyle(parentHandle, reader, row.getFormattedTableDataRow().getTableCellStyle());

      // Table row
      TableRow tableRow = row.getTableRow();
      tableRow.setCellStyleId(reader.readBitLong());
      tableRow.setRowHeight(reader.readBitDouble());
    }

    // Field references
    int numFRef = reader.readBitLong();
    for (int i = 0; i < numFRef; i++) {
      // Each field reference handle is passed to addFieldReference through its callback.
      reader.readHandleAndAddResolver(parentHandle, tableContent::addFieldReference);
    }

    // Table cell style (named)
    readCellStyle(parentHandle, reader, tableContent.getTableCellStyle());

    // Table merged cell ranges
    int numRanges = reader.readBitLong();
    for (int i = 0; i < numRanges; i++) {
      int firstRow = reader.readBitLong();
      int firstCol = reader.readBitLong();
      int lastRow = reader.readBitLong();
      int lastCol = reader.readBitLong();
      // Range fields are stored as first row, first column, last row, last column.
      tableContent.getMergedCellRanges().add(new CellRange(firstRow, firstCol, lastRow, lastCol));
    }

    // The table style is assigned as the plain referenced object, with no type check.
    reader.readHandleAndAddResolver(parentHandle, (value) -> tableContent.setTableStyle(value.getObject()));
  }

  /**
   * Reads one cell: state flags, tooltip, custom data, optional linked data, its contents with
   * attributes and formats, its named style and finally its table cell format.
   */
  private static void readCellData(long parentHandle,
                                   @NotNull DwgReader reader,
                                   @NotNull CellData cellData) throws IOException {
    final LinkedTableDataCell linkedData = cellData.getLinkedTableDataCell();
    linkedData.setCellStateFlags(CellStateFlags.fromInternal(reader.readBitLong()));
    linkedData.setToolTip(reader.readVariableText());
    readCustomData(reader, linkedData.getCustomData(), parentHandle);
    // Linked data is present only when this bit long is nonzero.
    final int haveLinkedData = reader.readBitLong();
    if (haveLinkedData != 0) {
      linkedData.setLinkedData(readLinkedData(reader, parentHandle));
    }
    int numContents = reader.readBitLong();
    for (int i = 0; i < numContents; i++) {
      // Each content is added before its attributes are read, and each attribute is attached to
      // that content.
      CellContent<?> cellContent = readCellContent(parentHandle, reader);
      linkedData.getCellContents().add(cellContent);
      int numAttributes = reader.readBitLong();
      if (numAttributes > 0) {
        for (int j = 0; j < numAttributes; j++) {
          AttributeValue attributeValue = new AttributeValue();
          cellContent.addAttributeValue(attributeValue);
          reader.readHandleAndAddResolver(parentHandle, handle -> {
            AcAttributeDefinition attributeDefinition = handle.getObjectAs(AcAttributeDefinition.class);
            if (attributeDefinition == null) {
              Debug.error("Not an ATTDEF: %0!", handle.getObject());
            } else {
              attributeValue.setAttdef(attributeDefinition);
            }
          });
          String attrValue = reader.readVariableText();
          attributeValue.setAttributeText(attrValue);
          // Each attribute ends with a bit long index after its definition handle and text.
          int index = reader.readBitLong();
          attributeValue.setIndex(index);
        }
      }
      // A nonzero value means a content format follows for this content; requireFormat supplies
      // the object to fill.
      int readFormat = reader.readBitLong();
      if (readFormat != 0) {
        ContentFormat contentFormat = cellContent.requireFormat();
        readContentFormat(parentHandle, reader, contentFormat);
      }
    }

    // Cell style (named)
    readCellStyle(parentHandle, reader, cellData.getFormattedTableDataCell().getTableCellStyle());

    // Table cell format
    TableCell tableCell = cellData.getTableCell();
    readTableCell(parentHandle, reader, tableCell);
  }

  /**
   * Reads a linked data record: a handle set by callback, then row count, column count and one
   * more bit long, in that order.
   */
  @NotNull
  static LinkedData readLinkedData(@NotNull DwgReader reader, long parentHandle) throws IOException {
    LinkedData linkedData = new LinkedData();
    reader.readHandleAndAddResolver(parentHandle, linkedData::setLinkedDataHandle);
    linkedData.setRowCount(reader.readBitLong());
    linkedData.setColumnCount(reader.readBitLong());
    linkedData.setUnknownValue(reader.readBitLong());
    return linkedData;
  }

  /**
   * Reads the cell's style id and, when the next bit long is nonzero, a cell format block.
   */
  private static void readTableCell(long parentHandle,
                                    @NotNull DwgReader reader,
                                    @NotNull TableCell tableCell) throws IOException {
    tableCell.setCellStyleId(reader.readBitLong());
    int hasCellFormat = reader.readBitLong();
    if (hasCellFormat != 0) {
      TableCellFormat cellFormat = tableCell.requireCellFormat();
      cellFormat.setUnknownFlags(reader.readBitLong());
      cellFormat.setValue40(reader.readBitDouble());
      cellFormat.setValue41(reader.readBitDouble());
      // Geometry flags are stored and also decide whether a geometry block follows; the handle
      // between them is read in every case.
      final int geometryDataFlags = reader.readBitLong();
      cellFormat.setGeometryDataFlags(geometryDataFlags);
      reader.readHandleAndAddResolver(parentHandle, cellFormat::setUnknownHandle);
      if (geometryDataFlags != 0) {
        CellContentGeometry contentGeometry = cellFormat.requireCellGeometry();
        // Geometry holds two vectors, four doubles and a flag value, read in this exact order.
        contentGeometry.setDistanceToTopLeft(reader.readBitVector3D());
        contentGeometry.setDistanceToCenter(reader.readBitVector3D());
        contentGeometry.setContentWidth(reader.readBitDouble());
        contentGeometry.setContentHeight(reader.readBitDouble());
        contentGeometry.setWidth(reader.readBitDouble());
        contentGeometry.setHeight(reader.readBitDouble());
        contentGeometry.setUnknownFlags(reader.readBitLong());
      }
    }
  }

  /**
   * Decodes one content by its flag mask, testing Value, then Field, then Block; if several flags
   * are set the first match wins and only its data is read. A mask with none of them throws.
   */
  private static CellContent<?> readCellContent(long parentHandle, @NotNull DwgReader reader) throws IOException {
    EnumBitMask<CellContentFlags> flags = CellContentFlags.fromInternal(reader.readBitLong());
    if (flags.isSet(CellContentFlags.Value)) {
      DataValue value = readValue(reader, parentHandle);
      return new ValueCellContent(value);
    } else if (flags.isSet(CellContentFlags.Field)) {
      FieldCellContent fieldCellContent = new FieldCellContent();
      reader.readHandleAndAddResolver(parentHandle, fieldCellContent::setFieldHandle);
      return fieldCellContent;
    } else if (flags.isSet(CellContentFlags.Block)) {
      BlockCellContent blockCellContent = new BlockCellContent();
      reader.readHandleAndAddResolver(parentHandle, (value) -> {
        AcBlockRecord blockRecord = value.getObjectAs(AcBlockRecord.class);
        if (blockRecord == null) {
          Debug.error("Not a BLOCK_RECORD: %0!", value.getObject());
        } else {
          blockCellContent.setBlockRecord(blockRecord);
        }
      });
      return blockCellContent;
    } else {
      throw new AcInternalException("No cell content definition flags set!");
    }
  }

  /**
   * Reads one bit long of custom data followed by a count of key and value pairs written straight
   * into the map from getDataMap. A repeated key replaces the earlier value, as Map.put does.
   */
  static void readCustomData(@NotNull DwgReader reader,
                             @NotNull CustomData customData,
                             long parentHandle) throws IOException {
    customData.setData(reader.readBitLong());
    // Process map data
    int numItems = reader.readBitLong();
    Map<String, DataValue> data = customData.getDataMap().getValueMap();
    for (int i = 0; i < numItems; i++) {
      String key = reader.readVariableText();
      DataValue value = readValue(reader, parentHandle);
      data.put(key, value);
    }
  }

  /**
   * Reads a style type and an override flag, then a content format only when the flag is nonzero.
   * Unlike readCellStyle, the type must already match the style's type, even when that type is
   * Unknown.
   */
  private static void readTableFormat(long parentHandle,
                                      @NotNull DwgReader reader,
                                      @NotNull TableCellStyle cellStyle) throws IOException {
    CellStyleType styleType = CellStyleType.fromInternal(reader.readBitLong());
    if (styleType != cellStyle.getType()) {
      throw new AcInternalException(String.format("Unexpected cell style format: %s instead of %s!", styleType, cellStyle.getType()));
    }
    int flag = reader.readBitShort();
    if (flag != 0) {
      cellStyle.setUsingOverrides(true);
      readContentFormat(parentHandle, reader, cellStyle.getOverrides());
    }
  }

  /**
   * Reads one content format in a fixed field order, ending with the text height. Unknown data
   * types map to DataType.Unknown, unknown unit types to None and unknown alignments to TopLeft;
   * the rotation is taken as radians.
   */
  private static void readContentFormat(long parentHandle,
                                        @NotNull DwgReader reader,
                                        @NotNull ContentFormat format) throws IOException {
    format.setOverrideFlags(ContentFormatOverrideFlags.fromInternal(reader.readBitLong()));
    format.setContentPropertyFlagsOverride(ContentPropertyFlags.fromInternal(reader.readBitLong()));
    format.setDataTypeOverride(DataType.fromInternal(reader.readBitLong(), DataType.Unknown));
    format.setUnitTypeOverride(DataUnitType.fromInternal(reader.readBitLong(), DataUnitType.None));
    format.setDataFormatOverride(reader.readVariableText());
    format.setRotationAngleOverride(Angle.radians(reader.readBitDouble()));
    format.setBlockScaleOverride(reader.readBitDouble());
    format.setCellAlignmentOverride(AcMText.Attachment.fromInternal(reader.readBitLong(), AcMText.Attachment.TopLeft));
    format.setContentColorOverride(reader.readTrueColor());
    // A text style reference of the wrong type is logged and the override left unset.
    reader.readHandleAndAddResolver(parentHandle, handle -> {
      AcTextStyle textStyle = handle.getObjectAs(AcTextStyle.class);
      if (textStyle == null) {
        Debug.error("Not a STYLE: %0", handle.getObject());
      } else {
        format.setTextStyleOverride(textStyle);
      }
    });
    format.setTextHeightOverride(reader.readBitDouble());
  }

  /**
   * Reads a cell style: a style type that is adopted when the style's type is still Unknown and
   * must otherwise match it, then an override block present only when the next short is nonzero.
   */
  static void readCellStyle(long parentHandle,
                            @NotNull DwgReader reader,
                            @NotNull TableCellStyle style) throws IOException {
    CellStyleType styleType = CellStyleType.fromInternal(reader.readBitLong());
    CellStyleType guessedType = style.getType();
    if (guessedType == CellStyleType.Unknown) {
      style.setType(styleType);
    } else if (styleType != style.getType()) {
      throw new AcInternalException(String.format("Unexpected cell style format: %s instead of %s!", styleType, style.getType()));
    }
    int flag = reader.readBitShort();
    if (flag != 0) {
      style.setUsingOverrides(true);
      // Override flags, merge flags, background color and layout flags come before the content
      // format, in this order.
      style.setOverrideFlags(ContentFormatOverrideFlags.fromInternal(reader.readBitLong()));
      style.setMergeFlags(ContentFormatOverrideFlags.fromInternal(reader.readBitLong()));
      style.setBackgroundColor(reader.readTrueColor());
      style.setContentLayoutFlags(ContentLayoutFlags.fromInternal(reader.readBitLong()));

      readContentFormat(parentHandle, reader, style.getOverrides());

      // Read margin format
      int hasMarginFormat = reader.readBitShort();
      if (hasMarginFormat != 0) {
        readMarginFormat(reader, style.requireMarginFormat());
      }

      // Read edge format overrides
      int edgeFormatCount = reader.readBitLong();
      for (int i = 0; i < edgeFormatCount; i++) {
        // Each edge format is built from the drawing and its edge flags and added to the list
        // before its remaining fields are read.
        EdgeFormat format = new EdgeFormat(reader.getDrawing(), EdgeFlags.fromInternal(reader.readBitLong()));
        style.getEdgeOverrides().add(format);
        format.setOverrides(BorderPropertyOverrideFlags.fromInternal(reader.readBitLong()));
        format.setBorderType(BorderType.fromInternal(reader.readBitLong()));
        format.setColor(reader.readTrueColor());
        format.setLineWeight(reader.readBitLong());
        reader.readHandleAndAddResolver(parentHandle, (handle) -> {
          AcLineType lineType = handle.getObjectAs(AcLineType.class);
          if (lineType == null) {
            Debug.error("Not an LTYPE: %0!", handle.getObject());
          } else {
            format.setLineType(lineType);
          }
        });
        // Any nonzero bit long marks the edge as invisible; the double line spacing is the last
        // field of each edge.
        format.setInvisible(reader.readBitLong() != 0);
        format.setDoubleLineSpacing(reader.readBitDouble());
      }
    }
  }

  /**
   * Reads six doubles in the stored order: vertical, horizontal, bottom and right margins, then
   * horizontal and vertical spacing.
   */
  private static void readMarginFormat(@NotNull DwgReader reader, @NotNull MarginFormat marginFormat) throws IOException {
    marginFormat.setVerticalMargin(reader.readBitDouble());
    marginFormat.setHorizontalMargin(reader.readBitDouble());
    marginFormat.setBottomMargin(reader.readBitDouble());
    marginFormat.setRightMargin(reader.readBitDouble());
    marginFormat.setHorizontalSpacing(reader.readBitDouble());
    marginFormat.setVerticalSpacing(reader.readBitDouble());
  }

  /**
   * Reads one data value. From R2007 on, a flag mask comes first and the unit type and two strings
   * come last; earlier files have neither. The data type is always read, but its payload is
   * skipped when the Empty flag is set, and a null type fails only when the payload would be read.
   */
  static DataValue readValue(@NotNull DwgReader reader, long parentHandle) throws IOException {
    EnumBitMask<DataValueFlags> extraFlags = (reader.isR2007AndNewer()) ?
            DataValueFlags.fromInternal(reader.readBitLong())
            :
            DataValueFlags.NONE;
    DataType dataType = DataType.fromInternal(reader.readBitLong());
    DataValue dataValue = new DataValue();
    if (!extraFlags.isSet(DataValueFlags.Empty)) {
      if (dataType == null) throw new AcInternalException("No valid table value type found!");
      switch (dataType) {
        // Each case reads the payload for its type; General is read as a string, the same way as
        // String.
        case Long:
          dataValue.setIntData(reader.readBitLong());
          break;
        case Double:
          dataValue.setDoubleData(reader.readBitDouble());
          break;
        case String:
          dataValue.setStringData(readValueString(reader));
          break;
        case Date:
          dataValue.setDateData(readValueDate(reader));
          break;
        case Point2D:
          dataValue.setPoint2DData(readValuePoint2D(reader));
          break;
        case Point3D:
          dataValue.setPoint3DData(readValuePoint3D(reader));
          break;
        case ObjectId:
          reader.readHandleAndAddResolver(parentHandle, dataValue::setHandleData);
          break;
        case General:
          dataValue.setStringData(readValueString(reader));
          break;
        // For an Unknown type a single bit long is read and stored together with the type.
        case Unknown:
          dataValue.setData(dataType, reader.readBitLong());
          break;
      }
    }
    if (reader.isR2007AndNewer()) {
      int unitType = reader.readBitLong();
      final DataUnitType dataUnitType = DataUnitType.fromInternal(unitType);
      // An unrecognised unit type is logged and the value keeps whatever unit it had before, but
      // reading continues.
      if (dataUnitType == null) {
        Debug.error("Unknown unit type: " + unitType);
      } else {
        dataValue.setUnitType(dataUnitType);
      }
      String format = reader.readVariableText();
      dataValue.setFormatString(format);
      dataValue.setDataValueString(reader.readVariableText());
    }
    return dataValue;
  }

  /**
   * Reads a length-prefixed string. From R2007 on the length counts bytes and the loop reads one
   * 16-bit char per two bytes, rounding up: a length of 5 reads 3 chars. The result is cut at the
   * first NUL, so "AB" plus NUL gives "AB". Earlier files store raw bytes decoded by the text
   * mapper.
   */
  @NotNull
  private static String readValueString(@NotNull DwgReader reader) throws IOException {
    int len = reader.readBitLong();
    if (reader.isR2007AndNewer()) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < len; i += 2) {
        builder.append((char) reader.readRawShort());
      }
      String result = builder.toString();
      int zeroCharacterPos = result.indexOf('\0');
      if (zeroCharacterPos >= 0) return result.substring(0, zeroCharacterPos);
      return result;
    } else {
      byte[] data = readByteArray(reader, len);
      return reader.getTextMapper().bytesToUnicode(data, 0, len);
    }
  }

  /**
   * The stored size must be exactly 16 bytes, two 8-byte values; any other size throws instead of
   * being skipped.
   */
  @NotNull
  private static IPoint2D readValuePoint2D(@NotNull DwgReader reader) throws IOException {
    int size = reader.readBitLong();
    if (size == 2 * 8) {
      return reader.readRawPoint2D();
    } else {
      throw new AcInternalException("Unexpected size of 2D point: " + size);
    }
  }

  /**
   * Same rule for 3D points, with an expected size of 24 bytes.
   */
  @NotNull
  private static IPoint3D readValuePoint3D(@NotNull DwgReader reader) throws IOException {
    int size = reader.readBitLong();
    if (size == 3 * 8) {
      return reader.readRawPoint3D();
    } else {
      throw new AcInternalException("Unexpected size of 3D point: " + size);
    }
  }

  /**
   * Reads a sized byte block and converts it with AcadUtil.toDate. A size of zero or less throws,
   * and so does a block that the conversion returns as null.
   */
  @NotNull
  private static Date readValueDate(@NotNull DwgReader reader) throws IOException {
    int size = reader.readBitLong();
    if (size > 0) {
      byte[] value = readByteArray(reader, size);
      Date d = AcadUtil.toDate(value);
      if (d == null) {
        throw new AcInternalException("Unknown data value with size " + size);
      }
      return d;
    } else {
      throw new AcInternalException("Empty date value!");
    }
  }

  /**
   * Returns the AcTable class as the type this reader handles.
   */
  @Override
  @NotNull
  public Class<AcTable> getDecaffClass() {
    return AcTable.class;
  }
}
