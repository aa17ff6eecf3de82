package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

/**
 * Holds one row group: the linked data row, the formatted data row and the table row properties,
 * read in that nesting under one name.
 */
public class RowGroup implements ResultResolver<RowGroup>, NestedReader {

  private final String name;

  private final LinkedTableDataRow rows;

  private final FormattedTableDataRow formattedRows;

  private final TableRow tableRow;

  public RowGroup() {
    this("ROW");
  }

  public RowGroup(String name) {
    this.name = name;
    this.rows = new LinkedTableDataRow();
    this.formattedRows = new FormattedTableDataRow();
    this.tableRow = new TableRow();
  }

  protected RowGroup(RowGroup rowGroup, CopyContext originalContext) {
    this.name = rowGroup.name;
    this.rows = rowGroup.rows.resolve(originalContext);
    this.formattedRows = rowGroup.formattedRows.resolve(originalContext);
    // The table row holds only primitives, so a plain copy is used instead of resolving through
    // the context.
    this.tableRow = rowGroup.tableRow.copy();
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
  public RowGroup resolve(CopyContext originalContext) {
    return new RowGroup(this, originalContext);
  }

  /*
     Reading
   */

  /**
   * Called when the reading of the current entity was finished
   *
   * @param context read context
   *
   * @return result of the linked data row check
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    return rows.onEnd(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    // Value codes go to the linked row only while the context flag LINKEDTABLEDATAROW is
    // Boolean.TRUE; the comparison is by identity with that constant.
    if (context.getAttribute("LINKEDTABLEDATAROW") == Boolean.TRUE) {
      return this.rows.onDouble(code, value, context);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onShort(short code, short value, final ReadContext context) {
    if (context.getAttribute("LINKEDTABLEDATAROW") == Boolean.TRUE) {
      return this.rows.onShort(code, value, context);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onInt(short code, int value, final ReadContext context) {
    if (context.getAttribute("LINKEDTABLEDATAROW") == Boolean.TRUE) {
      return this.rows.onInt(code, value, context);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onLong(short code, long value, final ReadContext context) {
    if (context.getAttribute("LINKEDTABLEDATAROW") == Boolean.TRUE) {
      return this.rows.onLong(code, value, context);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onString(short code, String value, final ReadContext context) {
    switch (code) {
      case 1:
        // Each begin marker hands reading to one child reader until that child pops itself.
        switch (value) {
          case "LINKEDTABLEDATAROW_BEGIN":
            ReaderStacks.pushStack(context, this.rows);
            return true;
          case "FORMATTEDTABLEDATAROW_BEGIN":
            ReaderStacks.pushStack(context, this.formattedRows);
            return true;
          case "TABLEROW_BEGIN":
            // this reader is finished as well when the table row reader returns
            ReaderStacks.pushStack(context, this.tableRow);
            return true;
        }
        break;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onBytes(short code, byte[] value, final ReadContext context) {
    if (context.getAttribute("LINKEDTABLEDATAROW") == Boolean.TRUE) {
      return this.rows.onBytes(code, value, context);
    }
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
    // Only the linked row is visited; the formatted row and the table row are not.
    this.rows.visitEntity(listener);
  }

  /**
   * Write this part of the object to the writer
   *
   * @param s writer
   */
  @Override
  public void visitTable(CountingWriter s) {
    // Write order must mirror reading: name, linked row, formatted row, then the table row, whose
    // end also ends this group.
    s.addString(301, this.name);
    this.rows.visitTable(s);
    this.formattedRows.visitTable(s);
    this.tableRow.visitTable(s);
  }

  /*
     Readers Stack
   */

  /**
   * Called when a child reader was popped from the stack.
   * After the table row this reader is popped, too.
   *
   * @param context the context
   * @param stackItem the popped stack item
   */
  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
    // The table row comes last, so its pop also pops this group off the stack.
    if (stackItem == this.tableRow) {
      ReaderStacks.popStack(context);
    }
  }

  /*
     Getters
   */

  public LinkedTableDataRow getRows() {
    return rows;
  }

  public FormattedTableDataRow getFormattedRows() {
    return formattedRows;
  }

  public TableRow getTableRow() {
    return tableRow;
  }
}
