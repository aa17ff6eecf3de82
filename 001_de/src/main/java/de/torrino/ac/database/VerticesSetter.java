/*
 * Replaces the polyline's vertices in place with the given collection when run, then reapplies any
 * non-NaN constant width.
 */
package de.torrino.ac.database;

import java.util.Collection;

class VerticesSetter implements Runnable {

    // -!-!-!- Properties -!-!-!-

    final
    LwPolyline owner;
    final Collection collection;

    // -!-!-!- Constructors -!-!-!-

    VerticesSetter(final LwPolyline target, final Collection vertices) {
        this.owner = target;
        this.collection = vertices;
    }

    @Override
    public void run() {
        owner.vertices.clear();
        owner.vertices.addAll(collection);
        if (! Double.isNaN(owner.constantWidth)) {
            // addAll stores the given objects themselves, so this changes the caller's vertices.
            owner.applyWidth(owner.constantWidth);
        }
    }
}
