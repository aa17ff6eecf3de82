/*
 * Picks an outline's middle point; VerticalAlignment.Middle uses it to anchor text.
 */
package de.torrino.ac.database;

import unnamed.Box2D;
import unnamed.Converter;
import unnamed.ModelEvent;

final class MiddlePointSelector implements Converter<ModelEvent, Box2D> {
    @Override
    public ModelEvent apply(Box2D outline) {
        return outline.getMiddlePoint();
    }
}
