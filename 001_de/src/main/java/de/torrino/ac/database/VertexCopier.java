/*
 * Maps each vertex to a new Vertex made by the copy constructor.
 */
package de.torrino.ac.database;

import unnamed.Converter;

/**
 * Copies vertices.
 */
final class VertexCopier implements Converter<Vertex, Vertex> {
    @Override
    public Vertex apply(Vertex value) {
        return new Vertex(value);
    }
}
