/*
 * Listener that ignores every change, shared as ChangeListener.NONE.
 */
package unnamed;

import de.torrino.ac.database.DbObjectBase;

final class NoOpActionHandler implements ChangeListener {
    @Override
    public void handle(DbObjectBase entity) {
    }
}
