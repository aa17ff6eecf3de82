/*
 * Holds one table cell and moves it between a group-code stream and memory. Reading is event
 * driven: a ReadContext feeds typed values to the on* methods. Nested parts (formatted text, the
 * format list, cell items) are pushed on the reader's stack and receive the following values while
 * on top. visitTable writes the same fields back as codes, framed by begin and end markers.
 * resolve builds a copy whose nested parts are resolved against a CopyContext.
 */
package unnamed;

import de.torrino.ac.AcRuntimeException;
import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The cell value of a table.
 * The format of the data is specified by {@link CellFormat}.
 */
public class LinkedTableDataCell implements ResultResolver<LinkedTableDataCell>, NestedReader {
  /**
   * Flags that control the format of the cell.
   */
  private EnumFlags<CellFormat> cellFormat = CellFormat.flagType;
  /**
   * The content of the cell.
   */
  private String                content    = "";
  private final FormattedText formattedText;
  /**
   * An optional reference to another object.
   */
  private ObjectRef             reference  = null;

  /**
   * Additional content of the cell.
   */
  private List<CellValue<?>> cellContents;
  private final CellFormatList formatCells;

  public LinkedTableDataCell() {
    formattedText = new FormattedText();
    // Starts empty; a positive code 95 replaces it with an ArrayList when items follow.
    cellContents  = new LinkedList<>();
    formatCells   = new CellFormatList();
  }

  /**
   * The format flags and content string are shared and all nested parts are resolved; an empty
   * content list gets a fresh LinkedList, a non-empty one a sized ArrayList.
   */
  protected LinkedTableDataCell(final LinkedTableDataCell other, final CopyContext context) {
    this.cellFormat = other.cellFormat;
    this.content = other.content;
    this.formattedText = other.formattedText.resolve(context);
    if (other.reference != null) {
      this.reference = other.reference.resolve(context);
    }

    if (other.cellContents.isEmpty()) {
      this.cellContents = new LinkedList<>();
    } else {
      this.cellContents = new ArrayList<>(other.cellContents.size());
      for (CellValue<?> value : other.cellContents) {
        this.cellContents.add(value.resolve(context));
      }
    }
    this.formatCells = other.formatCells.resolve(context);
  }

  @Override
  public LinkedTableDataCell resolve(final CopyContext context) {
    return new LinkedTableDataCell(this, context);
  }

  @Override
  public boolean onEnd(final ReadContext reader) {
    // The bitwise | makes both onEnd calls run. Without a reference the first term is true
    // whatever the text returns; formatCells can only raise the result, while any cell item
    // returning false forces false.
    boolean result = formattedText.onEnd(reader) | (this.reference == null || this.reference.onEnd(reader));
    result |= formatCells.onEnd(reader);
    for (CellValue<?> value: this.cellContents) {
      if (!value.onEnd(reader)) result = false;
    }
    return result;
  }

  @Override
  public boolean onDouble(final short groupCode, final double value, final ReadContext reader) {
    return false;
  }

  @Override
  public boolean onShort(final short groupCode, final short value, final ReadContext reader) {
    return false;
  }

  @Override
  public boolean onInt(final short groupCode, final int value, final ReadContext reader) {
    // Code 90 sets the flags, code 92 accepts zero or below and throws on a positive value, and
    // code 95 stores the number of cell items still to come in the reader's attributes.
    switch (groupCode) {
      case 90:
        this.cellFormat = CellFormat.fromValue(value);
        return true;
      case 92: // linked data following -> object ref
        if (value > 0) {
          throw new AcRuntimeException("Linked data!");
        }
        return true;
      case 95:
        if (value > 0) {
          // Replaces any earlier list, so items are collected fresh.
          this.cellContents = new ArrayList<>();
          reader.putAttribute("AcLinkedTableData#ContentsLeft", value);
        }
        return true;
    }
    return false;
  }

  @Override
  public boolean onLong(final short groupCode, final long value, final ReadContext reader) {
    return false;
  }

  @Override
  public boolean onString(final short groupCode, final String value, final ReadContext reader) {
    switch (groupCode) {
      case 1:
        switch (value) {
          // Following values go to formatCells while it is on top of the stack.
          case "FORMATTEDCELLCONTENT_BEGIN":
            ReaderStacks.pushStack(reader, this.formatCells);
            return true;
        }
        return false;
      case 300:
        // Stores the raw content and lets formattedText take the following values.
        this.content = value;
        ReaderStacks.pushStack(reader, this.formattedText);
        return true;
      case 302:
        // Counter set by code 95; e.g. 95 with 2 lets the next two 302 codes each push a new
        // CellItem, and a third 302 is accepted but ignored.
        Integer left = (Integer) reader.getAttribute("AcLinkedTableData#ContentsLeft");
        assert left != null;
        if (left > 0) {
          final CellItem cellItem = new CellItem();
          this.cellContents.add(cellItem);
          ReaderStacks.pushStack(reader, cellItem);
          reader.putAttribute("AcLinkedTableData#ContentsLeft", left-1);
        }
        return true;
      case 309:
        // Only the end marker pops this cell; any other 309 value falls through and is reported
        // unhandled.
        if ("LINKEDTABLEDATACELL_END".equals(value)) {
          ReaderStacks.popStack(reader);
          return true;
        }
    }

    return false;
  }

  @Override
  public boolean onBytes(final short groupCode, final byte[] value, final ReadContext reader) {
    return false;
  }

  @Override
  public void visitEntity(final ChangeListener listener) {
  }

  @Override
  public void visitTable(final CountingWriter writer) {
    // Writes the begin marker, flags, content and text, then 92 as 0 or 1 depending on whether a
    // reference exists.
    writer.addString(1, "LINKEDTABLEDATACELL_BEGIN");
    writer.writeEnumBitmask(90, this.cellFormat);
    writer.addString(300, this.content);
    this.formattedText.visitTable(writer);
    if (this.reference == null) {
      writer.addInt(92, 0);
    } else {
      writer.addInt(92, 1);
      this.reference.visitTable(writer);
    }
    // The format list is written only when there are cell items; with none, only 95 with value 0
    // follows.
    if (!this.cellContents.isEmpty()) {
      writer.addInt(95, this.cellContents.size());
      for (CellValue<?> value: this.cellContents) {
        value.visitTable(writer);
      }
      this.formatCells.visitTable(writer);
    } else {
      writer.addInt(95, 0);
    }

    writer.addString(309, "LINKEDTABLEDATACELL_END");
  }

  @Override
  public void onChildPopped(final ReadContext parent, final NestedReader child) {
  }

  public void setCellFormat(final EnumFlags<CellFormat> cellFormat) {
    this.cellFormat = cellFormat;
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public FormattedText getFormattedText() {
    return formattedText;
  }

  public void setReference(final ObjectRef reference) {
    this.reference = reference;
  }

  public List<CellValue<?>> getCellContents() {
    return cellContents;
  }
}
