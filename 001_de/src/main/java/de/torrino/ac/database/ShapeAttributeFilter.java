package de.torrino.ac.database;

import unnamed.EnumFlags;
import unnamed.OlePresentationStream;
import unnamed.Predicate;
import unnamed.ThumbnailKind;

/**
 * Accepts the presentation streams of an OLE object whose aspect is the draw aspect of the object.
 */
class ShapeAttributeFilter implements Predicate<OlePresentationStream> {

    final OleObject owner;
    private final EnumFlags<ThumbnailKind> drawAspect;

    /**
     * The flags are compared with equals in test, so drawAspect must not be null.
     */
    ShapeAttributeFilter(final OleObject owner, final EnumFlags<ThumbnailKind> drawAspect) {
        this.owner = owner;
        this.drawAspect = drawAspect;
    }

    @Override
    public boolean test(final OlePresentationStream stream) {
        // The whole flag set must match; a stream with extra aspect bits is rejected.
        return drawAspect.equals(stream.getAspect());
    }
}
