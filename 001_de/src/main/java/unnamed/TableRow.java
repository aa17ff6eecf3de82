package unnamed;

import de.torrino.ac.AcRuntimeException;

/**
 * Row properties of a table
 */
public class TableRow implements Cloneable, NestedReader {

  private int index;

  private double height;

  public TableRow() {
  }

  /**
   * Create a copy of this table row
   *
   * @return copy
   */
  public TableRow copy() {
    try {
      // All fields are primitives, so the shallow clone is a full copy.
      return (TableRow)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AcRuntimeException("Can't happen!");
    }
  }

  /*
     Reading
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

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean onDouble(short code, double value, final ReadContext context) {
    switch (code) {
      case 40:
        this.height = value;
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
        if ("TABLEROW_END".equals(value)) {
          // Popping here also makes an owning RowGroup pop itself through onChildPopped.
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

  /**
   * Check if the current entity is valid.
   *
   * @param context read context
   *
   * @return always true
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    return true;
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
    // Write order index then height matches what the reader expects between the markers.
    s.addString(1, "TABLEROW_BEGIN");
    s.addInt(90, this.index);
    s.addDouble(40, this.height);
    s.addString(309, "TABLEROW_END");
  }

  /*
     Setters and Getters
   */

  public void setIndex(int index) {
    this.index = index;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  /*
     Overridden interfaces
   */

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
