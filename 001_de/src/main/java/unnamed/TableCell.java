package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

/**
 * Row / column content
 */
public class TableCell implements ResultResolver<TableCell>, NestedReader {

  private int span;

  /**
   * Cell content (may be null)
   */
  private CellData content;

  public TableCell() {
  }

  protected TableCell(TableCell prototype, CopyContext originalContext) {
    this.span = prototype.span;
    if (prototype.content != null) {
      this.content = prototype.content.resolve(originalContext);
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
  public TableCell resolve(CopyContext originalContext) {
    return new TableCell(this, originalContext);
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
        span = value;
        return true;
      case 91:
        // Content is created only for a non-zero flag, so content stays null when the flag is 0.
        if (0 != value) {
          this.content = new CellData();
          ReaderStacks.pushStack(context, this.content);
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
        if ("TABLECELL_END".equals(value)) {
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
   * @return true if the current structure is OK
   */
  @Override
  public boolean onEnd(final ReadContext context) {
    // A cell without content counts as valid.
    return null == content || content.onEnd(context);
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
    s.addString(1, "TABLECELL_BEGIN");
    s.addInt(90, span);
    if (content != null) {
      // The flag 1 or 0 must come before the content so the reader knows whether to push a content
      // reader.
      s.addInt(91, 1);
      content.visitTable(s);
    }
    else {
      s.addInt(91, 0);
    }
    s.addString(309, "TABLECELL_END");
  }

  /*
     Getters and Setters
   */

  /** Set span
   * @param span number
   */
  public void setSpan(int span) {
    this.span = span;
  }

  /**
   * @return data (A new one will be created on first call if needed)
   */
  public CellData getContent() {
    // Calling this getter creates empty content, and from then on the writer emits flag 1 and a
    // content block.
    if (null == content) {
      this.content = new CellData();
    }
    return content;
  }
}
