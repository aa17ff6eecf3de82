/*
 * Picks an outline's bottom point; VerticalAlignment.Bottom uses it to anchor text.
 */
package de.torrino.ac.database;

import unnamed.Box2D;
import unnamed.Converter;
import unnamed.ModelEvent;

final class BottomPointSelector implements Converter<ModelEvent, Box2D> {
    @Override
    public ModelEvent apply(Box2D outline) {
        return outline.getBottomPoint();
    }
}
