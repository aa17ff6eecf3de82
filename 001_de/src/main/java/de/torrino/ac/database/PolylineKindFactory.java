/*
 * PolylineProto uses this to build the concrete entity for a polyline.
 */
package de.torrino.ac.database;

import unnamed.ReadContext;

interface PolylineKindFactory {
    AcadEntity<?> create(PolylineProto proto, ReadContext ctx);
}
