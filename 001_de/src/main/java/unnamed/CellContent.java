/*
 * Holds a value-type table cell content: a text string read under group code 300, plus a DataValue
 * store that carries the value itself. While reading, onString accepts the begin marker. It then
 * takes the text and pushes the store onto the reader stack so that the codes after it go to the
 * store, and it pops the store at the end marker. writeBody emits the text and then the store's
 * table.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.DataValue;

public class CellContent extends CellValue<CellContent> {
  /**
   * Written as code 300 when the cell is saved and replaced when code 300 is read.
   */
  private String cellText = "VALUE";

  private DataValue store;

  public CellContent() {
    this(new DataValue());
  }

  public CellContent(DataValue store) {
    this.store = store;
  }

  protected CellContent(CellContent other, CopyContext context) {
    super(other, context);
    cellText = other.cellText;
    // The store goes through the same copy context as the base part of the copy.
    store = other.store.resolve(context);
  }

  @Override
  public CellContent resolve(CopyContext context) {
    return new CellContent(this, context);
  }

  @Override
  public CellContentType getContentType() {
    return CellContentType.Value;
  }

  @Override
  public boolean onEnd(ReadContext context) {
    return store.onEnd(context);
  }

  @Override
  public boolean onString(short code, String value, ReadContext context) {
    switch (code) {
    case 1:
      if (value.equals("CELLCONTENT_BEGIN")) {
        return true;
      }
      break;
    case 300:
      this.cellText = value;
      // Pushed only after the text is taken, so the store receives the codes that follow, not this
      // one.
      ReaderStacks.pushStack(context, store);
      return true;
    case 309:
      if (value.equals("CELLCONTENT_END")) {
        ReaderStacks.popStack(context);
        return true;
      }
      break;
    }
    // Any other code, or a marker string that does not match, returns false so the caller can
    // handle it.
    return false;
  }

  @Override
  public void visitEntity(ChangeListener listener) {
    store.visitEntity(listener);
  }

  @Override
  protected void writeBody(CountingWriter writer) {
    writer.addString(300, cellText);
    store.visitTable(writer);
  }

  @Override
  public void onChildPopped(ReadContext context, NestedReader reader) {
  }
}
