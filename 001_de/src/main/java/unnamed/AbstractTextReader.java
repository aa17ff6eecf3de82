/*
 * Reads the fields shared by text entities, choosing by file version between two layouts. In one,
 * every field is present; in the other, a leading flag byte marks fields that are left out. Both
 * layouts read the fields in the same order. After either, the text style handle is resolved
 * against the entity's own handle value. Subclasses supply the entity through the codec base.
 */
package unnamed;

import java.io.IOException;

import de.torrino.ac.database.HAlign;
import de.torrino.ac.database.Mirror;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.database.TextVerticalAlign;
import de.torrino.ac.io.dwg.DwgFormatReader;

/**
 * Abstract reader for text entities
 */
abstract class AbstractTextReader<T extends TextEntity<T>> extends AbstractObjectCodec<T>
{
    /** read text entity fields; this reads them all at once */
    protected void readTextFields(final DwgFormatReader r, final T entity)
    throws IOException
    {
        // The elevation comes first and is shared by the insertion point and the adjust point,
        // which are both read as 2D points.
        final double z = r.readDouble();
        final ModelEvent pt0 = r.readRawPoint2d();
        entity.setPosition(pt0.getX(), pt0.getY(), z);
        final ModelEvent pt1 = r.readRawPoint2d();
        entity.setAdjustPoint(new Point3(pt1.getX(), pt1.getY(), z));

        entity.setUpwardDir(r.readCoordinateAlt());

        entity.setThickness(r.readSpecialDouble());
        entity.setSlantRadians(r.readDouble());
        entity.setRotationRadians(r.readDouble());
        entity.setHeight(r.readDouble());
        entity.setAspectRatio(r.readDouble());
        entity.setText(r.readStringValue());

        entity.setMirror(Mirror.fromValue(r.readShort()));
        entity.setHAdjust(HAlign.fromIndex(r.readShort()));
        entity.setVAdjust(TextVerticalAlign.fromIndex(r.readShort()));
    }

    /** read text entity fields; this reads them flagged */
    protected void readTextFieldsFlagged(final DwgFormatReader r, final T entity)
            throws IOException
    {
        // Each set bit means the matching field is absent from the stream: 1 elevation, 2 adjust
        // point, 4 slant, 8 rotation, 16 aspect ratio, 32 mirror, 64 horizontal alignment, 128
        // vertical alignment. Absent fields keep the entity's current value, except the elevation,
        // which becomes 0.0.
        final char data_flags = r.readChar();

        final double z = (data_flags & 1) == 0 ? r.readRawDouble() : 0.0;
        final ModelEvent pt0 = r.readRawPoint2d();
        entity.setPosition(pt0.getX(), pt0.getY(), z);

        if ((data_flags & 2) == 0) {
            // The adjust point's X and Y are read with the insertion point's X and Y as default
            // values, and the point reuses the elevation.
            entity.setAdjustPoint(new Point3(
                    r.readDefaultDouble(pt0.getX()),
                    r.readDefaultDouble(pt0.getY()),
                    z));
        }

        entity.setUpwardDir(r.readCoordinateAlt());
        entity.setThickness(r.readSpecialDouble());

        if ((data_flags & 4) == 0)
            entity.setSlantRadians(r.readRawDouble());
        if ((data_flags & 8) == 0)
            entity.setRotationRadians(r.readRawDouble());

        // The height is always read; it has no flag bit.
        entity.setHeight(r.readRawDouble());
        if ((data_flags & 16) == 0)
            entity.setAspectRatio(r.readRawDouble());

        entity.setText(r.readStringValue());

        if ((data_flags & 32) == 0)
            entity.setMirror(Mirror.fromValue(r.readShort()));
        if ((data_flags & 64) == 0)
            entity.setHAdjust(HAlign.fromIndex(r.readShort()));
        if ((data_flags & 128) == 0)
            entity.setVAdjust(TextVerticalAlign.fromIndex(r.readShort()));
    }
    
    @Override
    protected void readFields(final DwgFormatReader r, final ChunkRecord rec, final T entity)
            throws IOException
    {
        // R13/R14 files store every field; later files use the flag-driven layout.
        final boolean legacyFormat = r.isR13OrR14();
        if (legacyFormat) {
            readTextFields(r, entity);
        } else {
            readTextFieldsFlagged(r, entity);
        }

        DwgObjectDispatcher.readTextStyleHandle(r, entity.getHandle().getValue(), entity);
    }
}
