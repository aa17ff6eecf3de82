package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.Protoline;
import de.torrino.ac.database.ProtolineSegment;

import unnamed.PolylineDrawType;

/**
 * The filled view of a wide line: the wide segments (isClosed) of the {@link Protoline} are drawn as
 * filled areas, the others as polylines.
 */
public class FilledPathObject extends PolylineObject
{
    public FilledPathObject(final Protoline source)
    {
        super(source);
    }

    @Override
    protected PolylineDrawType getDrawType(final ProtolineSegment segment)
    {
        // Expanded segments are filled with the non-zero winding rule. All other segments keep the
        // draw type of PolylineObject.
        return segment.isExpanded() ? PolylineDrawType.DrawFilledNonZero : super.getDrawType(segment);
    }
}
