/*
 * Resolves a handle as a TableStyle and assigns that style to the target table.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TableStyle;
import de.torrino.util.debug.Debug;

final class TableStyleHandler implements ObjectResolver {
  final TableEntity target;

  TableStyleHandler(TableEntity table) {
    target = table;
  }

  @Override
  public void resolve(Handle handle) {
    TableStyle style = handle.getObject(TableStyle.class);
    // A handle that does not yield a TableStyle is logged via Debug, and the table keeps its
    // current style.
    if (style == null) {
      Debug.d("Not a TABLE_STYLE: %0!", handle.describe());
      return;
    }

    target.setTableStyle(style);
  }
}
