package de.torrino.ac.database;

import unnamed.ReadContext;

/**
 * Picked for 3D polylines; wraps the prototype in a Polyline3d.
 */
final class Polyline3dFactory implements PolylineKindFactory {
    @Override
    public AcadEntity<?> create(PolylineProto proto, ReadContext ctx) {
        return new Polyline3d(proto, ctx);
    }
}
