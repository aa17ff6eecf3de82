package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Column properties of a table
 */
public class TableColumn implements Cloneable, NestedReader {

  private int index = 0;

  private double width;

  public TableColumn() {
  }

  /**
   * Create a copy of this table column
   *
   * @return copy
   */
  public TableColumn copy() {
    try {
      // All fields are primitives, so the shallow clone is a full copy.
      return (TableColumn)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AcRuntimeException("Can't happen!");
    }
  }

  /*
     Reading
   */

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    switch (code) {
      case 40:
        this.width = value;
        return true;
      default:
        return false;
    }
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
        this.index = value;
        return true;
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
      case 309:
        // Any other code-309 string is refused so the parent can handle it.
        if (value.equals("TABLECOLUMN_END")) {
          ReaderStacks.popStack(context);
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
  @SuppressWarnings("EmptyMethod")
  @Override
  public void visitEntity(ChangeListener listener) {
  }

  /**
   * @param s writer
   */
  @Override
  public void visitTable(CountingWriter s) {
    // Write order index then width matches what the reader expects between the markers.
    s.addString(1, "TABLECOLUMN_BEGIN");
    s.addInt(90, this.index);
    s.addDouble(40, this.width);
    s.addString(309, "TABLECOLUMN_END");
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
  @Override
  public void onChildPopped(ReadContext context, NestedReader stackItem) {
  }

  /*
     Setters
   */

  /** Set index
   * @param index to set
   */
  public void setIndex(int index) {
    this.index = index;
  }

  /** Set width
   * @param width to set
   */
  public void setWidth(double width) {
    this.width = width;
  }

  /**
   * {@inheritDoc}
   *
   * @see #copy()
   */
  @Override
  public Object clone() {
    return this.copy();
  }
}
