/*
 * Declares one operation that turns given bounds, possibly null, into adapted bounds.
 */
package de.torrino.ac.view;

import de.torrino.annotation.Nullable;
import de.torrino.geom.Bounds3D;

/**
 * Adapts bounds.
 */
public interface BoundsAdaptor {
    Bounds3D adaptBounds(@Nullable Bounds3D bounds);
}
