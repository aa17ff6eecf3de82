package de.torrino.ac.database;

import unnamed.EnumFlags;
import unnamed.OlePresentationStream;
import unnamed.Predicate;
import unnamed.ThumbnailKind;

/**
 * Accepts the presentation streams of an OLE object whose advise flags are the advise type of the
 * object.
 */
class ShapeFilter implements Predicate<OlePresentationStream> {

    final OleObject owner;
    private final EnumFlags<ThumbnailKind> adviseType;

    /**
     * The flags are compared with equals in test, so adviseType must not be null.
     */
    ShapeFilter(final OleObject owner, final EnumFlags<ThumbnailKind> adviseType) {
        this.owner = owner;
        this.adviseType = adviseType;
    }

    @Override
    public boolean test(final OlePresentationStream stream) {
        // The whole flag set must match; a stream with any extra advise bit is rejected.
        return adviseType.equals(stream.getAdviseFlags());
    }
}
