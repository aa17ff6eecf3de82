/*
 * Callback registered by ViewportReader that stores the resolved handle as the viewport's clipping
 * boundary handle, without looking up the object or checking its type.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Viewport;

class ViewportEntityHandler implements ObjectResolver {
    final Viewport viewport;
    final ViewportReader outer;

    ViewportEntityHandler(ViewportReader outer, Viewport viewport) {
        this.outer = outer;
        this.viewport = viewport;
    }

    @Override
    public void resolve(Handle holder) {
        viewport.setClippingBoundaryHandle(holder);
    }
}
