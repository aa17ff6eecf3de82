/*
 * Inserts one vertex into the polyline's list when run, letting insertVertex wrap the change in
 * notification.
 */
package de.torrino.ac.database;

class VertexInserter implements Runnable {

    // -!-!-!- Properties -!-!-!-

    final
    LwPolyline owner;
    final int index;
    final Vertex vertex;

    // -!-!-!- Constructors -!-!-!-

    VertexInserter(final LwPolyline target, final int index, final Vertex vertex) {
        this.owner = target;
        this.index = index;
        this.vertex = vertex;
    }

    @Override
    public void run() {
        // Index must lie in 0..size, else List.add throws.
        owner.vertices.add(index, vertex);
    }
}
