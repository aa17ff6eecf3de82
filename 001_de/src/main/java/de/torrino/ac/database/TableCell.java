/*
 * Holds one table cell: its type, edge flags, lock and merge state, spans, value data, style,
 * text, content items and an optional CellFormat of overrides. Reading feeds group values through
 * onShort, onInt, onDouble and onString. Shorts and ints the cell does not handle go to the
 * overrides, but other doubles and strings are refused, apart from 140 and 7. Style and value
 * handles may resolve later through listeners that write styleRef and sharedValueRef directly.
 * onEnd drops empty content and finishes the items and overrides. visitTable writes the cell back,
 * and the group layout depends on whether the target reaches TABLE_CONTENT_VERSION.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import de.torrino.autocad.DrawingVersion;
import unnamed.EnumUtils;
import unnamed.CellContentItem;
import unnamed.ChangeListener;
import unnamed.CountingWriter;
import unnamed.EnumFlags;
import unnamed.GroupHandler;
import unnamed.ObjectVisitor;
import unnamed.ReadContext;

/**
 * One table cell as read from DXF group codes and written back by visitTable. Codes the cell does
 * not handle itself are passed on to its format overrides.
 */
public class TableCell implements GroupHandler, ObjectVisitor {

  private short index;
  private ContentType cellType = ContentType.Unknown;
  /**
   * Both edge sets start empty, and a zero read from the file maps back to NONE.
   */
  private EnumFlags<CellEdge> borders = CellEdge.NONE;
  private boolean locked;
  private boolean merged;
  /**
   * Spans start at 1 so a cell that never reads 175 or 176 still covers exactly one column and
   * row.
   */
  private short columnSpan = 1;
  private short rowSpan = 1;
  private int dataType;
  private EnumFlags<CellEdge> gridOverrides = CellEdge.NONE;
  private double rotationAngle;
  /**
   * Package-private so OwnedValueListener and SharedValueListener can fill it in after an awaited
   * or copied handle is known.
   */
  Handle sharedValueRef;
  private String textValue;
  /**
   * Package-private so OwnedStyleListener and SharedStyleListener can set it later.
   */
  BlockTableRecord styleRef;
  private double textHeight;
  private List<CellContentItem> contents;
  /**
   * Stays null until ensureOverrides creates it. While it is null, visitTable writes NONE as the
   * override mask and writes no override groups.
   */
  private CellFormat overrides;
  private int intValue;
  private String extraText;


  public TableCell() {
    overrides = null;
    // Both texts start empty because onString appends to them; starting from null would put the
    // text "null" in front of the first piece.
    extraText = "";
    textValue = "";
    textHeight = 1.0;
  }

  /**
   * Plain fields are copied directly. The shared value and style are not assigned here: idMap
   * copies those objects, and the listeners set the fields when it reports each copy.
   */
  public TableCell(TableCell source, CopyContext idMap) {
    index = source.index;
    cellType = source.cellType;
    borders = source.borders;
    locked = source.locked;
    merged = source.merged;
    columnSpan = source.columnSpan;
    rowSpan = source.rowSpan;
    gridOverrides = source.gridOverrides;
    rotationAngle = source.rotationAngle;
    if (source.sharedValueRef != null) idMap.copyObject(source.sharedValueRef, CreateMode.SharedCreate, new SharedValueListener(this));
    textValue = source.textValue;
    if (source.styleRef != null) idMap.copyObject(source.styleRef.getHandle(), CreateMode.SharedCreate, new SharedStyleListener(this));
    textHeight = source.textHeight;
    if (source.contents != null) {
      // Each content item is resolved against idMap into a new list, so the copy does not share
      // the source's list.
      contents = new ArrayList<CellContentItem>(source.contents.size());
      for (CellContentItem item : source.contents) {
        contents.add(item.resolve(idMap));
      }
    }
    overrides = source.overrides != null ? source.overrides.copy() : null;
    intValue = source.intValue;
    extraText = source.extraText;
    dataType = source.dataType;
  }

  public ContentType getCellType() {
    return cellType;
  }

  public void setCellType(ContentType type) {
    cellType = type;
  }

  public void setBorders(EnumFlags<CellEdge> edges) {
    borders = edges;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public void setMerged(boolean merged) {
    this.merged = merged;
  }

  public void setColumnSpan(short colspan) {
    this.columnSpan = colspan;
  }

  public void setRowSpan(short rowspan) {
    this.rowSpan = rowspan;
  }

  public void setGridOverrides(EnumFlags<CellEdge> edges) {
    gridOverrides = edges;
  }

  public void setRotationAngle(double angle) {
    rotationAngle = angle;
  }

  public void setSharedValueRef(Handle objref) {
    sharedValueRef = objref;
  }

  public void setTextValue(String text) {
    this.textValue = text;
  }

  public void setStyleRef(BlockTableRecord styleRef) {
    this.styleRef = styleRef;
  }

  public void setTextHeight(double textHeight) {
    this.textHeight = textHeight;
  }

  public void setContents(List<CellContentItem> contents) {
    this.contents = contents;
  }

  public void setIntValue(int intValue) {
    this.intValue = intValue;
  }


  public CellFormat getOverrides() {
    return overrides;
  }

  /**
   * Creates the overrides on first use. Any code forwarded there therefore leaves the cell with a
   * CellFormat, even if that format then refuses the code.
   */
  public CellFormat ensureOverrides() {
    if (overrides == null) {
      overrides = new CellFormat();
    }
    return overrides;
  }

  @Override
  public boolean onDouble(short code, double value, ReadContext context) {
    switch (code) {
      case 140:
        return ensureOverrides().onDouble(code, value, context);
      case 144:
        textHeight = value;
        return true;
      case 145:
        rotationAngle = value;
        return true;
    }
    return false;
  }

  @Override
  public boolean onShort(short code, short value, ReadContext context) {
    switch (code) {
      case 170:
        index = value;
        return true;
      case 171:
        // The ordinal is looked up through getByOrdinalOr, with Unknown as the fallback.
        cellType = EnumUtils.getByOrdinalOr(ContentType.values(), value, ContentType.Unknown);
        return true;
      case 172:
        borders = value == 0 ? CellEdge.NONE : CellEdge.fromIndex(value);
        return true;
      case 173:
        locked = (value != 0);
        return true;
      case 174:
        merged = (value != 0);
        return true;
      case 175:
        columnSpan = value;
        return true;
      case 176:
        rowSpan = value;
        return true;
      case 177:
        // Group 177 is only logged. visitTable writes the override mask from the CellFormat
        // attributes instead.
        Debug.b("Cell Overrides: %0", value);
        return true;
      case 178:
        gridOverrides = value == 0 ? CellEdge.NONE : CellEdge.fromIndex(value);
        return true;
    }
    return ensureOverrides().onShort(code, value, context);
  }

  @Override
  public boolean onInt(short code, int value, ReadContext context) {
    switch (code) {
      case 90:
        dataType = value;
        return true;
      case 92:
        intValue = value;
        return true;
    }
    return ensureOverrides().onInt(code, value, context);
  }

  @Override
  public boolean onLong(short code, long value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    CellContentItem item;
    switch (code) {
      case 1:
      case 2:
      case 3:
        // Groups 1, 2 and 3 all append, so text split over several groups joins back in the order
        // it arrives.
        textValue += value;
        return true;
      case 7:
        return ensureOverrides().onString(code, value, context);
      case 300:
        // Group 300 goes to the most recently added content item; if there are no items yet, it is
        // consumed and dropped.
        if (contents != null) {
          return contents.get(contents.size() - 1).onString(code, value, context);
        }
        return true;
      case 301: // should be equal to "CELL_VALUE"
      case 304: // should be equal to "ACVALUE_END"
        return true;
      case 302:
      case 303:
        extraText += value;
        return true;
      case 331:
        // Each 331 starts a new content item, creating the list on first use. The new item then
        // receives the 331 value itself.
        if (contents == null) {
          contents = new LinkedList<CellContentItem>();
        }
        item = new CellContentItem();
        contents.add(item);
        return item.onString(code, value, context);
      case 340:
        Long linkHandle = Handle.parse(value);
        // A zero handle means no style. If the object has already been read, the style is set at
        // once; otherwise OwnedStyleListener sets it when that handle appears.
        if (linkHandle != 0L) {
          Handle handle = context.findObject(linkHandle);
          if (handle != null) {
            styleRef = handle.getObject(BlockTableRecord.class);
          }
          else {
            context.awaitObject(linkHandle, new OwnedStyleListener(this));
          }
        }
        return true;
      case 344:
        linkHandle = Handle.parse(value);
        // Unlike 340, group 344 is always deferred, even when the object is already known, and the
        // handle itself is kept rather than an object.
        if (linkHandle != 0L) {
          context.awaitObject(linkHandle, new OwnedValueListener(this));
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean onBytes(short code, byte[] value, ReadContext context) {
    return false;
  }

  @Override
  public boolean onEnd(ReadContext context) {
    if (contents != null) {
      // a single content item without target counts as no content
      if (contents.isEmpty() ||
          (contents.size() == 1 && contents.get(0).getTarget() == null)) {
        contents = null;
      }
      // Items and overrides are finished only after the emptiness check, so items that were
      // discarded never receive onEnd.
      if (contents != null) {
        for (CellContentItem item : contents) {
          item.onEnd(context);
        }
      }
    }
    if (overrides != null) {
      overrides.onEnd(context);
    }
    return true;
  }

  @Override
  public void visitEntity(ChangeListener listener) {
    // ignore
  }

  @Override
  public void visitTable(CountingWriter out) {
    // Targets at TABLE_CONTENT_VERSION or later get the override mask under 91 instead of 177.
    // They also get the 92 value, the CELL_VALUE and ACVALUE_END markers, and the 302/303 text;
    // older targets get none of these.
    boolean isR2006 = out.getTarget().isAtLeast(DrawingVersion.TABLE_CONTENT_VERSION);

    out.addShort(171, cellType.ordinal());
    out.writeEnumBitmask(172, borders);

    out.addBoolean(173, locked);
    out.addBoolean(174, merged);
    out.addShort(175, columnSpan);
    out.addShort(176, rowSpan);

    CellFormat f = getOverrides();
    out.writeEnumBitmask(isR2006 ? 91 : 177, f == null ? CellOverride.NONE : f.getAttributes());

    out.writeEnumBitmask(178, gridOverrides);

    if (f != null) f.visitTable(out);

    if (isR2006) {
      out.addInt(92, intValue);
      out.addString(301, "CELL_VALUE");
    }

    out.addInt(90, dataType);

    // Text cells write their text under codes 1 and 3 and then an empty 300. Every other type
    // writes the style handle and the text height, then either the item count under 179 followed
    // by each item, or an empty 300.
    if (cellType == ContentType.Text) {
      DbObjectBase.writeLongString(out, 1, 3, textValue);
      out.addString(300, "");
    }
    else {
      out.writeEntityRefOptional(340, styleRef, false);
      out.addDouble(144, textHeight);
      if (contents != null && !contents.isEmpty()) {
        out.addShort(179, contents.size());
        for (CellContentItem content : contents) {
          content.visitTable(out);
        }
      }
      else {
        out.addString(300, "");
      }
    }

    if (isR2006) {
      DbObjectBase.writeLongString(out, 302, 303, extraText);
      out.addString(304, "ACVALUE_END");
    }
  }
}
