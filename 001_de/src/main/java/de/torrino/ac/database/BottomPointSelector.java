package de.torrino.ac.database;

import unnamed.ClosableShape2;
import unnamed.Converter;
import unnamed.ModelEvent;

/**
 * Picks the outline's bottom point for the Bottom vertical alignment.
 */
final class BottomPointSelector implements Converter<ModelEvent, ClosableShape2> {
    @Override
    public ModelEvent apply(ClosableShape2 outline) {
        return outline.getBottomPoint();
    }
}
