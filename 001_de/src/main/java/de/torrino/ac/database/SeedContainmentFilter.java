/*
 * Predicate that accepts a point when Shape.contains reports it inside the shape given at
 * construction; Hatch uses it to pick the seed points that fall within its hatch shape.
 */
package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.ModelEvent;
import unnamed.Predicate;

class SeedContainmentFilter implements Predicate<ModelEvent> {
    final Shape shape;
    final Hatch hatch;

    SeedContainmentFilter(final Hatch hatch, final Shape shape) {
        this.hatch = hatch;
        this.shape = shape;
    }

    @Override
    public boolean test(final ModelEvent point) {
        return shape.contains(point.getX(), point.getY());
    }
}
