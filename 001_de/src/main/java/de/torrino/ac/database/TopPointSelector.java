package de.torrino.ac.database;

import unnamed.ClosableShape2;
import unnamed.Converter;
import unnamed.ModelEvent;

/**
 * Picks the outline's top point for the Top vertical alignment.
 */
final class TopPointSelector implements Converter<ModelEvent, ClosableShape2> {
    @Override
    public ModelEvent apply(ClosableShape2 outline) {
        return outline.getTopPoint();
    }
}
