/*
 * Callback for a changed database object; NONE ignores every call.
 */
package unnamed;

import de.torrino.ac.database.DbObjectBase;

public interface ChangeListener {
    ChangeListener NONE = new NoOpActionHandler();

    void handle(DbObjectBase entity);
}
