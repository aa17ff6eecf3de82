/*
 * BlockScope with black defaults that takes layer visibility from a supplied resolver instead of
 * each flag's own setting, keeping BlockScope's colour, width and property behaviour.
 */
package unnamed;

import de.torrino.ac.database.Flag;
import de.torrino.ac.database.LayerVisibility;
import de.torrino.ac.database.LayerVisibilityResolver;

public class DelegatingBaseStyle extends BlockScope {

    private LayerVisibilityResolver delegate;

    /**
     * @param delegate gives the visibility of each layer
     */
    public DelegatingBaseStyle(LayerVisibilityResolver delegate) {
        this.delegate = delegate;
    }

    @Override
    public LayerVisibility resolve(Flag flag) {
        return delegate.resolve(flag);
    }
}
