package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Reader and copier for one linked table data row: a list of cells followed by one formatted-text
 * block, framed by LINKEDTABLEDATAROW_BEGIN and LINKEDTABLEDATAROW_END.
 */
public class LinkedTableDataRow implements ResultResolver<LinkedTableDataRow>, NestedReader {

  private List<TableDataCell> cells;

  private final FormattedText extra;

  public LinkedTableDataRow() {
    this.cells = new LinkedList<TableDataCell>();
    this.extra = new FormattedText();
  }

  protected LinkedTableDataRow(LinkedTableDataRow prototype, CopyContext originalContext) {
    // An empty prototype gets a fresh LinkedList; otherwise an ArrayList sized to the prototype,
    // so each cell is resolved once into the new context.
    if (prototype.cells.isEmpty()) {
      this.cells = new LinkedList<TableDataCell>();
    }
    else {
      this.cells = new ArrayList<TableDataCell>(prototype.cells.size());
      for (TableDataCell oc : prototype.cells) {
        this.cells.add(oc.resolve(originalContext));
      }
    }
    this.extra = prototype.extra.resolve(originalContext);
  }

  /**
   * Create a copy of this item in the context of the original document
   *
   * @param originalContext context
   *
   * @return copy
   *
   * @see de.torrino.ac.database.ResultResolver#resolve(de.torrino.ac.database.CopyContext)
   */
  @Override
  public LinkedTableDataRow resolve(CopyContext originalContext) {
    return new LinkedTableDataRow(this, originalContext);
  }

  /*
     Reading
   */

  /**
   * Called when the reading of the current entity was finished
   *
   * @param context read context
   *
   * @return true if all cells and the extra data are valid
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    boolean result = true;
    for (TableDataCell cb : this.cells) {
      if (!cb.onEnd(context)) {
        result = false;
      }
    }
    // The extra block's result is AND-ed in, so a failed cell keeps the whole row false while the
    // extra block still gets finished.
    result &= this.extra.onEnd(context);

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    switch (code) {
      case 90:
        // A count of zero or less keeps the current list and sets no counter, so later code-300
        // strings would find no CellsLeft attribute.
        if (value > 0) {
          cells = new ArrayList<TableDataCell>();
          // The remaining cell count lives in the read context because each cell is read by its
          // own reader pushed on the stack.
          context.putAttribute("AcLinkedTableData#CellsLeft", value);
        }
        return true;
      case 91:
        // The extra reader is pushed first and then given this same code 91 value, so it starts
        // reading from this group.
        ReaderStacks.pushStack(context, this.extra);
        return this.extra.onInt(code, value, context);
      default:
        return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onLong(short code, long value, final ReadContext context) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      case 300:
        final Integer cellsLeft = (Integer)context.getAttribute("AcLinkedTableData#CellsLeft");
        // Code 300 is only valid after a positive code-90 count; with assertions off, a missing
        // count would fail on unboxing.
        assert cellsLeft != null;
        // Cells past the announced count are accepted but dropped, which keeps the list length at
        // the count from code 90.
        if (cellsLeft > 0) {
          final TableDataCell cd = new TableDataCell(value);
          this.cells.add(cd);
          ReaderStacks.pushStack(context, cd);
          context.putAttribute("AcLinkedTableData#CellsLeft", cellsLeft - 1);
        }
        return true;
      case 309:
        if ("LINKEDTABLEDATAROW_END".equals(value)) {
          ReaderStacks.popStack(context);
          return true;
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onBytes(short code, byte[] value, final ReadContext context) {
    return false;
  }

  /*
     Writing
   */

  /**
   * Notifies the listener about external references in this object
   *
   * @param listener listener
   */
  @Override
  public void visitEntity(ChangeListener listener) {
    for (TableDataCell cell : this.cells) {
      cell.visitEntity(listener);
    }
    this.extra.visitEntity(listener);
  }

  /**
   * Write this part of the object to the writer
   *
   * @param s writer
   */
  @Override
  public void visitTable(CountingWriter s) {
    // Write order must mirror the reader: count, the cells, the extra block, then the end marker.
    s.addString(1, "LINKEDTABLEDATAROW_BEGIN");
    s.addInt(90, this.cells.size());
    for (TableDataCell cell : this.cells) {
      cell.visitTable(s);
    }
    this.extra.visitTable(s);
    s.addString(309, "LINKEDTABLEDATAROW_END");
  }

  /*
     Readers Stack
   */

  /**
   * Called when a child reader was popped from the stack.
   *
   * @param context the context
   * @param stackItem the popped stack item
   */
  @SuppressWarnings("EmptyMethod")
  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
  }

  /*
     Getters
   */

  public List<TableDataCell> getCells() {
    return cells;
  }

  public FormattedText getExtra() {
    return extra;
  }

}
