package unnamed;

import de.torrino.ac.database.LinetypeTableRecord;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Sets the text style of one element of a line type pattern once its handle is resolved; the
 * pattern must be set before, the element is found by its index.
 */
class SegmentShapeResolver implements ObjectResolver {
    final LinetypeRecordReader owner;
    final DwgFormatReader reader;
    final LinetypeTableRecord linetype;
    final int index;

    SegmentShapeResolver( final LinetypeRecordReader owner, final DwgFormatReader reader, final LinetypeTableRecord linetype, final int index ) {
        this.owner = owner;
        this.reader = reader;
        this.linetype = linetype;
        this.index = index;
    }

    @Override
    public void resolve( final Handle handle ) {
        final TextStyle style = handle.getObject( TextStyle.class );
        // Any other object type is reported and the element keeps its style.
        if ( style == null ) {
            reader.warnOnce( handle, "STYLE" );
            return;
        }
        // The pattern elements must already hold an element at index when the handle resolves.
        linetype.getPatternElements().get( index ).setTextStyle( style );
    }
}
