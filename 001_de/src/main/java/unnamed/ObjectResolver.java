/*
 * Callback that is handed the object once an awaited handle has been read.
 */
package unnamed;

import de.torrino.ac.database.Handle;

public interface ObjectResolver {
    void resolve(Handle object);
}
