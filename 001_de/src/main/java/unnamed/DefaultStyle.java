/*
 * Black BlockScope that reports every layer as on and thawed.
 */
package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

final class DefaultStyle extends BlockScope {
    @Override
    public LayerVisibility resolve(Flag flag) {
        return LayerVisibility.OnThawed;
    }
}
