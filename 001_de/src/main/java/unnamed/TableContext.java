/*
 * Holds per-table state: a content object built once from the given table entity, a TableStyle
 * created on first request, and a list of pending cell ranges that callers fill and drain through
 * the live list returned.
 */
package unnamed;

import de.torrino.ac.database.TableEntity;
import java.util.LinkedList;
import java.util.List;

public class TableContext {
  private final TableContentObject context;
  private TableStyle state;

  private final List<CellRange> pendingItems;

  public TableContext(TableEntity tableEntity) {
    this.context = new TableContentObject(tableEntity);
    this.pendingItems = new LinkedList<>();
  }

  public TableContentObject getContext() {
    return context;
  }

  /**
   * Synchronized so concurrent first calls share one TableStyle.
   */
  public synchronized TableStyle getState() {
    if (state == null) {
      state = new TableStyle();
    }
    return state;
  }

  public List<CellRange> getPendingItems() {
    return pendingItems;
  }

}
