/*
 * Picks an outline's top point; VerticalAlignment.Top uses it to anchor text.
 */
package de.torrino.ac.database;

import unnamed.Box2D;
import unnamed.Converter;
import unnamed.ModelEvent;

final class TopPointSelector implements Converter<ModelEvent, Box2D> {
    @Override
    public ModelEvent apply(Box2D outline) {
        return outline.getTopPoint();
    }
}
