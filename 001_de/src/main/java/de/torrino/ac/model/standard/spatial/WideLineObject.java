package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.ProtolineSegment;

import unnamed.PolylineDrawType;

/**
 * The outline view of a wide line: the wide segments (isClosed) of the {@link Protoline} are drawn as
 * closed outlines (the unfilled view of {@link FilledPathObject}).
 */
public class WideLineObject extends PolylineObject
{
    public WideLineObject(final Protoline source)
    {
        super(source);
    }

    @Override
    protected PolylineDrawType getDrawType(final ProtolineSegment segment)
    {
        // Only expanded segments become closed outlines; all others keep the draw type of
        // PolylineObject.
        return segment.isExpanded() ? PolylineDrawType.DrawClosed : super.getDrawType(segment);
    }
}
