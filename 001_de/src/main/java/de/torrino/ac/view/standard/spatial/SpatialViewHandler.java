package de.torrino.ac.view.standard.spatial;

import unnamed.ClearEvent;

/**
 * Handler which can be attached to a ProjectionView.
 * <p/>
 *
 */
public interface SpatialViewHandler extends ClearEvent
{
    /**
     * Attach this handler to the given
     * spatial model view
     *
     * @param spa the spatial view to attach to
     */
    void attachTo(ProjectionView spa);

    /**
     * Tests whether any of the specified
     * flags is set
     */
    boolean isFlagSet(int mask);
}
