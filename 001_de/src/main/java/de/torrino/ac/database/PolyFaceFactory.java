/*
 * Builds a PolyFaceMesh from a polyline prototype and its read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class PolyFaceFactory implements PolylineKindFactory {
    @Override
    public AcadEntity<?> create(PolylineProto proto, ReadContext ctx) {
        return new PolyFaceMesh(proto, ctx);
    }
}
