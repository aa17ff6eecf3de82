/*
 * Gives each vertical alignment a selector that picks its reference point from a text outline.
 * AttachmentPoint.verticalOffset negates the Y of the picked point to shift the text.
 */
package de.torrino.ac.database;

import unnamed.Box2D;
import unnamed.Converter;
import unnamed.ModelEvent;

/**
 * MText vertical attachment point enumeration.
 */
public enum VerticalAlignment {
    Top(new TopPointSelector()),
    Middle(new MiddlePointSelector()),
    Bottom(new BottomPointSelector())
    ;

    private final Converter<ModelEvent, Box2D> pointSelector;

    VerticalAlignment(Converter<ModelEvent, Box2D> pointSelector) {
        this.pointSelector = pointSelector;
    }

    public ModelEvent select(Box2D outline) {
        return pointSelector.apply(outline);
    }
}
