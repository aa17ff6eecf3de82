package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.CreateMode;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.ResultResolver;

/**
 * Cell data
 */
public class CellData implements ResultResolver<CellData>, NestedReader {

  private int index;

  private double width;

  private double height;

  private int flag;

  Handle ref;

  private CellExtras extras;

  public CellData() {
  }

  protected CellData(CellData prototype, CopyContext originalContext) {
    this.index = prototype.index;
    this.width = prototype.width;
    this.height = prototype.height;
    this.flag = prototype.flag;
    if (prototype.ref != null) {
      // If the handle is not mapped yet, a listener fills in the reference once it is, so ref can
      // stay null for a while after the copy.
      this.ref = originalContext.getObject(prototype.ref);
      if (this.ref == null) {
        originalContext.copyObject(prototype.ref, CreateMode.SharedCreate, new CellRefListener(this));
      }
    }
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
  public CellData resolve(CopyContext originalContext) {
    return new CellData(this, originalContext);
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
        this.width = value;
        return true;
      case 41:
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
      case 91:
        this.index = value;
        return true;
      case 92:
        flag = value;
        // Code 92 is the last value of this block and pops the reader, so values after it go to
        // the parent.
        ReaderStacks.popStack(context);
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
      case 330:
        final Long refHandle = Handle.parse(value);
        // A zero handle means no reference and registers nothing; the reference is set when the
        // object is resolved.
        if (0 != refHandle) {
          context.awaitObject(refHandle, new CellRefHandler(this));
        }
        return true;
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

  /**
   * Check if the current entity is valid.
   *
   * @param context read context
   *
   * @return always false
   */
  @Override
  public boolean onEnd(final ReadContext context) {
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
    s.addInt(91, index);
    s.addDouble(40, width);
    s.addDouble(41, height);
    s.writeReference(330, ref);
    // Writes the stored flag for code 92.
    s.addInt(92, flag);
  }

  /*
     Getters and Setters
   */

  public void setIndex(int index) {
    this.index = index;
  }

  public void setWidth(double width) {
    this.width = width;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public int getFlag() {
    return flag;
  }

  public void setFlag(int flag) {
    this.flag = flag;
  }

  public void setRef(Handle ref) {
    this.ref = ref;
  }

  public CellExtras getExtras() {
    if (null == this.extras) {
      this.extras = new CellExtras();
    }
    return extras;
  }
}
