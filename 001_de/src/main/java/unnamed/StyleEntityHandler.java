/*
 * Resolves a handle to a TextStyle and sets it as the text style of a dimension style writer.
 */
package unnamed;

import de.torrino.ac.database.DimStyleWriter;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

class StyleEntityHandler implements ObjectResolver {
  final DwgFormatReader reader;

  final DimStyleWriter document;

  final DimStyleRecordReader owner;

  StyleEntityHandler(DimStyleRecordReader abstractDimStyleTableReader, DwgFormatReader dwgReader, DimStyleWriter dimStyleWriter) {
    owner = abstractDimStyleTableReader;
    reader = dwgReader;
    document = dimStyleWriter;
  }

  @Override
  public void resolve(Handle handle) {
    TextStyle textStyle = handle.getObject(TextStyle.class);

    // When the handle does not lead to a TextStyle, a single warning naming the expected "STYLE"
    // type is issued. The writer's text style is left unchanged.
    if (textStyle == null) {
      reader.warnOnce(handle, "STYLE");
      return;
    }

    document.setTextStyle(textStyle);
  }
}
