package de.torrino.ac.database;

import unnamed.ClosableShape2;
import unnamed.Converter;
import unnamed.ModelEvent;

/**
 * Picks the outline's middle point for the Middle vertical alignment.
 */
final class MiddlePointSelector implements Converter<ModelEvent, ClosableShape2> {
    @Override
    public ModelEvent apply(ClosableShape2 outline) {
        return outline.getMiddlePoint();
    }
}
