/*
 * Read-only view of multiline text, adding width, attachment, direction, color and field-aware
 * text.
 */
package de.torrino.ac.database;

/**
 * MTextSource interface
 */
public interface MTextSource extends Drawable, TextLayoutSettings
{
    double getReferenceRectangleWidth();

    AttachmentPoint getAttachmentPosition();

    DrawingDirection getDrawingDirection();

    Colour getColor();

    String getFieldAwareText();
}
