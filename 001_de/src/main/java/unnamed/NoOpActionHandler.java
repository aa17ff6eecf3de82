package unnamed;

import de.torrino.ac.database.DbObject2;

/**
 * Backs ChangeListener.NONE; handle has an empty body and no effect.
 */
final class NoOpActionHandler implements ChangeListener {
    @Override
    public void handle(DbObject2 entity) {
    }
}
