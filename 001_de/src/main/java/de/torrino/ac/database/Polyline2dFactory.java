package de.torrino.ac.database;

import unnamed.ReadContext;

/**
 * Picked for 2D polylines; wraps the prototype in a Polyline2d.
 */
final class Polyline2dFactory implements PolylineKindFactory {
    @Override
    public AcadEntity<?> create(PolylineProto proto, ReadContext ctx) {
        return new Polyline2d(proto, ctx);
    }
}
