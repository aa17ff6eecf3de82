/*
 * Holds one table column's content string and formatted text, read from and written to a
 * group-code stream. Numeric and byte values go straight to formattedText. Strings are handled
 * here: code 300 stores the content and pushes formattedText onto the reader stack, and the end
 * marker on code 309 pops this column. visitTable writes the begin marker, content, text and end
 * marker, and resolve copies the content and resolves the text.
 */
package unnamed;

import de.torrino.ac.database.CopyContext;
import de.torrino.ac.database.ResultResolver;

public class LinkedTableDataColumn implements ResultResolver<LinkedTableDataColumn>, NestedReader  {
  /**
   * The content of the column.
   */
  private String                content  = "";
  private final FormattedText formattedText;

  public LinkedTableDataColumn() {
    formattedText = new FormattedText();
  }

  /**
   * The content string is shared and the text is resolved against the context.
   */
  protected LinkedTableDataColumn(final LinkedTableDataColumn other, final CopyContext context) {
    this.content = other.content;
    this.formattedText = other.formattedText.resolve(context);

  }

  @Override
  public LinkedTableDataColumn resolve(final CopyContext context) {
    return new LinkedTableDataColumn(this, context);
  }

  @Override
  public boolean onEnd(final ReadContext reader) {
    // Returns true without calling formattedText.onEnd.
    return true;
  }

  @Override
  public boolean onDouble(final short groupCode, final double value, final ReadContext reader) {
    // Because of this delegation, values reaching the column while it is on top of the stack are
    // treated as text values.
    return this.formattedText.onDouble(groupCode, value, reader);
  }

  @Override
  public boolean onShort(final short groupCode, final short value, final ReadContext reader) {
    return this.formattedText.onShort(groupCode, value, reader);
  }

  @Override
  public boolean onInt(final short groupCode, final int value, final ReadContext reader) {
    return this.formattedText.onInt(groupCode, value, reader);
  }

  @Override
  public boolean onLong(final short groupCode, final long value, final ReadContext reader) {
    return this.formattedText.onLong(groupCode, value, reader);
  }

  @Override
  public boolean onString(final short groupCode, final String value, final ReadContext reader) {
    // Only codes 300 and 309 are taken; any other string, including an unknown 309 value, returns
    // false.
    switch (groupCode) {
      case 300:
        this.content = value;
        ReaderStacks.pushStack(reader, this.formattedText);
        return true;
      case 309:
        if (value.equals("LINKEDTABLEDATACOLUMN_END")) {
          ReaderStacks.popStack(reader);
          return true;
        };
   }
    return false;  }

  @Override
  public boolean onBytes(final short groupCode, final byte[] value, final ReadContext reader) {
    return this.formattedText.onBytes(groupCode, value, reader);
  }

  @Override
  public void visitEntity(final ChangeListener listener) {
    this.formattedText.visitEntity(listener);
  }

  @Override
  public void visitTable(final CountingWriter writer) {
    writer.addString(1, "LINKEDTABLEDATACOLUMN_BEGIN");
    writer.addString(300, this.content);
    this.formattedText.visitTable(writer);

    writer.addString(309, "LINKEDTABLEDATACOLUMN_END");
  }

  @Override
  public void onChildPopped(final ReadContext parent, final NestedReader child) {
  }

  public void setContent(final String content) {
    this.content = content;
  }

  public FormattedText getFormattedText() {
    return formattedText;
  }

}
