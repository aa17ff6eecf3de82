/*
 * Builds a PolygonMesh from a polyline prototype and its read context.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

final class PolygonMeshFactory implements PolylineKindFactory {
    @Override
    public AcadEntity<?> create(PolylineProto proto, ReadContext ctx) {
        return new PolygonMesh(proto, ctx);
    }
}
