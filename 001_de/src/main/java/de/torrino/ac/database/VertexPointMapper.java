/*
 * Converts each vertex into a new Linear point view by calling its asPoint method, as LwPolyline's
 * vertexPoints converter.
 */
package de.torrino.ac.database;

import unnamed.Converter;

class VertexPointMapper implements Converter<Linear, Vertex> {

    // -!-!-!- Properties -!-!-!-

    final
    LwPolyline owner;

    // -!-!-!- Constructors -!-!-!-

    VertexPointMapper(final LwPolyline target) {
        this.owner = target;
    }

    @Override
    public Linear apply(final Vertex value) {
        return value.asPoint();
    }
}
