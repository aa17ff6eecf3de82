package de.torrino.ac.database;

import unnamed.ClosableShape2;
import unnamed.Converter;
import unnamed.ModelEvent;

/**
 * MText vertical attachment point enumeration.
 */
public enum VerticalAlignment {
    /**
     * Each constant selects one outline point. AttachmentPoint uses that point's negated y as its
     * vertical offset.
     */
    Top(new TopPointSelector()),
    Middle(new MiddlePointSelector()),
    Bottom(new BottomPointSelector())
    ;

    private final Converter<ModelEvent, ClosableShape2> pointSelector;

    VerticalAlignment(Converter<ModelEvent, ClosableShape2> pointSelector) {
        this.pointSelector = pointSelector;
    }

    public ModelEvent select(ClosableShape2 outline) {
        return pointSelector.apply(outline);
    }
}
