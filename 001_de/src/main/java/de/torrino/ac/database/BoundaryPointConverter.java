/*
 * Turns each ModelEvent into an AwtPoint2D by passing it to the AwtPoint2D constructor;
 * SpatialFilter.setBoundaryPoints uses it to fill its boundary list.
 */
package de.torrino.ac.database;

import unnamed.AwtPoint2D;
import unnamed.Converter;
import unnamed.ModelEvent;

class BoundaryPointConverter implements Converter<AwtPoint2D, ModelEvent>
{
    BoundaryPointConverter(SpatialFilter owner) {
        this.owner = owner;
    }

    final SpatialFilter owner;

    @Override
    public AwtPoint2D apply(ModelEvent from) {
        return new AwtPoint2D(from);
    }
}
