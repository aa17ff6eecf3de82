package unnamed;

import de.torrino.ac.database.DbObject2;

public interface ChangeListener {
    /**
     * Shared listener that ignores every entity handed to it.
     */
    ChangeListener NONE = new NoOpActionHandler();

    void handle(DbObject2 entity);
}
