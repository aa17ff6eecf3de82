/*
 * BlockScope with the given colour whose layer visibility is always OnThawed, whatever the flag
 * says; used for BLACK_THAWED.
 */
package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;

import java.awt.Color;

final class ThawedBlackStyle extends BlockScope {
    ThawedBlackStyle(Color color) {
        super(color);
    }

    @Override
    public LayerVisibility resolve(Flag flag) {
        return LayerVisibility.OnThawed;
    }
}
